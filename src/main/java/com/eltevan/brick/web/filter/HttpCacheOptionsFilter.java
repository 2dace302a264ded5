/*
 * Adds caching headers to every response: an Expires date a fixed interval ahead, plus every other
 * filter init parameter as a header. init reads the configuration once, and doFilter reuses those
 * fields for each request.
 */
package com.eltevan.brick.web.filter;

import com.eltevan.commons.IPublished;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 该类定义了浏览器缓存配置选项过滤器
 */
public class HttpCacheOptionsFilter implements Filter, IPublished {
	private final static Logger log = Logger.getLogger(HttpCacheOptionsFilter.class);

	long expireInterval;

	Map<String, String> headers;

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy() {
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		HttpServletResponse resp = (HttpServletResponse) response;

		// With expireInterval=3600, Expires is now plus 3,600,000 ms, one hour ahead; without it
		// the interval stays 0 and Expires is the current time.
		resp.setDateHeader("Expires", System.currentTimeMillis() + expireInterval);
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			resp.setHeader(entry.getKey(), entry.getValue());
		}
		chain.doFilter(request, response);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig fc) throws ServletException {
		log.info(" 初始化Filter :" + fc.getFilterName());
		String eis = fc.getInitParameter("expireInterval");
		if (eis != null) {
			// Configured in seconds and stored in milliseconds; a non-numeric value makes
			// Long.parseLong throw NumberFormatException, failing init.
			expireInterval = Long.parseLong(eis) * 1000;
		}

		Enumeration<String> en = fc.getInitParameterNames();
		headers = new HashMap<String, String>();
		while (en.hasMoreElements()) {
			String key = en.nextElement();
			headers.put(key, fc.getInitParameter(key));
		}
		// expireInterval is itself an init parameter, so it is dropped here to keep it from being
		// sent as a header.
		headers.remove("expireInterval");
		log.info("Filter '" + fc.getFilterName() + "' 初始化完成。缓存时间为" + expireInterval + "；其它Http Header：" + headers.toString());
	}
}
