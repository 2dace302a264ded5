/*
 * Checks that TransactionTemplateEx commits work that completes and rolls back work whose callback
 * throws, against an in-memory H2 database. The template and the JdbcTemplateEx share one data
 * source, so the read-only query at the end sees what the earlier transactions left behind.
 */
package com.eltevan.brick.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

public class TransactionTemplateExTest {

	@Test
	public void commitsOnSuccessAndRollsBackWhenTheCallbackThrows() {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// so the table outlives each transaction's own connection.
		final JdbcTemplateEx jdbc = new JdbcTemplateEx(new SimpleDriverDataSource(new org.h2.Driver(),
				"jdbc:h2:mem:trans;MODE=Oracle;DB_CLOSE_DELAY=-1"));
		jdbc.execute("create table account (id int primary key, amount int)");
		TransactionTemplateEx trans = new TransactionTemplateEx(new DataSourceTransactionManager(jdbc.getDataSource()));
		// No Spring container runs here, so the initialising call is made by hand before the first
		// execute.
		trans.afterPropertiesSet();

		trans.execute(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				return jdbc.update("insert into account values (1, 100)");
			}
		});
		try {
			// The update runs in its own new transaction, and the exception thrown after it must
			// undo that transaction.
			trans.executeWithinNewTrans(new TransactionCallback<Object>() {
				public Object doInTransaction(TransactionStatus status) {
					jdbc.update("update account set amount = 0");
					throw new IllegalStateException("fails after the update");
				}
			});
			fail();
		} catch (IllegalStateException e) {
			// the update is rolled back
		}
		Object amount = trans.executeReadonly(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				return jdbc.queryForInt("select amount from account where id = 1");
			}
		});
		// 100 shows that the insert was committed and the update to 0 was rolled back.
		assertEquals(100, amount);
	}
}
