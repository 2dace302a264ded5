/*
 * Unchecked base exception of the framework; its four constructors pass message and cause straight
 * to RuntimeException, so callers need no throws clause.
 */
package com.eltevan.brick.exception;

import com.eltevan.commons.IPublished;

public class AppException extends RuntimeException implements IPublished {
	
	private static final long serialVersionUID = -7611643172712984323L;

	public AppException() {
		super();
	}
	
	public AppException(String message) {
		super(message);
	}

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}

	public AppException(Throwable cause) {
		super(cause);
	}

}
