/*
 * Single-method contract whose roll operation is given a table name.
 */
package com.eltevan.brick.dbrol;

import com.eltevan.commons.IPublished;

public interface IDbRollBiz extends IPublished {
	public void roll(String tabName);
}
