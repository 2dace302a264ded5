/*
 * Declares a per-row hook that takes a row and returns an object.
 */
package com.eltevan.brick.pagequery;

import com.eltevan.commons.IPublished;

public interface DataProcessor extends IPublished {

	Object process(Object row);
}
