/*
 * Checks HqlUtil's parsing of the select list and its normalising of ORDER BY clauses in HQL
 * strings.
 */
package com.eltevan.brick.util.hql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HqlUtilTest {

	@Test
	public void selectFieldsAndOrderBy() {
		// An alias wins over the property name, the "t." qualifier and the distinct(...) wrapper
		// are dropped, and text after FROM is ignored.
		assertArrayEquals(new String[] { "id", "n", "code" },
				HqlUtil.getQueryFields("SELECT t.id, t.name as n, distinct(t.code) FROM T t where t.id > 0"));
		// getRudeFields keeps the whitespace around each name.
		assertArrayEquals(new String[] { " id", " name " }, HqlUtil.getRudeFields("select id, name from T"));
		assertNull(HqlUtil.getQueryFields("from T"));
		// An alias that starts with "from" is not taken for the FROM keyword.
		assertArrayEquals(new String[] { "fromName" }, HqlUtil.getQueryFields("select t.name as fromName from T t"));
		// Runs of whitespace collapse to one space, and only the last ORDER BY is lower-cased; the
		// earlier one keeps its case.
		assertEquals("select a from T ORDER BY x order by a desc",
				HqlUtil.dealOrderBy("select a\n  from T ORDER   BY x ORDER\t BY a desc"));
		assertEquals("select a from T order by a", HqlUtil.dealOrderBy("select  a from T order\n by a"));
	}
}
