/*
 * Pages over an in-memory list. fetchData slices it with subList and fetchAllData takes all of it;
 * both pass the result through the optional processor in processList. Sums come from the whole
 * list, with queryFields used to locate each summed field.
 */
package com.eltevan.brick.pagequery.impl;

import com.eltevan.brick.pagequery.DataProcessor;
import com.eltevan.brick.pagequery.PageQuery;
import com.eltevan.brick.pagequery.PageQueryUtil;
import com.eltevan.brick.pagequery.internal.PageQueryBase;
import com.eltevan.brick.pagequery.internal.PageQueryHelper;
import com.eltevan.commons.IPublished;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 一个用List作为数据源创建的简单PageQuery。
 */
public class ListPageQuery extends PageQueryBase implements PageQuery, IPublished {

	/**
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 1L;
	
	public ListPageQuery(List data) {
		// The list is stored, not copied, so later changes to it show in every fetch.
		this.data = data;
	}

	List data;
	String[] queryFields;

	public Collection fetchAllData(DataProcessor processor) {
		return processList(data, processor);
	}

	private Collection processList(List data, DataProcessor processor) {
		List rs;
		if (processor == null) {
			// Without a processor the list or sublist view is returned as is, even when empty.
			// With one, an empty result becomes null.
			rs = data;
		} else {
			rs = new ArrayList();
			for (Object each : data) {
				Object obj = processor.process(each);
				if (obj != null) {
					rs.add(obj);
				}
			}
			if (rs.size() == 0) {
				rs = null;
			}
		}

		return rs;
	}

	public Collection fetchData(int firstRecIdx, int maxRecords, DataProcessor processor) {
		// end is clamped to the size. With 25 items, firstRecIdx 20 and maxRecords 10, end goes
		// from 30 to 25 and 5 items come back. A firstRecIdx past the size makes subList throw.
		int end = firstRecIdx + maxRecords;
		if (end > getDataAmount()) {
			end = getDataAmount();
		}
		List temp = data.subList(firstRecIdx, end);
		return processList(temp, processor);
	}

	public double[] fetchSum(String[] fieldNames) {
		// queryFields stays null until setQueryFields is called, and is passed on as it is.
		return PageQueryUtil.getTotals(data, fieldNames, PageQueryHelper.getIndexMapping(fieldNames, queryFields));
	}

	public int getDataAmount() {
		// A null list counts as 0 records.
		if (data != null) {
			return data.size();
		} else {
			return 0;
		}
	}

	public String[] getQueryFields() {
		return queryFields;
	}

	public void setQueryFields(String[] queryFields) {
		this.queryFields = queryFields;
	}
}
