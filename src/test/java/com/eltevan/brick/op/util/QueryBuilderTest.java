/*
 * Checks the positional, named and value-bean query builders. Each appends an HQL fragment only
 * when its value is present and wraps like values with % as the chosen mode says. The result is
 * collected into an HQLInfo that carries the entity class.
 */
package com.eltevan.brick.op.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.eltevan.brick.QueryFactory;
import com.eltevan.brick.QueryFactoryTest.UserQuery;
import com.eltevan.brick.persistence.HQLInfo;

import java.util.Arrays;

import org.junit.Test;

public class QueryBuilderTest {

	@Test
	public void buildersAppendOnlyTheConditionsThatHaveValues() {
		// LEFT_LIKE puts % in front, so "Li" becomes "%Li". The null age is skipped by
		// appendNotNull, and the single-space code is skipped by appendNotBlank.
		HQLInfo<UserQuery> pos = QueryFactory.createPosParamQueryBuilder("from UserQuery u where 1=1", UserQuery.class)
				.appendNotBlank(" and u.name like ?", "Li", QueryFactory.LEFT_LIKE)
				.appendNotNull(" and u.age > ?", null)
				.appendNotBlank(" and u.code = ?", " ", QueryFactory.NONE_LIKE)
				.toHQLInfo();
		assertEquals("from UserQuery u where 1=1 and u.name like ?", pos.getHql());
		assertArrayEquals(new Object[] { "%Li" }, pos.getParaValues());
		assertSame(UserQuery.class, pos.getEntityClass());

		HQLInfo<UserQuery> named = QueryFactory.createNamedParamQueryBuilder("from UserQuery u where 1=1", UserQuery.class)
				.append(" and u.name like :name", "name", "Li", QueryFactory.LIKE)
				.appendNotNull(" and u.age > :age", "age", 18)
				.toHQLInfo();
		assertEquals("from UserQuery u where 1=1 and u.name like :name and u.age > :age", named.getHql());
		// Values are looked up through their parameter names, since the test does not fix the
		// order of names; LIKE wraps both sides, giving "%Li%".
		assertEquals("%Li%", named.getParaValues()[Arrays.asList(named.getParaNames()).indexOf("name")]);
		assertEquals(18, named.getParaValues()[Arrays.asList(named.getParaNames()).indexOf("age")]);

		// Values come from the bean's properties named in each append. This bean's code is null,
		// so that clause is dropped, and RIGHT_LIKE turns "Li" into "Li%".
		HQLInfo<UserQuery> fromBean = QueryFactory.createValueBeanQueryBuilder("from UserQuery u where 1=1",
				new UserQuery(18, "Li", null), UserQuery.class)
				.appendNotBlank(" and u.name like :name", "name", QueryFactory.RIGHT_LIKE)
				.appendNotNull(" and u.code = :code", "code")
				.toHQLInfo();
		assertEquals("from UserQuery u where 1=1 and u.name like :name", fromBean.getHql());
		assertArrayEquals(new Object[] { "Li%" }, fromBean.getParaValues());
		assertSame(UserQuery.class, fromBean.getEntityClass());
	}
}
