package com.eltevan.brick.persistence.statement;

import com.eltevan.commons.IPublished;

import org.apache.commons.lang.ArrayUtils;
import org.hibernate.Query;
import org.hibernate.type.Type;

/**
 * Binds parameter values and paging to a Hibernate query. Without names the values are bound by
 * 0-based position; without types Hibernate guesses each value's type.
 */
public class QueryParamBinder implements IPublished {

	public static void bindParameters(String[] names, Object[] values, Query query) {
		bindParameters(names, values, null, query);
	}

	public static void bindParameters(Object[] values, Query query) {
		bindParameters(null, values, null, query);
	}

	public static void bindParameters(Object[] values, Type[] types, Query query) {
		bindParameters(null, values, types, query);
	}

	public static void bindParameters(String[] names, Object[] values, Type[] types, Query query) {
		if (values == null) {
			return;
		}
		boolean named = !ArrayUtils.isEmpty(names);
		boolean typed = !ArrayUtils.isEmpty(types);
		for (int i = 0; i < values.length; i++) {
			if (named && typed) {
				query.setParameter(names[i], values[i], types[i]);
			} else if (named) {
				query.setParameter(names[i], values[i]);
			} else if (typed) {
				query.setParameter(i, values[i], types[i]);
			} else {
				query.setParameter(i, values[i]);
			}
		}
	}

	/**
	 * A negative first row or a max of 0 or less leaves that limit off.
	 */
	public static void applyPaging(int first, int max, Query query) {
		if (first >= 0) {
			query.setFirstResult(first);
		}
		if (max > 0) {
			query.setMaxResults(max);
		}
	}

	protected QueryParamBinder() {
	}
}
