/*
 * Business exception that carries an error symbol and optional parameters. getMessage rebuilds its
 * text on each call from the symbol and, when the static converter is set, appends '|' and the
 * converter's text for symbol and params. For example, symbol E1 with converter text 'bad' gives
 * 'E1|bad'. The converter is shared by all instances, so setting it later also changes the
 * messages of exceptions already created.
 */
package com.eltevan.brick.exception;

import com.eltevan.brick.i18n.ISymbolMessage;
import com.eltevan.commons.IPublished;

public class SymbolException extends BusinessException implements IPublished {
	
	private static ISymbolMessage messageConverter;
	
	private static final long serialVersionUID = -7125157663788496840L;

	public static void setMessageConverter(ISymbolMessage messageConverter) {
		SymbolException.messageConverter = messageConverter;
	}

	private final String symbol;
	/**
	 * Stays null when no parameter or a null one is given, and is then passed to the converter as
	 * null.
	 */
	private Object[] params;

	public SymbolException(String symbol) {
		super(symbol);
		this.symbol = symbol;
	}
	
	public SymbolException(String symbol, Object param) {
		super(symbol);
		this.symbol = symbol;
		if(param != null) {
			params = new Object[]{param};
		}
	}
	
	public SymbolException(String symbol, Object[] params) {
		super(symbol);
		this.symbol = symbol;
		if(params != null) {
			this.params = params;
		}
	}

	public SymbolException(String symbol, Throwable cause) {
		super(cause);
		this.symbol = symbol;
	}

	public String getMessage() {
		StringBuffer ret = new StringBuffer();
		ret.append(symbol);
		if (messageConverter != null) {
			ret.append("|");
			ret.append(messageConverter.getMessage(symbol, params));
		}
		return ret.toString();
	}

}
