/*
 * Prepares a statement from fixed SQL on Spring's connection and lets an optional processor bind
 * its parameters, and Spring then hands the statement to a callback such as
 * PreparedResultCallback.
 */
package com.eltevan.brick.persistence.statement;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.persistence.IPreparedStatementProcessor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.support.JdbcUtils;

public class SqlPreparedStatementCreator implements PreparedStatementCreator {
	private String sql;
	private IPreparedStatementProcessor processor;

	public SqlPreparedStatementCreator (String sql, IPreparedStatementProcessor parser) {
		this.processor = parser;
		this.sql = sql;
	}

	@Override
	public PreparedStatement createPreparedStatement(Connection con) {
		Object result = null;
		try {
			PreparedStatement ps = con.prepareStatement(this.sql);
			try {
				if (this.processor != null) this.processor.process(ps);
			} catch (SQLException | RuntimeException e) {
				// Spring never gets a statement that failed here, so it is closed before the rethrow.
				JdbcUtils.closeStatement(ps);
				throw e;
			}
			return ps;
		} catch (SQLException e) {
			throw new AppException("创建PreparedStatement出错: " + e.getMessage());
		}
	}
}
