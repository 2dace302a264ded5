/*
 * Base for filters that report a failure by logging it and storing the message as a request
 * attribute; destroy does nothing, so subclasses need only init and doFilter.
 */
package com.eltevan.brick.web.filter;

import com.eltevan.commons.IPublished;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 基本安全处理过滤器接口
 */
public abstract class AbstractBasicSafetyFilter implements IPublished,Filter {
	protected static final Logger logger = Logger.getLogger(AbstractBasicSafetyFilter.class);
	
	/**
	 * 处理错误
	 * @param request Http Servlet请求对象
	 * @param errorMsg 错误信息
	 */
	protected void doError(HttpServletRequest request, String errorMsg) {
		logger.error(errorMsg);
        request.setAttribute("com.eltevan.brick.Exception", errorMsg);
	}
	
	/**
	 * 销毁处理
	 */
	public void destroy() {
	}
}
