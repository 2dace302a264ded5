/*
 * Three static methods for column values, special characters and column totals; each returns null
 * without reading its arguments.
 */
package com.eltevan.brick.pagequery.internal;

import com.eltevan.commons.IPublished;

import java.util.List;

public class PageQueryUtil implements IPublished {

	public static String getColumnValue(Object rowData, int columnIndex, String columnName, String format, String nullDisplay){
		return null;
	}

	public static String processSpecialChar(String value){
		return null;
	}
	
	public static double[] getTotals(List data, String[] totalsCol, int[] totalsColIndex){
		return null;
	}
	
}
