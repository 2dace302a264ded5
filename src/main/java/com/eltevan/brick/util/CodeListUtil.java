/*
 * Each call fetches the CodeListManager again through AppContext and passes its arguments on
 * unchanged, so the result comes from whatever manager the context returns at that moment; nothing
 * is kept here between calls.
 */
package com.eltevan.brick.util;

import com.eltevan.brick.AppContext;
import com.eltevan.commons.IPublished;

import java.util.Map;

/**
 * Static front of the application's CodeListManager (AppContext.getCodeListManager()).
 */
public class CodeListUtil implements IPublished {

	public static boolean isCode(String key) {
		return AppContext.getCodeListManager().isCode(key);
	}

	public static Map<String, String> getBizCode(String key) {
		return AppContext.getCodeListManager().getBizCode(key);
	}

	public static String code2mean(String key, String code) {
		return AppContext.getCodeListManager().code2mean(key, code);
	}

	public static String mean2code(String key, String meaning) {
		return AppContext.getCodeListManager().mean2code(key, meaning);
	}

	/**
	 * This overload searches a code map the caller already holds instead of one looked up by key.
	 */
	public static String mean2code(Map<String, String> codes, String meaning) {
		return AppContext.getCodeListManager().mean2code(codes, meaning);
	}

	/**
	 * The protected constructor stops plain instantiation but still allows subclasses.
	 */
	protected CodeListUtil() {
	}
}
