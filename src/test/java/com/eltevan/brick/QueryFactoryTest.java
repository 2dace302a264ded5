/*
 * Checks how QueryFactory turns ":name" parameters into positional "?" markers, taking values from
 * a bean's getters or from an array in order of appearance. A null or blank value drops its
 * condition, which becomes "1=1", and its value is not bound. A value after "like" gets "%" on
 * both sides unless a like-type says otherwise, and Hibernate types are kept only for the values
 * that remain.
 */
package com.eltevan.brick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.eltevan.brick.persistence.HQLInfo;

import java.util.Arrays;

import org.hibernate.Hibernate;
import org.hibernate.type.Type;
import org.junit.Test;

public class QueryFactoryTest {

	/**
	 * Its getters supply the values, matched by parameter name.
	 */
	public static class UserQuery {
		private Integer age;
		private String name;
		private String code;

		public UserQuery(Integer age, String name, String code) {
			this.age = age;
			this.name = name;
			this.code = code;
		}

		public Integer getAge() {
			return age;
		}

		public String getName() {
			return name;
		}

		public String getCode() {
			return code;
		}
	}

	static final String HQL = "from User u where u.age > :age and (u.name like :name) and (u.code = :code) order by u.id";

	@Test
	public void namedParametersBecomePositionalWithBlankConditionsDropped() {
		// The code " " counts as blank, so "(u.code = :code)" becomes "(1=1)" and only 18 and
		// "%Li%" are bound.
		HQLInfo<?> info = QueryFactory.getHQLInfo(HQL, new UserQuery(18, "Li", " "));
		assertEquals("from User u where u.age > ? and (u.name like ?) and (1=1) order by u.id", info.getHql());
		assertArrayEquals(new Object[] { 18, "%Li%" }, info.getParaValues());

		info = QueryFactory.getHQLInfo("select u from User u where (u.code = :code)", new Object[] { null });
		assertEquals("select u from User u where (1=1)", info.getHql());
		assertEquals(0, info.getParaValues().length);

		// Array values go by position. The null age drops "u.age > :age", and since that condition
		// has no parentheses of its own, it becomes a bare 1=1.
		info = QueryFactory.getHQLInfo(HQL, new Object[] { null, "Li", "A1" });
		assertEquals("from User u where 1=1 and (u.name like ?) and (u.code = ?) order by u.id", info.getHql());
		assertArrayEquals(new Object[] { "%Li%", "A1" }, info.getParaValues());

		// A blank condition keeps only the parentheses that balance the statement.
		info = QueryFactory.getHQLInfo("from User u where upper(u.name) = upper(:name) and u.day = to_date(:d, 'yyyy-mm-dd') and u.age = :age",
				new Object[] { null, "", 3 });
		// Function-call parentheses go with their condition, and an empty string is blank like
		// null, so both conditions turn into a bare 1=1.
		assertEquals("from User u where 1=1 and 1=1 and u.age = ?", info.getHql());
		info = QueryFactory.getHQLInfo("from User u where ((u.code = :code) and u.age > :age) order by u.id desc", new Object[] { null, 3 });
		// Only the inner pair around the dropped condition remains, and the outer pair still
		// encloses the "and".
		assertEquals("from User u where ((1=1) and u.age > ?) order by u.id desc", info.getHql());
		// "LIKE" in upper case is matched too, giving "%Li%".
		assertArrayEquals(new Object[] { "%Li%" }, QueryFactory.getHQLInfo("from User u where u.name LIKE :name", new Object[] { "Li" }).getParaValues());
	}

	@Test
	public void likeTypesAndHibernateTypesPerParameter() throws Exception {
		Type[] types = { Hibernate.INTEGER, Hibernate.STRING, Hibernate.STRING };
		// Null like-types leave their values alone, while "right" puts "%" after the value only,
		// so "Li" becomes "Li%". The null age drops its condition and its INTEGER type, which
		// leaves two STRING types.
		HQLInfo<?> info = QueryFactory.getHQLInfo(HQL, new String[] { null, "right", null }, types,
				new UserQuery(null, "Li", "A1"));
		assertEquals("from User u where 1=1 and (u.name like ?) and (u.code = ?) order by u.id", info.getHql());
		assertArrayEquals(new Object[] { "Li%", "A1" }, info.getParaValues());
		assertEquals(Arrays.asList(Hibernate.STRING, Hibernate.STRING), Arrays.asList(info.getParaTypes()));
		assertEquals("from User u where u.age > ? and (u.name like ?) and (1=1) order by u.id",
				QueryFactory.getHQL(HQL, new String[] { "none", "none", "none" }, types, new UserQuery(3, "Li", null)));
		// A blank name drops its condition even though a like-type is set for it.
		info = QueryFactory.getHQLInfo(HQL, new String[] { null, "like", null }, new UserQuery(3, " ", "A1"));
		assertEquals("from User u where u.age > ? and (1=1) and (u.code = ?) order by u.id", info.getHql());
		assertArrayEquals(new Object[] { 3, "A1" }, info.getParaValues());
	}
}
