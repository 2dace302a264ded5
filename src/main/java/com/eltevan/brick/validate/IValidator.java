/*
 * Contract for a named field check: validate returns an error message for a bad value and null
 * when it passes, which is how ValidateUtil.validateValue decides to stop.
 */
package com.eltevan.brick.validate;

import com.eltevan.commons.IPublished;

public interface IValidator extends IPublished{

	public void init();
	
	public String validate(Object object);

	public String validate(String valueString, ValidateRule.ValidateEntry entry);
	
}
