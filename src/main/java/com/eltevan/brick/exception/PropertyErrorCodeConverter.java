/*
 * Maps error symbols to text from errorcodes.properties, loaded once by the constructor relative
 * to the package of the runtime class. An IOException while reading becomes an AppException. The
 * params array is ignored, and an unknown symbol yields a generated message that names the symbol.
 */
package com.eltevan.brick.exception;

import com.eltevan.brick.i18n.ISymbolMessage;
import com.eltevan.commons.IPublished;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertyErrorCodeConverter implements ISymbolMessage, IPublished {
	private final Properties properties = new Properties();
	public PropertyErrorCodeConverter() {
		try {
			InputStream in = this.getClass().getResourceAsStream("errorcodes.properties");
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new AppException("初始化错误代码表失败：读取errorcodes.properties文件失败！", e);
		}
	}

	public String getMessage(String symbol, Object[] params) {
		return properties.getProperty(symbol, "系统发生错误：" + symbol +"，没有找到该错误的描述信息！");
	}

}
