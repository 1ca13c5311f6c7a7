/*
 * Cleans up strings: replaces characters unsafe in file names, strips whitespace, rejects strings
 * longer than 32 UTF-8 bytes, and URL-decodes until the text stops changing.
 */
package com.ak.base.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串操作工具类
 */
public final class StringUtils {

	/**
	 * The \s* alternative also matches empty runs, which replaceAll turns into nothing, so the net
	 * effect is to remove every whitespace character.
	 */
	private static final Pattern whitespacePattern = Pattern.compile("\\s*|\t|\r|\n");
	/**
	 * Whitespace, slashes, the colon, asterisk, question mark, double quote, angle brackets and
	 * pipe each become an underscore.
	 */
	private static final Pattern illegalFilePattern = Pattern.compile("[\\s\\\\/:*?\"<>|]");

	public static String replaceIllegalChars(final String value) {
		if (TextUtils.isEmpty(value)) {
			return "";
		}
		Matcher m = illegalFilePattern.matcher(value);
		String dest = m.replaceAll("_");
		return dest;
	}

	public static String removeWhitespace(final String str) {
		String result = "";
		if (str != null) {
			Matcher m = whitespacePattern.matcher(str);
			result = m.replaceAll("");
		}
		return result;
	}

	public static String trimToUtf8Limit(final String data) {
		String result = removeWhitespace(data);
		if (!result.isEmpty()) {
			try {
				// The limit counts bytes, not characters. Ten Chinese characters are 30 bytes and
				// pass; eleven are 33 bytes, and the whole string becomes empty instead of being
				// cut.
				if (result.getBytes("UTF-8").length > 32) {
					result = "";
				}
			} catch (UnsupportedEncodingException e) {
				result = "";
			}
		}
		return result;
	}

	public static String urlDecodeRecursive(@NonNull final String url) {
		String result;
		String un1 = url;
		try {
			un1 = URLDecoder.decode(url, "UTF-8");
			String un2 = URLDecoder.decode(un1, "UTF-8");
			// Decoding repeats until a pass changes nothing, so "%2541" becomes "%41" and then
			// "A". On a malformed escape, the last successful decode is returned.
			if (un1.equals(un2)) {
				result = un1;
			} else {
				result = urlDecodeRecursive(un2);
			}
		} catch (Throwable e) {
			result = un1;
			new StringBuilder("urlDecode failed ").append(e.getMessage());
		}

		return result;
	}

}
