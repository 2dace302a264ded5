/*
 * Contract shared by the classpath and web-application loaders: each opens the one resource path
 * it was built with.
 */
package com.eltevan.brick.util.resource;

import com.eltevan.commons.IPublished;

import java.io.InputStream;

public interface IResourceLoader extends IPublished
{

	public InputStream loadResource();

}
