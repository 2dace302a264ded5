/*
 * Static helpers that call procedures and a function of the glog database package through the
 * shared JdbcTemplateEx, passing the operation serial number, user id or table name where needed.
 * rollableBiz ties them together: opBegin runs first, then the caller's command, then opFinish,
 * which flushes Hibernate before its own procedure call.
 */
package com.eltevan.brick.dbrol;

import com.eltevan.brick.AppContext;
import com.eltevan.brick.ICommand;
import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.persistence.HibernateTemplateEx;
import com.eltevan.brick.persistence.ICallableStatementProcessor;
import com.eltevan.brick.persistence.JdbcTemplateEx;
import com.eltevan.commons.IPublished;

import java.sql.CallableStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DbRollUtil implements IPublished {
	private static final Logger logger = Logger.getLogger(DbRollUtil.class);
	/**
	 * Both templates are read from AppContext once, when this class is first initialized, and
	 * every method reuses them.
	 */
	private static HibernateTemplateEx hibernateTemplate = AppContext.getHibernateTemplate();
	private static JdbcTemplateEx jdbcTemplate = AppContext.getJdbcTemplate();
	
	public static void opBegin() {
		jdbcTemplate.callProcedure("{call glog.cutab}", null);
	}
	
	public static void opRoll(final long opseno, final String userId) {
		jdbcTemplate.callProcedure("{call glog.dbrol(?,?)}", new ICallableStatementProcessor() {
			public void process(CallableStatement stmt) throws SQLException {
		    	logger.info("\n存储过程参数：opseno=" + opseno + "，userid=" + userId);
				stmt.setLong(1, opseno);
		        stmt.setString(2, userId);
		    }
		});
	}
	
	public static void opFinish() {
		// Flushing first sends pending Hibernate changes to the database, so glog.dutab runs after
		// them.
		hibernateTemplate.flush();
		jdbcTemplate.callProcedure("{call glog.dutab}", null);
	}

	public static long getOpseno() {
		try {
			// Any Exception from the query is rethrown as an AppException wrapping the cause.
			return jdbcTemplate.queryForLong("select glog.getopseno from dual");
		} catch (Exception e) {
			throw new AppException("获取当前业务流水号时出错！", e);
		}
	}
	
	public static void cTabTrigger(final String tabName) {
		jdbcTemplate.callProcedure("{call ylfwzb.glog.ctsql(?)}", new ICallableStatementProcessor() {
			public void process(CallableStatement stmt) throws SQLException {
		    	logger.info("\n存储过程参数："+ tabName);
		        stmt.setString(1, tabName);
		    }
		});
	}
	
	public static Object rollableBiz(ICommand cmd) {
		opBegin();
		// If execute throws, the exception leaves this method and opFinish is not reached.
		Object ret = cmd.execute();
		logger.info("回退业务执行" + ret);
		opFinish();
		return ret;
	}

}
