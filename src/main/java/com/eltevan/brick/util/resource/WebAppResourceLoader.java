/*
 * Opens a file inside the running web application as a stream through the ServletContext, and
 * throws AppException naming the application and path when the container finds nothing.
 */
package com.eltevan.brick.util.resource;

import com.eltevan.brick.exception.AppException;
import com.eltevan.commons.IPublished;

import java.io.InputStream;

import javax.servlet.ServletContext;

/**
 * 基于WebApplication的资源加载器。通过所传入的相对URI在xxWebApp中加载当前<code>Resource</code>
 * 对象所对应的资源文件。比如，当URI为“/WEB-INF/incomming/monitors.xml”时，表示加载 xxWebApp中的
 * /WEB-INF/incomming/monitors.xml 文件。
 * 
 * 
 */
public class WebAppResourceLoader implements
		IResourceLoader,
		IPublished
{
	private final ServletContext servletContext;

	private final String resourcePath;

	public WebAppResourceLoader(final ServletContext app,
			final String resourcePath)
	{
		this.servletContext = app;
		this.resourcePath = resourcePath;
	}

	public InputStream loadResource()
	{
		// The servlet API takes a path starting with '/', relative to the application root, and
		// returns null when nothing exists there.
		InputStream is = this.servletContext.getResourceAsStream(this.resourcePath);
		if (is == null)
		{
			throw new AppException(new StringBuilder().append("在Web应用")
					.append(
							this.servletContext.getServletContextName()).append("中找不到")
					.append(this.resourcePath)
					.append(
							"文件！").toString());
		}
		return is;
	}
}
