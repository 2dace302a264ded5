/*
 * Binds a web context built from the current request and response to the serving thread for the
 * length of the chain. Downstream code can then reach request and session scope through
 * WebAppContext's static accessors.
 */
package com.eltevan.brick.web.filter;

import com.eltevan.brick.web.WebAppContext;
import com.eltevan.commons.IPublished;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 该类定义了系统框架中初始化Servlet Web请求。
 * 一般情况下该组件应作为过滤器中的第一项，其它过滤器通过获取Web请求对象缓存实现对会话请求上下文操作；
 * 请求处理结束后，该过滤器清理当前线程的Web对象上下文。
 */
public class WebContextFilter implements Filter, IPublished {
	private final static Logger log = Logger.getLogger(WebContextFilter.class);

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		// The finally block clears the binding even when the chain throws, so a pooled thread
		// never keeps an earlier request's context.
		try {
			// 初始化当前线程的Http请求、响应对象
			WebAppContext.initWebContext((HttpServletRequest) request, (HttpServletResponse) response);

			// Filters ordered before this one run without a binding and get null from
			// getRequestScope and getSessionScope.
			chain.doFilter(request, response);
		} finally {
			// 清理当前线程正在使用的Web对象上下文
			WebAppContext.releaseWebContext();
		}
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		log.debug("Filter '" + filterConfig.getFilterName() + "' 初始化完成");
	}
}
