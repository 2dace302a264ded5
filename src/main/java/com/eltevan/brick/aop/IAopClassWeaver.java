/*
 * Declares one operation that returns a proxy typed as the given class.
 */
package com.eltevan.brick.aop;

import com.eltevan.commons.IPublished;

public interface IAopClassWeaver extends IPublished {
	<T> T createProxy(Class<T> target);
}
