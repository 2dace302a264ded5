/*
 * Unchecked AppException subtype with the same four constructors, each forwarding message and
 * cause unchanged, so a handler can catch this case apart from other AppExceptions.
 */
package com.eltevan.brick.exception;

import com.eltevan.commons.IPublished;

public class InvalidLicenseException extends AppException implements IPublished {
	
	private static final long serialVersionUID = 5799264888042050529L;

	public InvalidLicenseException() {
		super();
	}
	
	public InvalidLicenseException(String message) {
		super(message);
	}

	public InvalidLicenseException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidLicenseException(Throwable cause) {
		super(cause);
	}

}
