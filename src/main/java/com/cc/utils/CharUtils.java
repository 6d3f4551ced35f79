package com.cc.utils;

public class CharUtils {

	/** True when the text holds Chinese characters. */
	public static boolean isChinese(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN)
				return true;
		}
		return false;
	}
}
