/*
 * Deprecated filter that applies HttpHelper's browser cache options to each request and response
 * and then continues the chain; it keeps no state, and init only logs the filter name.
 */
package com.eltevan.brick.web.filter;

import com.eltevan.brick.web.util.HttpHelper;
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
 * 该类定义了浏览器缓存配置选项过滤器，已废弃
 */
@Deprecated
public class BrowserCacheOptionsFilter implements Filter, IPublished {
	private final static Logger log = Logger.getLogger(BrowserCacheOptionsFilter.class);

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
	}
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		
		// Applied before the chain runs, while downstream code has not yet written to the
		// response.
		HttpHelper.setBrowserCacheOptions(req, resp);
		
		chain.doFilter(request, response);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		// Logged at debug level, so nothing appears unless that level is enabled for this logger.
		log.debug("Filter '" + filterConfig.getFilterName() + "' 初始化完成");
	}
}
