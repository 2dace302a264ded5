package com.eltevan.brick.util;

import com.eltevan.brick.pagequery.IPageView;
import com.eltevan.brick.pagequery.internal.ExtPageView;
import com.eltevan.commons.IPublished;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Web helpers of the page query protocol.
 */
public class HttpUtil implements IPublished {

	/**
	 * The page view of this request; the response may be null when nothing is written back.
	 */
	public static IPageView getPageView(HttpServletRequest request, HttpServletResponse response) {
		return new ExtPageView(request, response);
	}

	protected HttpUtil() {
	}
}
