package com.eltevan.brick.exception;

import com.eltevan.commons.IPublished;

/**
 * Unchecked business error whose message is meant for the user; AppExcetpionHandler shows it as
 * it is.
 */
public class BusinessException extends AppException implements IPublished {

	private static final long serialVersionUID = 1L;

	public BusinessException() {
		super();
	}

	public BusinessException(String message) {
		super(message);
	}

	public BusinessException(String message, Throwable cause) {
		super(message, cause);
	}

	public BusinessException(Throwable cause) {
		super(cause);
	}

}
