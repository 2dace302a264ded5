package com.eltevan.brick.exception;

import com.eltevan.commons.IPublished;

import org.apache.commons.lang.StringUtils;

/**
 * 异常处理器，用于处理异常并返回异常信息，实际应用时请替换此实现
 *
 */
public class AppExcetpionHandler implements IPublished, IExceptionHandler {

	/**
	 *  Default serial version UID for serializable class.
	 */
	private static final long serialVersionUID = 1L;

	private String defaultMessage = "系统出错，请与系统管理员联系!";

	/** {@inheritDoc} */
	public String handleException(Throwable ex) {
		// Passes defaultMessage as the fallback, so any non-business exception yields
		// defaultMessage.
		return this.handleException(ex, defaultMessage);
	}

	/** {@inheritDoc} */
	public void setDefaultMessage(String msg) {
		defaultMessage = msg;
	}

	/** {@inheritDoc} */
	public String handleException(Throwable ex, String fallbackMessage) {
		// Only a BusinessException supplies its own message. A blank message falls back to
		// fallbackMessage, and a null fallbackMessage falls back to defaultMessage.
		String msg = fallbackMessage;
		if (ex instanceof BusinessException) {
			msg = ex.getMessage();
			if (StringUtils.isBlank(msg)) {
				msg = fallbackMessage;
			}
			if (msg == null) {
				msg = defaultMessage;
			}
		} else {
			if (msg == null) {
				msg = defaultMessage;
			}
		}
		return msg;
	}

}
