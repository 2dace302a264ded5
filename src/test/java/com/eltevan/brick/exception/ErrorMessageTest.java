/*
 * Checks how the exception handler turns exceptions into user text, and how symbol exceptions get
 * their text from an error code table.
 */
package com.eltevan.brick.exception;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorMessageTest {

	@Test
	public void businessErrorsShowTheirOwnTextOthersTheGeneralOne() {
		AppExcetpionHandler handler = new AppExcetpionHandler();
		assertEquals("余额不足", handler.handleException(new BusinessException("余额不足")));
		// Any exception that is not a BusinessException shows the general text, not its own
		// message; a BusinessException with no message falls back to the same text.
		assertEquals("系统出错，请与系统管理员联系!", handler.handleException(new IllegalStateException("NPE at line 3")));
		assertEquals("系统出错，请与系统管理员联系!", handler.handleException(new BusinessException()));
		handler.setDefaultMessage("出错了");
		assertEquals("出错了", handler.handleException(new RuntimeException()));
	}

	@Test
	public void symbolsTranslateThroughTheErrorCodeTable() {
		// The converter is held statically, so the finally block sets it back to null and other
		// tests do not inherit it.
		SymbolException.setMessageConverter(new PropertyErrorCodeConverter());
		try {
			assertEquals("DB0001|数据库访问错误！", new SymbolException("DB0001").getMessage());
			// An unknown code yields the table's fallback text with the code inserted, and the
			// extra argument does not appear in it.
			assertEquals("X9|系统发生错误：X9，没有找到该错误的描述信息！", new SymbolException("X9", "p").getMessage());
			assertEquals("DB0001|数据库访问错误！", new AppExcetpionHandler().handleException(new SymbolException("DB0001")));
		} finally {
			SymbolException.setMessageConverter(null);
		}
	}
}
