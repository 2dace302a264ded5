/*
 * Every constructor hands its message, its cause or both straight to AppException; unlike
 * BusinessException there is no constructor without arguments.
 */
package com.eltevan.brick.exception;

import com.eltevan.commons.IPublished;

/**
 * Unchecked error of the framework's JDBC and Hibernate helpers.
 */
public class DataAccessException extends AppException implements IPublished {

	private static final long serialVersionUID = 1L;

	public DataAccessException(String message) {
		super(message);
	}

	public DataAccessException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataAccessException(Throwable cause) {
		super(cause);
	}

}
