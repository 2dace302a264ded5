/*
 * A TransactionTemplate that also builds two derived templates, one with REQUIRES_NEW propagation
 * and one read-only, for executeWithinNewTrans and executeReadonly. These are created in
 * afterPropertiesSet from this template's own definition, so that method must run (as Spring does
 * for an InitializingBean) before either is used. An extra execute overload applies a per-call
 * definition with the same transaction manager.
 */
package com.eltevan.brick.persistence;

import com.eltevan.commons.IPublished;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionOperations;
import org.springframework.transaction.support.TransactionTemplate;

public class TransactionTemplateEx extends TransactionTemplate implements IPublished, TransactionOperations, InitializingBean {
	private static final long serialVersionUID = 1L;
	private TransactionTemplate newTrans;
	private TransactionTemplate readonlyTrans;

	public TransactionTemplateEx() { }
	public TransactionTemplateEx(PlatformTransactionManager transactionManager, TransactionDefinition transactionDefinition) {
		super(transactionManager, transactionDefinition);
	}
	public TransactionTemplateEx(PlatformTransactionManager transactionManager) {
		super(transactionManager);
	}

	public Object executeWithinNewTrans(TransactionCallback<?> action) {
		return newTrans.execute(action);
	}
	
	public Object executeReadonly(TransactionCallback<?> action) {
		return readonlyTrans.execute(action);
	}

	public Object execute(TransactionDefinition transactionDefinition,
			TransactionCallback<?> action) {
		// A fresh template is built for each call, so the given definition replaces this
		// template's settings entirely and only the manager is shared.
		return (new TransactionTemplate(getTransactionManager(), transactionDefinition)).execute(action);
	}

    @Override
    public void afterPropertiesSet() {
		super.afterPropertiesSet(); //先调用父类的方法，以执行父类对事务管理器是否为空的校验
		PlatformTransactionManager ptm = getTransactionManager();
		// Passing this as the definition copies its current settings, such as isolation and
		// timeout, into the new template, and only propagation or read-only is then overridden.
		// Settings changed on this template afterwards are not copied again.
		newTrans = new TransactionTemplate(ptm, this);
		newTrans.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
		readonlyTrans = new TransactionTemplate(ptm, this);
		readonlyTrans.setReadOnly(true);
    }
}
