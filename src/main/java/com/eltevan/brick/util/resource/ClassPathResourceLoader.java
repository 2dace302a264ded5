/*
 * Opens a resource from the classpath as a stream. loadResource first asks the given class's class
 * loader for the path, then the class itself, and throws AppException when neither finds it.
 */
package com.eltevan.brick.util.resource;

import com.eltevan.brick.exception.AppException;
import com.eltevan.commons.IPublished;

import java.io.InputStream;

/**
 * 基于ClassPath的资源加载器。通过所传入的“资源名”在ClassPath中加载当前<code>Resource</code>
 * 对象所对应的资源文件。
 * 
 * 
 */
public class ClassPathResourceLoader implements
		IResourceLoader,
		IPublished
{
	private final String resourcePath;

	private final Class<?> resourceClass;

	public ClassPathResourceLoader(final Class<?> resourceClass,
			final String resourcePath)
	{
		this.resourceClass = resourceClass;
		this.resourcePath = resourcePath;
	}

	public InputStream loadResource()
	{
		InputStream is = this.resourceClass.getClassLoader()
				.getResourceAsStream(
						this.resourcePath);
		// The class loader reads the path as absolute with no leading slash;
		// Class.getResourceAsStream resolves a plain name against the class's package, or from the
		// root when it starts with '/'.
		if (is == null)
		{
			is = this.resourceClass.getResourceAsStream(this.resourcePath);
		}
		if (is == null)
		{
			throw new AppException(new StringBuilder().append("在ClassPath中找不到")
					.append(
							this.resourcePath).append("文件！").toString());
		}
		return is;
	}
}
