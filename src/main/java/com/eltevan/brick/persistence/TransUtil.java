/*
 * Runs an ICommand inside a non-distributed transaction using one shared TransactionTemplateEx.
 * Every overload builds a transaction definition and funnels into trans(definition, cmd), which
 * returns the command's result.
 */
package com.eltevan.brick.persistence;

import com.eltevan.brick.AppContext;
import com.eltevan.brick.ICommand;
import com.eltevan.commons.IPublished;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;

/**
 * 使用/执行非分布式的事务。
 */
@Deprecated
public class TransUtil implements IPublished {
	/**
	 * This is set when the class is first loaded, so AppContext must already hold the template by
	 * then.
	 */
	static TransactionTemplateEx trans = AppContext.getTransactionTemplate();

	public static <T> T trans(TransactionDefinition definition, final ICommand<T> cmd) {
			return (T) trans.execute(definition, new TransactionCallback<T>() {
				@Override
				public T doInTransaction(TransactionStatus ts) {
					return cmd.execute();
				}
		});
	}

	public static <T> T trans(final ICommand<T> cmd) {
		return trans(new DefaultTransactionDefinition(), cmd);
	}

	public static <T> T trans(final ICommand<T> cmd, boolean readonly) {
		DefaultTransactionDefinition td = new DefaultTransactionDefinition();
		td.setReadOnly(readonly);
		return trans(td, cmd);
	}

	/**
	 * REQUIRES_NEW suspends any caller transaction, so this work commits or rolls back on its own.
	 */
	public static <T> T autonomousTrans(final ICommand<T> cmd) {
		return trans(new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_REQUIRES_NEW), cmd);
	}
}
