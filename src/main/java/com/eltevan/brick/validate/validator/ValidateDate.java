/*
 * Accepts null, or any value whose string form java.sql.Date.valueOf can parse as yyyy-mm-dd, and
 * returns null; otherwise it returns a format error message.
 */
package com.eltevan.brick.validate.validator;

import com.eltevan.brick.validate.IValidator;
import com.eltevan.brick.validate.ValidateRule;
import com.eltevan.commons.IPublished;

import java.sql.Date;

public class ValidateDate implements IValidator, IPublished {

	private static final long serialVersionUid = 8274354208365208081L;

	@Override
	public void init() {
		// do nothing
	}

	@Override
	public String validate(Object object) {
		if (object != null) {
			String date = object.toString();
			// Only whether the parse succeeds matters; the parsed value is discarded.
			try {
				Date.valueOf(date);
			} catch (RuntimeException e) {
				return "日期格式不正确(格式应为：yyyy-MM-dd)";
			}
		}
		return null;
	}

	@Override
	public String validate(String value, ValidateRule.ValidateEntry ve) {
		return validate(value);
	}

}
