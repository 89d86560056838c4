/*
 * Builds request signatures: sorted key=value pairs are joined with "&", "&key=" plus the secret
 * is appended, and the MD5 hex of that string is upper-cased. md5Hex is also used elsewhere on its
 * own, for example to name files.
 */
package com.drasato.sq.utils;

import java.security.MessageDigest;
import java.util.Set;
import java.util.TreeMap;

/**
 * 签名工具类
 *
 */
public class SignUtil {

    /**
     * 根据参数集合签名
     */
    public static String signParams(TreeMap<String, String> paramsMap, String key) {
        String paramStr = "";
        // An empty map returns an empty string without hashing the key.
        if (paramsMap.size() == 0) {
            return paramStr;
        }

        Set<String> keys = paramsMap.keySet();
        StringBuffer paramsStr = new StringBuffer("");
        for (String keyItem : keys) {
            // TreeMap iterates keys in sorted order, so {b=2, a=1} becomes "&a=1&b=2". A null
            // value is appended as the text "null".
            paramsStr.append("&" + keyItem + "=" + paramsMap.get(keyItem));
        }
        // Drops the leading "&", so the example becomes "a=1&b=2".
        paramsStr.deleteCharAt(0);
        paramStr = signWithKey(paramsStr.toString(), key);
        return paramStr;
    }

    /**
     * 不做任何其他处理，拼接key，直接进行MD5加密
     *
     * @param qs
     * 最简易的拼接方法：a=1&b=2&c=3 用&拼接起来的字符串，按键排序
     */
    public static String signWithKey(String qs, String key) {
        // Example: qs "a=1&b=2" and key K hash "a=1&b=2&key=K", and the lowercase hex is turned to
        // upper case.
        return md5Hex(qs + "&key=" + key).toUpperCase();
    }

    /**
     * md5函数
     */
    public final static String md5Hex(String strB) {
        String strDes = null;
        //比对表	将字节流转换成16进制
        char hexDigits[] = {'0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            // The input is turned into bytes with the platform's default charset.
            byte[] strSrc = strB.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(strSrc);
            //字节数组
            byte[] bytes = md.digest();
            //结果数组
            char str[] = new char[bytes.length * 2];

            int k = 0;//转换结果中对应的字符位置
            for (int i = 0; i < bytes.length; i++) {
                byte b = bytes[i];//取第i个字节
                //>>>:逻辑右移
                str[k++] = hexDigits[b >>> 4 & 0xf];//取字节中高4位的数字转换
                str[k++] = hexDigits[b & 0xf];//取字节中低4位的数字转换
            }
            // The result is always 32 lowercase hex characters. It is null if hashing throws, for
            // example on a null input.
            strDes = new String(str).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strDes;
    }
}
