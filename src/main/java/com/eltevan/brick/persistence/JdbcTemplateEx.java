/*
 * Extends Spring's JdbcTemplate with helpers for running stored procedures and prepared
 * statements, for HQLInfo and SQL queries that map rows to beans, and for row counts, the database
 * date and sequence values. Procedure and statement calls pair a statement creator, which binds
 * parameters through an optional processor, with a callback that executes the statement and hands
 * it to an optional result processor. Bean queries use BeanPropertyRowMapper when a class is given
 * and BasicDynaBeanResultSetExtractor otherwise. getCount wraps a query with wrapForCount and
 * reads the count back from the "rowcount" alias.
 */
package com.eltevan.brick.persistence;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.exception.DataAccessException;
import com.eltevan.brick.persistence.statement.CallableResultCallback;
import com.eltevan.brick.persistence.statement.PreparedResultCallback;
import com.eltevan.brick.persistence.statement.SqlCallableStatementCreator;
import com.eltevan.brick.persistence.statement.SqlPreparedStatementCreator;
import com.eltevan.commons.IPublished;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.log4j.Logger;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.PreparedStatementCreator;

public class JdbcTemplateEx extends JdbcTemplate implements IPublished {
	private static final Logger logger = Logger.getLogger(JdbcTemplateEx.class);

	public JdbcTemplateEx() {
	}
	public JdbcTemplateEx(DataSource dataSource) {
		super(dataSource);
	}
	public JdbcTemplateEx(DataSource dataSource, boolean lazyInit) {
		super(dataSource, lazyInit);
	}

	public Object callProcedure(String callStr) {
		return callProcedure(callStr, null);
	}
	public Object callProcedure(String callStr, ICallableStatementProcessor inParser) {
		return callProcedure(callStr, inParser, null);
	}
	/**
	 * SqlCallableStatementCreator binds inputs through inParser, and CallableResultCallback
	 * executes the call and returns whatever outParser builds, so a null outParser gives null. Any
	 * exception, including Spring's unchecked ones, becomes an AppException with the cause kept.
	 */
	public Object callProcedure(String callStr, ICallableStatementProcessor inParser, ICallableResultProcessor outParser) {
		logger.info("\n准备执行存储过程：" + callStr);
		Object result = null;
		try {
			result = super.execute(new SqlCallableStatementCreator(callStr, inParser), new CallableResultCallback(outParser));
		} catch (Exception e) {
			throw new AppException("存储过程执行失败！", e);
		}
		return result;
	}

	public Object executePreparedStatement(String sqlSt) {
		return executePreparedStatement(sqlSt, null);
	}
	public Object executePreparedStatement(String sqlSt, IPreparedStatementProcessor parser) {
		return executePreparedStatement(sqlSt, parser, null);
	}
	/**
	 * Works like callProcedure but with a PreparedStatement, so the result is null unless
	 * outParser is given and returns something.
	 */
	public Object executePreparedStatement(String sqlSt, IPreparedStatementProcessor inParser, IpreparedResultProcessor outParser) {
		logger.info("\n准备执行预编译的sql语句：" + sqlSt);
		Object result = null;
		try {
			result = super.execute(new SqlPreparedStatementCreator(sqlSt, inParser), new PreparedResultCallback(outParser));
		} catch (Exception e) {
			throw new AppException("执行预编译的sql语句失败！", e);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public<T> List<T> query (HQLInfo<T> hqlInfo) throws DataAccessException {
		// The entity class comes from hqlInfo, and a null class falls through to the DynaBean path
		// below.
		return query(hqlInfo, hqlInfo.getEntityClass());
	}

	@SuppressWarnings("unchecked")
	public<T> List<T> query (HQLInfo<?> hqlInfo, Class<T> bean) throws DataAccessException {
		// With a null bean each row comes back through BasicDynaBeanResultSetExtractor under an
		// unchecked cast, and getCount relies on this; otherwise columns are matched to bean
		// properties by name.
		PreparedStatementCreator psc = new HQLInfoPreparedStatementCreator(hqlInfo);
		if (bean == null) {
			return (List<T>) query(psc, new BasicDynaBeanResultSetExtractor());
		}
		else
			return query(psc, new BeanPropertyRowMapper<T>(bean));
	}

	@SuppressWarnings("unchecked")
	public<T> List<T> query (String sql, Object[] args) throws DataAccessException {
		return (List<T>) super.query(sql, args, new BasicDynaBeanResultSetExtractor());
	}

	public<T> List<T> query (String sql, Object[] args, Class<T> bean) throws DataAccessException {
		return super.query(sql, args, new BeanPropertyRowMapper<T>(bean));
	}

	public int update (HQLInfo<?> hqlInfo) throws DataAccessException {
		// executeUpdate returns the number of affected rows, which is boxed by the callback and
		// unboxed by the cast.
		return (Integer) execute(new HQLInfoPreparedStatementCreator(hqlInfo),
				new PreparedStatementCallback<Object>() {
			public Object doInPreparedStatement(PreparedStatement ps) throws SQLException, org.springframework.dao.DataAccessException {
				return ps.executeUpdate();
			}
		});
	}

	/**
	 * No clone is needed here because the statement is a plain string.
	 */
	public Integer getCount(String hqlStr) throws DataAccessException {
		return queryForInt(wrapForCount(hqlStr));
	}

	public Integer getCount(HQLInfo<?> hqlInfo) {
		int result = 0;
		try {
			// Counts on a clone so the caller's HQLInfo keeps its own statement for the page
			// query. The count row is read as a DynaBean, whatever the entity class.
			HQLInfo<?> hqlToCount = hqlInfo.clone();
			hqlToCount.setHql(wrapForCount(hqlToCount.getHql()));
			Collection<Object> counts = query(hqlToCount, null);
			// Reads the "rowcount" alias set by wrapForCount as a Number (Oracle gives a
			// BigDecimal); an empty result or any other failure becomes DataAccessException.
			if (counts != null)
				result = ((Number)PropertyUtils.getSimpleProperty(counts.iterator().next(), "rowcount")).intValue();
		} catch (Exception e) {
			throw new DataAccessException("数据库访问错误：获取分页查询总记录数时出错！", e);
		}
		return result;
	}

	/**
	 * The SQL is embedded verbatim, so it must be a single select: "select id from t" becomes
	 * "select count(*) rowcount from (select * from (select id from t))".
	 */
	private String wrapForCount(String sql) {
		StringBuilder sb = new StringBuilder();
		sb.append("select count(*) rowcount from (select * from (")
		.append(sql)
		.append("))");
		return sb.toString();
	}

	public Date getDBDate() {
		// The date comes from the database clock, not the JVM clock.
		return queryForObject("select sysdate from dual", Date.class);
	}

	@SuppressWarnings("deprecation")
	public Timestamp getDBTimestamp() {
		return queryForObject("select sysdate from dual", Timestamp.class);
	}

	@SuppressWarnings("unchecked")
	public<T> T getSequence(String seqName, Class<T> resultType) {
		if (seqName == null)
			throw new DataAccessException("sequence的名字不能为空！");
		return queryForObject("select " + seqName + ".nextval from dual", resultType);
	}
	public String getSequenceAsString(String seqName) {
		return getSequence(seqName, String.class);
	}
	public Long getSequence(String seqName) {
		return getSequence(seqName, Long.class);
	}
}
