/*
 * Implements the row processor contract with a constructor that stores none of its arguments and a
 * process method that returns null for each row.
 */
package com.eltevan.brick.pagequery.impl;

import com.eltevan.brick.pagequery.DataProcessor;

import javax.servlet.http.HttpServletResponse;

public class CSVExportProcessor implements DataProcessor{

	public CSVExportProcessor(HttpServletResponse response,String[] fields,String[] headers,int[] columnWidths)
	{
	}

	public Object process(Object row) {
		return null;
	}

}
