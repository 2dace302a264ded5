package com.eltevan.brick.util;

import com.eltevan.brick.exception.AppException;
import com.eltevan.commons.IPublished;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

/**
 * Base64 text of bytes and of serialized objects, on commons-codec.
 */
public class Base64 implements IPublished {

	public static String encodeBytes(byte[] bytes) {
		return org.apache.commons.codec.binary.Base64.encodeBase64String(bytes);
	}

	/**
	 * Reads back an object that was serialized and then Base64-encoded.
	 */
	public static Object decodeToObject(String text) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
					org.apache.commons.codec.binary.Base64.decodeBase64(text)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new AppException("Base64对象解码失败：" + e.getMessage(), e);
		}
	}

	protected Base64() {
	}
}
