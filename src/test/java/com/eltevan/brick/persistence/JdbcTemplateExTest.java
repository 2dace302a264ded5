/*
 * Runs JdbcTemplateEx against an in-memory H2 database in Oracle mode. It covers queries described
 * by HQLInfo, mapped to beans or DynaBeans, along with counts and named-parameter updates that
 * include nulls. It also covers callable and prepared statements driven through callback
 * processors, database time and sequences. Both tests share one template and a table seeded once
 * with three people.
 */
package com.eltevan.brick.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.eltevan.brick.exception.AppException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;

public class JdbcTemplateExTest {

	/**
	 * Columns are matched to these properties by name: id, name and birthday.
	 */
	public static class Person {
		private Long id;
		private String name;
		private java.sql.Date birthday;

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public java.sql.Date getBirthday() {
			return birthday;
		}

		public void setBirthday(java.sql.Date birthday) {
			this.birthday = birthday;
		}
	}

	/** The body of the TWICE procedure in the test database. */
	public static int twice(int value) {
		return value * 2;
	}

	/**
	 * Shared by both tests in either order; the rename of Cid and the cleared birthday do not
	 * touch the row with id 2 that the other test reads.
	 */
	static JdbcTemplateEx jdbc;

	@BeforeClass
	public static void createDatabase() {
		jdbc = new JdbcTemplateEx(new SimpleDriverDataSource(new org.h2.Driver(),
				"jdbc:h2:mem:jdbcex;MODE=Oracle;DB_CLOSE_DELAY=-1"));
		jdbc.execute("create table person (id number(10) primary key, name varchar2(20), birthday date)");
		jdbc.execute("create sequence person_seq");
		// Binds the SQL name TWICE to the static method above, named by its full class name.
		jdbc.execute("create alias twice for \"" + JdbcTemplateExTest.class.getName() + ".twice\"");
		for (String name : new String[] { "Ann", "Bob", "Cid" }) {
			// The sequence gives ids 1, 2 and 3 to Ann, Bob and Cid, all with the same birthday.
			jdbc.update("insert into person values (person_seq.nextval, ?, date '2000-01-02')", name);
		}
	}

	@Test
	public void queriesCountsAndUpdatesThroughHqlInfo() {
		// Names sorting after "Ann" are Bob and Cid; the entity class makes each row a Person.
		HQLInfo<Person> byName = new HQLInfo<Person>("select id, name, birthday from person where name > :name order by id",
				new String[] { "name" }, new Object[] { "Ann" }, null, Person.class);
		List<Person> people = jdbc.query(byName);
		assertEquals("Bob", people.get(0).getName());
		assertEquals(java.sql.Date.valueOf("2000-01-02"), people.get(1).getBirthday());
		// The count uses the same query and parameters, giving 2.
		assertEquals(Integer.valueOf(2), jdbc.getCount(byName));

		// The Hibernate types bind the string as a DATE and 3L as a long; with no entity class,
		// rows come back as DynaBeans keyed by column name. Ids below 3 are Ann and Bob.
		List<DynaBean> rows = jdbc.query(new HQLInfo<DynaBean>("select name from person where birthday = ? and id < ?",
				new Object[] { "2000-01-02", 3L }, new Type[] { Hibernate.DATE, Hibernate.LONG }));
		assertEquals("Ann", rows.get(0).get("name"));
		assertEquals(2, rows.size());
		assertEquals(Integer.valueOf(3), jdbc.getCount("select * from person"));

		// The names are listed in a different order from their placeholders, so values are bound
		// by name, not position.
		assertEquals(1, jdbc.update(new HQLInfo<Object>("update person set name = :to where name = :from",
				new String[] { "from", "to" }, new Object[] { "Cid", "Cy" })));
		assertEquals(1, jdbc.queryForInt("select count(*) from person where name = 'Cy'"));
		// A null named value is written as SQL NULL.
		assertEquals(1, jdbc.update(new HQLInfo<Object>("update person set birthday = :day where name = :name",
				new String[] { "name", "day" }, new Object[] { "Cy", null })));
		assertEquals(1, jdbc.queryForInt("select count(*) from person where birthday is null"));
		try {
			// A placeholder with no matching name raises DataAccessException, whose message names
			// the parameter and the SQL.
			jdbc.query(new HQLInfo<Object>("select * from person where name = :missing", new String[] { "name" },
					new Object[] { "x" }));
			fail();
		} catch (com.eltevan.brick.exception.DataAccessException e) {
			assertEquals("SQL中存在为给定的参数missing : 'select * from person where name = :missing'", e.getMessage());
		}
	}

	@Test
	public void proceduresStatementsDatesAndSequences() {
		// The first placeholder is the INTEGER out parameter and the second is the input 21; the
		// result processor reads the out value, 42.
		Object doubled = jdbc.callProcedure("{? = call twice(?)}", new ICallableStatementProcessor() {
			public void process(CallableStatement cs) throws SQLException {
				cs.registerOutParameter(1, Types.INTEGER);
				cs.setInt(2, 21);
			}
		}, new ICallableResultProcessor() {
			public Object process(CallableStatement cs) throws SQLException {
				return cs.getInt(1);
			}
		});
		assertEquals(42, doubled);

		// The first callback binds id 2, then the statement runs and the second callback reads its
		// result set, giving Bob.
		Object name = jdbc.executePreparedStatement("select name from person where id = ?", new IPreparedStatementProcessor() {
			public void process(PreparedStatement ps) throws SQLException {
				ps.setLong(1, 2);
			}
		}, new IpreparedResultProcessor() {
			public Object process(PreparedStatement ps) throws SQLException {
				ResultSet rs = ps.getResultSet();
				rs.next();
				return rs.getString(1);
			}
		});
		assertEquals("Bob", name);
		try {
			// A failing statement is wrapped in AppException with a general message.
			jdbc.executePreparedStatement("select nothing from nowhere");
			fail();
		} catch (AppException e) {
			assertEquals("执行预编译的sql语句失败！", e.getMessage());
		}

		assertNotNull(jdbc.getDBDate());
		assertNotNull(jdbc.getDBTimestamp());
		// Each sequence read advances it, so the next read gives next + 1 as a string.
		long next = jdbc.getSequence("person_seq");
		assertEquals(String.valueOf(next + 1), jdbc.getSequenceAsString("person_seq"));
	}
}
