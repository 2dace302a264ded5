/*
 * Hooks that let a reader turn date and numeric cells into text, given their position.
 */
package com.eltevan.brick.util.excel;

import com.eltevan.commons.IPublished;

import java.util.Date;

public interface INumberDateFormater extends IPublished {
	public String format(int row, int column, Date date);

	public String format(int row, int column, double value);
}
