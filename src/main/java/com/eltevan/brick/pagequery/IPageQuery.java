/*
 * Declares a paged query that feeds an IDataProcessor and reports its row count, column sums and
 * fields.
 */
package com.eltevan.brick.pagequery;

import com.eltevan.commons.IPublished;

import java.io.Serializable;

public interface IPageQuery extends IPublished, Serializable {
	void fetchData(int page, int pageSize, IDataProcessor processor);
	
	void fetchAllData(IDataProcessor processor);
	
	int getDataAmount();
	
	double[] fetchSum(String[] sumedFields);
	
	String[] getQueryFields();
}
