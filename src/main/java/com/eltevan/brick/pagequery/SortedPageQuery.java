/*
 * A page query that yields variants sorted by column and mode.
 */
package com.eltevan.brick.pagequery;

import com.eltevan.commons.IPublished;

public interface SortedPageQuery extends PageQuery, IPublished
{
	PageQuery getOrigenalQuery();
    SortedPageQuery getSortedQuery(String column, String sortMode);
}
