/*
 * Reads a whole asset file into a UTF-8 string and returns an empty string if it cannot be read.
 */
package com.drasato.sq.utils;

import android.content.Context;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class AssetReader {
    public static String readAssetText(Context context, String filePath) {
        String jsonStr = "";
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(filePath);
            // The buffer size comes from available(), and a single read call fills it.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            jsonStr = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonStr;
    }
}
