/*
 * Extends IPageQuery with access to the unsorted query and a way to get a query sorted by field
 * and order.
 */
package com.eltevan.brick.pagequery;

import com.eltevan.commons.IPublished;

public interface ISortedPageQuery extends IPageQuery, IPublished {
	IPageQuery getOrigenalQuery();
	
	ISortedPageQuery getSortedQuery(String sortedField, String order) throws CloneNotSupportedException;
}
