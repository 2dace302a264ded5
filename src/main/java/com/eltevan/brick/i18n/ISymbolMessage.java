/*
 * Contract that resolves an error symbol with optional parameters to message text.
 */
package com.eltevan.brick.i18n;

import com.eltevan.commons.IPublished;

public interface ISymbolMessage extends IPublished {
	public String getMessage(String symbol, Object[] params);
}
