/*
 * Validation failure type, a BusinessException subtype; ValidateEntry.init and
 * ValidateUtil.checkValidateRule throw it for bad configuration and missing Excel columns.
 */
package com.eltevan.brick.validate;

import com.eltevan.brick.exception.BusinessException;
import com.eltevan.commons.IPublished;

public class ValidateException extends BusinessException implements IPublished{

	private static final long serialVersionUID = 6585054515505649465L;

	public ValidateException() {
		super();
	}

	public ValidateException(String message) {
		super(message);
	}

	public ValidateException(String message, Throwable cause) {
		super(message, cause);
	}

	public ValidateException(Throwable cause) {
		super(cause);
	}

}
