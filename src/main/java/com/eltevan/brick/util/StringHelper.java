package com.eltevan.brick.util;

import com.eltevan.brick.exception.AppException;
import com.eltevan.commons.IPublished;

import java.io.IOException;
import java.io.Writer;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;

/**
 * Static string helpers.
 */
public class StringHelper implements IPublished {

	/**
	 * Position of value in array, or -1 when it is absent or the array is null.
	 */
	public static int getIndex(String[] array, String value) {
		return ArrayUtils.indexOf(array, value);
	}

	/**
	 * Joins the strings with sep between them: {"a","b"} with "," gives "a,b".
	 */
	public static String array2String(String[] strings, String sep) {
		return TypeCastUtil.array2String(strings, sep);
	}

	/**
	 * Replaces every match of regex in input.
	 */
	public static String regexReplace(String regex, String replacement, String input) {
		return Pattern.compile(regex).matcher(input).replaceAll(replacement);
	}

	/**
	 * True when regex matches somewhere in input.
	 */
	public static boolean exist(String regex, String input) {
		return Pattern.compile(regex).matcher(input).find();
	}

	/**
	 * Writes every character above 0x7F as a \\uXXXX escape, so the text stays plain ASCII.
	 */
	public static String chineseStringToAscii(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c > 0x7F) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the characters as XML text: '&' and '<' always become entities, '"' when escapeQuot,
	 * '>' when escapeGt. With skipInvalid the characters XML 1.0 forbids are left out.
	 */
	public static void printXmlChar(char[] ch, int start, int length, boolean escapeQuot, Writer out,
			boolean escapeGt, boolean skipInvalid) {
		try {
			for (int i = start; i < start + length; i++) {
				char c = ch[i];
				if (c == '&') {
					out.write("&amp;");
				} else if (c == '<') {
					out.write("&lt;");
				} else if (c == '>' && escapeGt) {
					out.write("&gt;");
				} else if (c == '"' && escapeQuot) {
					out.write("&quot;");
				} else if (skipInvalid && c < 0x20 && c != '\t' && c != '\n' && c != '\r'
						|| skipInvalid && (c == 0xFFFE || c == 0xFFFF)) {
					continue;
				} else {
					out.write(c);
				}
			}
		} catch (IOException e) {
			throw new AppException("写入XML字符失败！", e);
		}
	}

	protected StringHelper() {
	}
}
