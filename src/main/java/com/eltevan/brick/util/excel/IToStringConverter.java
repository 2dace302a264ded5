/*
 * Converts an arbitrary value into its string form.
 */
package com.eltevan.brick.util.excel;

import com.eltevan.commons.IPublished;

public interface IToStringConverter extends IPublished {
	public String toString(Object value);
}
