/*
 * Rejects a value that is null or whose string form is empty after trimming whitespace, so "  "
 * fails; any other value returns null.
 */
package com.eltevan.brick.validate.validator;

import com.eltevan.brick.validate.IValidator;
import com.eltevan.brick.validate.ValidateRule;
import com.eltevan.commons.IPublished;

public class ValidateRequired implements IValidator, IPublished {

	private static final long serialVersionUid = -5747513237516197563L;

	@Override
	public void init() {
		// do nothing
	}

	@Override
	public String validate(Object value) {

		if (value == null || "".equals(value.toString().trim()))
			return "值不能为空";

		return null;
	}

	@Override
	public String validate(String value, ValidateRule.ValidateEntry ve) {
		return validate(value);
	}

}
