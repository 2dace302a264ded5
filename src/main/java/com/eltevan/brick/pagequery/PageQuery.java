/*
 * Declares a paged query like IPageQuery, except that its fetch methods take a DataProcessor row
 * hook and return the rows as a Collection.
 */
package com.eltevan.brick.pagequery;

import com.eltevan.commons.IPublished;

import java.io.Serializable;
import java.util.Collection;

public interface PageQuery extends IPublished, Serializable {
	Collection fetchData(int page, int pageSize, DataProcessor processor);
	
	Collection fetchAllData(DataProcessor processor);
	
	int getDataAmount();
	
	double[] fetchSum(String[] sumedFields);
	
	String[] getQueryFields();
}
