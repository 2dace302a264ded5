package com.eltevan.brick.pagequery;

import com.eltevan.commons.IPublished;

/**
 * What an Excel export of a page query shows: the columns' property names and titles, and the
 * query's select fields, which place each column in an Object[] row.
 */
public class PageQueryInfo implements IPublished {
	private final String[] columnsKeyFields;
	private final String[] columnsKeyText;
	private final String[] queryFields;

	public PageQueryInfo(String[] columnsKeyFields, String[] columnsKeyText, String[] queryFields) {
		this.columnsKeyFields = columnsKeyFields;
		this.columnsKeyText = columnsKeyText;
		this.queryFields = queryFields;
	}

	public String[] getColumnsKeyFields() {
		return columnsKeyFields;
	}

	public String[] getColumnsKeyText() {
		return columnsKeyText;
	}

	public String[] getQueryFields() {
		return queryFields;
	}
}
