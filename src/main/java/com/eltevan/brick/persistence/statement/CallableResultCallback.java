/*
 * A Spring callback that executes a callable statement and lets an optional processor turn it, for
 * example its out parameters, into the result.
 */
package com.eltevan.brick.persistence.statement;

import com.eltevan.brick.persistence.ICallableResultProcessor;

import java.sql.CallableStatement;
import java.sql.SQLException;

import org.springframework.jdbc.core.CallableStatementCallback;

public class CallableResultCallback implements CallableStatementCallback<Object> {
	private ICallableResultProcessor resultProcessor;

	public CallableResultCallback() {
	}

	public CallableResultCallback (ICallableResultProcessor parser) {
		this.resultProcessor = parser;
	}

	@Override
	public Object doInCallableStatement(CallableStatement cs) {
		Object result = null;
		try {
			if (cs != null) {
				cs.execute();
				if (this.resultProcessor != null)
					result = this.resultProcessor.process(cs);
			}
		} catch (SQLException e) {
			throw new RuntimeException("doInCallableStatement处理ResultSet出错: " + e.getMessage());
		}
		return result;
	}
}
