/*
 * Offers one static helper that maps ten full-width Chinese punctuation marks to ASCII ones.
 */
package com.telvarex.util;

public class CBAlignTextViewUtil {
	/**
	 * 将文本中的全角中文标点替换为对应的半角ASCII标点
	 * @param str 原字符串
	 * @return 替换后的字符串
	 */
	public static String replacePunctuation(String str){
		str=str.replace('，',',');
		str=str.replace('。','.');
	    str=str.replace('【','[');
	    str=str.replace('】',']');
	    str=str.replace('？','?');
	    str=str.replace('！','!');
	    str=str.replace('（','(');
	    str=str.replace('）',')');
	    // Both curly quotes become the same straight quote, so the mapping cannot be reversed.
	    str=str.replace('“','"');
	    str=str.replace('”','"');
	    return str;
	}
}
