/*
 * Prepares a callable statement from fixed SQL on the connection Spring supplies, then lets an
 * optional processor bind its parameters before Spring runs it through a callback such as
 * CallableResultCallback.
 */
package com.eltevan.brick.persistence.statement;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.persistence.ICallableStatementProcessor;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.springframework.jdbc.core.CallableStatementCreator;
import org.springframework.jdbc.support.JdbcUtils;

public class SqlCallableStatementCreator implements CallableStatementCreator {
	private String sql;
	private ICallableStatementProcessor processor;

	public SqlCallableStatementCreator(String sql) {
		this.sql = sql;
	}

	public SqlCallableStatementCreator(String sql, ICallableStatementProcessor inParser) {
		this.processor = inParser;
		this.sql = sql;
	}

	@Override
	public CallableStatement createCallableStatement(Connection con) {
		Object result = null;
		try {
			CallableStatement cs = con.prepareCall(this.sql);
			try {
				if (this.processor != null) this.processor.process(cs);
			} catch (SQLException | RuntimeException e) {
				// Spring never gets a statement that failed here, so it is closed before the rethrow.
				JdbcUtils.closeStatement(cs);
				// A rethrown SQLException is caught by the outer handler below, while a
				// RuntimeException leaves the method.
				throw e;
			}
			return cs;
		} catch (SQLException e) {
			throw new AppException("创建CallableStatement出错: " + e.getMessage());
		}
	}
}
