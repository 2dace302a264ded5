/*
 * Filter, run once per request through Spring's OncePerRequestFilter, that sets the request
 * character encoding and optionally the response encoding. It then lets RequestHelper re-decode
 * the query string before continuing the chain. All options are bean properties set from
 * configuration.
 */
package com.eltevan.brick.web.filter;

import com.eltevan.brick.web.util.RequestHelper;
import com.eltevan.commons.IPublished;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.ClassUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 该类定义了字符编码过滤器
 */
public class CharacterEncodingFilter extends OncePerRequestFilter implements IPublished {
	/**
	 * 自动侦测url编码
	 */
	boolean autoDetectUrlEncoding = true;

	/**
	 * url默认为utf-8编码
	 */
	boolean defaultUtf8Url = false;

	/**
	 * 字符设置编码
	 */
	private static final boolean characterEncodingMethodAvailable = ClassUtils.hasMethod(HttpServletResponse.class, "setCharacterEncoding", new Class[] { String.class });

	/**
	 * 编码字符串
	 */
	private String encoding;

	/**
	 * When false, a request that already names an encoding keeps it, and the response is left
	 * alone.
	 */
	private boolean forceEncoding = false;

	/**
	 * 设置编码字符串
	 * @param encoding 编码字符串
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * 设置是否强制编码
	 * @param forceEncoding 强制编码true|false
	 */
	public void setForceEncoding(boolean forceEncoding) {
		this.forceEncoding = forceEncoding;
	}

	/**
	 * 适应不同的servlet容器，执行编码
	 */
	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws ServletException, IOException {

		// With encoding=UTF-8 and forceEncoding=false, a request declaring ISO-8859-1 keeps it and
		// one declaring none gets UTF-8; nothing happens if encoding is unset.
		if (this.encoding != null && (this.forceEncoding || request.getCharacterEncoding() == null)) {
			request.setCharacterEncoding(this.encoding);

			// The response is changed only when forced and when the servlet API offers
			// setCharacterEncoding, which is checked once by reflection at class load.
			if (this.forceEncoding && characterEncodingMethodAvailable) {
				response.setCharacterEncoding(this.encoding);
			}
		}

		if (autoDetectUrlEncoding) {
			RequestHelper.decodeQueryString(request, defaultUtf8Url, true);
		}

		filterChain.doFilter(request, response);
	}

	/**
	 * 是否自动侦测url编码
	 * @return 自动侦测url编码true|false
	 */
	public boolean isAutoDetectUrlEncoding() {
		return autoDetectUrlEncoding;
	}

	public void setAutoDetectUrlEncoding(boolean autoDetectUrlEncoding) {
		this.autoDetectUrlEncoding = autoDetectUrlEncoding;
	}

	public boolean isDefaultUtf8Url() {
		return defaultUtf8Url;
	}

	public void setDefaultUtf8Url(boolean defaultUtf8Url) {
		this.defaultUtf8Url = defaultUtf8Url;
	}
}
