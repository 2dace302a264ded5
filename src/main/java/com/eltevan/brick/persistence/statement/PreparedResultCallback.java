/*
 * A Spring callback that executes a prepared statement and passes it to an optional processor,
 * which builds the returned value.
 */
package com.eltevan.brick.persistence.statement;

import com.eltevan.brick.persistence.IpreparedResultProcessor;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.PreparedStatementCallback;

public class PreparedResultCallback implements PreparedStatementCallback {
	private IpreparedResultProcessor resultProcessor;

	public PreparedResultCallback (IpreparedResultProcessor parser) {
		this.resultProcessor = parser;
	}

	@Override
	public Object doInPreparedStatement(PreparedStatement ps) {
		Object result = null;
		try {
			if (ps != null) {
				ps.execute();
				if (this.resultProcessor != null)
					result = this.resultProcessor.process(ps);
			}
		} catch (SQLException e) {
			throw new RuntimeException("doInPreparedStatement处理ResultSet出错: " + e.getMessage());
		}
		return result;
	}
}
