/*
 * Holds one paged result as public fields that are set and read directly: page size and counts,
 * current and requested page, the page rows, heading and format strings, and subtotal and total
 * settings.
 */
package com.eltevan.brick.pagequery;

import com.eltevan.commons.IPublished;

import java.util.List;

public class PageInfo implements IPublished {
	public int pageSize;
	public int dataAmount;
	public int pageAmount;
	public String queryName;
	public List pageData;
	public boolean recalculate;
	public String fieldNames;
	public String headNames;
	public int currentPage;
	public int requestPage;
	public String masks;
	public String formats;
	public boolean subtotal;
	public boolean totalup;
	public String subtotalColumns;
	public String totalupColumns;
	public String subtotalData;
	public String totalupData;
	public String dataSource;
	public String[] queryFields;
	public String queryMark;
}
