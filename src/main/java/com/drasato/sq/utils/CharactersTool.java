package com.drasato.sq.utils;

public class CharactersTool {
	/**
	 * 截取前length个字符，encode参数未使用
	 * 
	 * @param text   原字符串
	 * @param length 保留的字符数
	 * @param encode 编码（未使用）
	 * @return 截取后的字符串，text为null时返回null
	 */
	public static String substring(String text, int length, String encode) {
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder();
		int currentLength = 0;
		// Counts UTF-16 chars, not bytes, so a surrogate pair counts as two and may be split.
		// Length 0 or less gives an empty string.
		for (char c : text.toCharArray()) {
			currentLength++;
			if (currentLength > length){
				break;
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
