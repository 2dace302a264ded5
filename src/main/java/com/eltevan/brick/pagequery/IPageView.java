/*
 * Declares view actions that run a query or export data.
 */
package com.eltevan.brick.pagequery;

import com.eltevan.commons.IPublished;

public interface IPageView extends IPublished {
	void pageQuery(PageQuery query);
	
	void asynPageQuery();
	
	void exportCurPage();
	
	void exportAllData();
}
