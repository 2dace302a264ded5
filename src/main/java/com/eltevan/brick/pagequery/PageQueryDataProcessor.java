/*
 * Gathers query rows into a list that getList returns; the export and result-set callbacks do
 * nothing.
 */
package com.eltevan.brick.pagequery;

import com.eltevan.commons.IPublished;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class PageQueryDataProcessor implements IDataProcessor, IPublished {
	protected List dataList = new ArrayList();

	public void processRowData(Object rowData) {
		dataList.add(rowData);
	}

	public void processPageData(List pageData) {
		// Replaces the list rather than appending, so earlier rows are dropped and later rows are
		// added to pageData itself.
		dataList = pageData;
	}
	
	public List getList() {
		return dataList;
	}

	public void processExportData(List data, int type) {}

	public void processResultSet(ResultSet rs) {}
}
