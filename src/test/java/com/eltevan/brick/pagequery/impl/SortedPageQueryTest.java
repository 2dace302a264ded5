/*
 * Checks SQL and HQL page queries: deriving field names from the select list, making sorted copies
 * by rewriting ORDER BY, equality by query text and parameter values, and rejection of a sort
 * field or order that is not a plain dotted name or asc/desc.
 */
package com.eltevan.brick.pagequery.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.persistence.HQLInfo;

import org.junit.Test;

public class SortedPageQueryTest {

	@Test
	public void sqlQuerySortsCopiesAndReadsItsFields() {
		SQLPageQuery query = new SQLPageQuery(new HQLInfo<Object>("select t.id, t.name as n from item t where t.id > ? order by t.id",
				new Object[] { 1 }, null));
		// An alias wins when one is present ("t.name as n" gives n); otherwise the column name
		// loses its table prefix (t.id gives id).
		assertArrayEquals(new String[] { "id", "n" }, query.getQueryFields());
		SQLPageQuery sorted = (SQLPageQuery) query.getSortedQuery("t.name", "desc");
		// The existing ORDER BY is replaced, not added to.
		assertEquals("select t.id, t.name as n from item t where t.id > ? order by t.name desc", sorted.getHQLInfo().getHql());
		// The sorted copy keeps the query it was made from, so sorting again can start from the
		// unsorted text.
		assertSame(query, sorted.getOrigenalQuery());
		// A new parameter array with the same contents still compares equal with the same hash, so
		// equality is by content.
		assertEquals(query, new SQLPageQuery(new HQLInfo<Object>(query.getHQLInfo().getHql(), new Object[] { 1 }, null)));
		assertEquals(query.hashCode(), new SQLPageQuery(new HQLInfo<Object>(query.getHQLInfo().getHql(), new Object[] { 1 }, null)).hashCode());
		assertFalse(query.equals(sorted));

		SQLPageQuery union = new SQLPageQuery(new HQLInfo<Object>("select a.id from a union select b.id from b"));
		// A union is wrapped in an outer select, and the sort column loses its table prefix, since
		// the outer query only sees the column name.
		assertEquals("select * from(select a.id from a union select b.id from b )order by id asc",
				((SQLPageQuery) union.getSortedQuery("a.id", "asc")).getHQLInfo().getHql());
		try {
			// A field containing a semicolon and spaces is refused.
			query.getSortedQuery("id; drop table item", "asc");
			fail();
		} catch (AppException e) {
			assertEquals("排序参数不合法!", e.getMessage());
		}
	}

	@Test
	public void hqlQuerySortsCopiesAndRejectsInjectedOrders() {
		HQLPageQuery query = new HQLPageQuery(new HQLInfo<Object>("select m.name from Member m"));
		HQLPageQuery sorted = (HQLPageQuery) query.getSortedQuery("m.age", "DESC");
		// With no existing ORDER BY, the clause is appended, and the order keeps its given case.
		assertEquals("select m.name from Member m order by m.age DESC", sorted.getHQLInfo().getHql());
		assertSame(query, sorted.getOrigenalQuery());
		assertEquals(query, new HQLPageQuery(new HQLInfo<Object>("select m.name from Member m")));
		assertFalse(query.equals(sorted));
		try {
			// Anything after the direction keyword is refused, and the message quotes the value.
			query.getSortedQuery("m.age", "desc, m.id");
			fail();
		} catch (AppException e) {
			assertEquals("排序方式无效：desc, m.id", e.getMessage());
		}
		try {
			// A dotted name with an empty segment is refused.
			query.getSortedQuery("m..age", "asc");
			fail();
		} catch (AppException e) {
			assertEquals("排序字段无效：m..age", e.getMessage());
		}
	}
}
