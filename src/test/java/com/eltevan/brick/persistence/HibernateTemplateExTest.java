/*
 * Runs HibernateTemplateEx against an in-memory H2 database in Oracle mode with one annotated
 * entity, checking saves, page queries and counts, bulk updates, proxies and SQL queries. The
 * named-parameter queries drop conditions whose values are null, and the counts are derived from
 * ordinary queries.
 */
package com.eltevan.brick.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.eltevan.brick.exception.DataAccessException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.Hibernate;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.type.Type;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;
import org.springframework.orm.hibernate3.annotation.AnnotationSessionFactoryBean;

public class HibernateTemplateExTest {

	/**
	 * Mapped onto the hand-made member table; HQL refers to it by its nested class name,
	 * HibernateTemplateExTest$Member.
	 */
	@Entity
	@Table(name = "member")
	public static class Member {
		@Id
		private Long id;
		private String name;
		private Integer age;

		/**
		 * Hibernate needs a public no-argument constructor to create instances when it loads rows.
		 */
		public Member() {
		}

		Member(long id, String name, int age) {
			this.id = id;
			this.name = name;
			this.age = age;
		}

		public Long getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Integer getAge() {
			return age;
		}
	}

	@Test
	public void queriesPagesCountsAndWritesEntities() throws Exception {
		SimpleDriverDataSource dataSource = new SimpleDriverDataSource(new org.h2.Driver(),
				"jdbc:h2:mem:hibernate;MODE=Oracle;DB_CLOSE_DELAY=-1");
		new JdbcTemplate(dataSource).execute("create table member (id number(19) primary key, name varchar2(20), age number(10))");
		new JdbcTemplate(dataSource).execute("create sequence member_seq start with 100");
		AnnotationSessionFactoryBean factory = new AnnotationSessionFactoryBean();
		factory.setDataSource(dataSource);
		factory.setAnnotatedClasses(new Class[] { Member.class });
		Properties properties = new Properties();
		properties.setProperty("hibernate.dialect", "org.hibernate.dialect.Oracle10gDialect");
		factory.setHibernateProperties(properties);
		// Builds the session factory, which getObject then returns.
		factory.afterPropertiesSet();
		HibernateTemplateEx template = new HibernateTemplateEx(factory.getObject());

		// Four members with ages 30, 40, 50 and 60, saved from an array and then from a list.
		template.saveAll(new Object[] { new Member(1, "Ann", 30), new Member(2, "Bob", 40), new Member(3, "Cid", 50) });
		template.saveAll(Arrays.asList(new Member(4, "Dan", 60)));

		Map<String, Object> condition = new HashMap<String, Object>();
		condition.put("name", "n");
		// The null age drops the whole "m.age > :age" clause, and "n" matches only Ann and Dan, so
		// the query finds two.
		condition.put("age", null);
		String hql = "from HibernateTemplateExTest$Member m where (m.name like :name) and m.age > :age order by m.id";
		// Starting at 1 with size 1 returns the second match, Dan.
		List<?> page = template.pageQuery(hql, condition, 1, 1);
		assertEquals("Dan", ((Member) page.get(0)).getName());
		assertEquals(2, template.query(hql, condition).size());
		// When no paging arguments are passed, start and limit are read from the condition map as
		// strings, so this returns the first match, Ann.
		condition.put("start", "0");
		condition.put("limit", "1");
		assertEquals("Ann", ((Member) template.pageQuery(hql, condition).get(0)).getName());

		String byAge = "from HibernateTemplateExTest$Member m where m.age >= ? order by m.age desc";
		// Ages 40, 50 and 60 give 3. The count is the same with another alias and an upper-case
		// ORDER BY.
		assertEquals(3, template.getCount(byAge, new Object[] { 40 }));
		assertEquals(3, template.getCount("from HibernateTemplateExTest$Member recorder where recorder.age >= ? ORDER BY recorder.age",
				new Object[] { 40 }));
		// Sorted by age descending as Dan, Cid, Bob: offset 1 gives Cid and offset 2 gives Bob, so
		// the arguments are a start offset and a size.
		assertEquals("Cid", ((Member) template.findPiece(byAge, new Object[] { 40 }, 1, 1).get(0)).getName());
		assertEquals("Bob", ((Member) template.findPiece(byAge, new Object[] { 40 }, new Type[] { Hibernate.INTEGER }, 2, 5).get(0)).getName());
		assertEquals(1, template.find(new HQLInfo<Member>("from HibernateTemplateExTest$Member m where m.name = :n",
				new String[] { "n" }, new Object[] { "Bob" })).size());
		assertEquals(4, template.getCount("from HibernateTemplateExTest$Member"));
		// The count still works when a select alias contains the word "from".
		assertEquals(4, template.getCount("select m.name as fromName from HibernateTemplateExTest$Member m"));

		// Ann (30) and Bob (40) are under 45, so two rows are set to 45.
		assertEquals(2, template.bulkUpdate("update HibernateTemplateExTest$Member set age = :a where age < :b",
				new String[] { "a", "b" }, new Object[] { 45, 45 }));
		assertEquals(1, template.executeUpdate(new HQLInfo<Object>("delete from HibernateTemplateExTest$Member where name = ?",
				new Object[] { "Dan" }, null)));
		// Ann and Bob are now 45 and Cid is 50, so two rows match.
		assertEquals(2, template.getCount("from HibernateTemplateExTest$Member where age = 45"));
		// The grouped ages are 45 and 50, so the count is 2: it counts the grouped rows, not the
		// members.
		assertEquals(2, template.getCount("select m.age from HibernateTemplateExTest$Member m where m.age > ? group by m.age order by m.age",
				new Object[] { 0 }));

		// Proxies that load on first access, inside a session.
		List<Member> loaded = template.loadObjs(Member.class, Arrays.asList(1L, 3L));
		// Proxies come back in the order of the ids asked for, so the second one has id 3.
		assertEquals(3L, ((HibernateProxy) loaded.get(1)).getHibernateLazyInitializer().getIdentifier());
		Member ann = template.get(Member.class, 1L);
		ann.setName("Anna");
		// Saves the new member and updates the changed Ann in one call.
		template.saveAndUpdateObjs(new Object[] { new Member(5, "Eve", 20) }, new Object[] { ann });
		assertEquals("Anna", template.get(Member.class, 1L).getName());
		try {
			// A null entity is refused with DataAccessException before anything is written.
			template.saveAndUpdateObjs(new Object[] { null }, null);
			fail();
		} catch (DataAccessException e) {
			assertEquals("保存失败，持久化对象为空！", e.getMessage());
		}
		template.deleteAll(new Object[] { template.get(Member.class, 5L) });

		// {m.*} with alias "m" lets Hibernate map the member columns onto the entity.
		List<Member> sqlRows = template.sqlQuery("select {m.*} from member m order by m.id", "m", Member.class);
		assertEquals("Anna", sqlRows.get(0).getName());
		// With an entity class set, rows map to Member; only Cid is above 45.
		HQLInfo<Member> sql = new HQLInfo<Member>("select * from member where age > ?", null, new Object[] { 45 }, null,
				Member.class);
		assertEquals("Cid", ((Member) template.executeSQLQuery(sql).get(0)).getName());
		// Without a class, raw rows come back: Ann, Bob and Cid remain after the deletes.
		assertEquals(3, template.executeSQLQuery("select id from member").size());
		// The sequence starts at 100, so the first value drawn is 100.
		assertEquals(Long.valueOf(100), template.getSequence("member_seq"));
	}
}
