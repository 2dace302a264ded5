/*
 * Contract that turns a throwable into a message string, with a settable default message and an
 * overload that takes a per-call fallback; implementations must also be Serializable.
 */
package com.eltevan.brick.exception;

import com.eltevan.commons.IPublished;

import java.io.Serializable;

/**
 * 异常处理的统一入口
 *
 */
public interface IExceptionHandler extends IPublished, Serializable {
	
	public String handleException(Throwable ex);
	
	/**
	 * 设置异常或者个处理器处理不了的异常的提示信息
	 * 
	 * @param message
	 */
	public void setDefaultMessage(String message);

	public String handleException(Throwable ex, String fallbackMessage);
}
