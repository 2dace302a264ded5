/*
 * Runs one SQL query, held in an HQLInfo, through the application's JdbcTemplateEx in three ways:
 * a page of rows inside an Oracle rownum window, every row, or a row count. fetchData, fetchSum
 * and getSortedQuery each work on a clone of the HQLInfo and rewrite its SQL text, so the held
 * query keeps its own text. getSortedQuery returns a new instance whose originalQuery points back
 * at the query it came from. Equality and hash depend only on the HQLInfo, and ExtPageView uses
 * that hash as the session key for a query.
 */
package com.eltevan.brick.pagequery.impl;

import com.eltevan.brick.AppContext;
import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.exception.DataAccessException;
import com.eltevan.brick.pagequery.DataProcessor;
import com.eltevan.brick.pagequery.PageQuery;
import com.eltevan.brick.pagequery.SortedPageQuery;
import com.eltevan.brick.pagequery.internal.PageQueryBase;
import com.eltevan.brick.persistence.HQLInfo;
import com.eltevan.brick.persistence.HQLInfoPreparedStatementCreator;
import com.eltevan.brick.persistence.JdbcTemplateEx;
import com.eltevan.brick.util.BeanHelper;
import com.eltevan.brick.util.StringHelper;
import com.eltevan.brick.util.internal.SQLUtils;
import com.eltevan.commons.IPublished;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.ResultSetDynaClass;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * 基于SQL的分页查询实现
 */
public class SQLPageQuery extends PageQueryBase implements SortedPageQuery, IPublished {

	private static final long serialVersionUID = 1L;

	/**
	 * The SQL text and what goes with it to JdbcTemplateEx; equals and hashCode compare only this
	 * field.
	 */
	private HQLInfo hqlinfo;
	/**
	 * Is this instance for a query built by the constructor; for a sorted copy it is the query
	 * getSortedQuery was called on, so sorting a sorted query links back one step, not to the
	 * first query.
	 */
	private PageQuery originalQuery;
	/**
	 * Looked for in lower-cased SQL, so UNION in any case counts.
	 */
	private static final String UNION_KEYWORD = "union";
	/**
	 * Looked for in the SQL text as it stands, so only this lower-case spelling counts.
	 */
	private static final String ORDER_BY_KEYWORD = "order by";
	

	public SQLPageQuery(HQLInfo anSql) {
		super();
		this.hqlinfo = anSql;
		this.originalQuery = this;
	}


	/**
	 * Looked up from AppContext on every call rather than kept in a field.
	 */
	private JdbcTemplateEx getJdbcTemplate() {
		return AppContext.getJdbcTemplate();
	}

	/**
	 * Returns the raw row list when processor is null, even if it is empty. Otherwise it keeps the
	 * non-null results of processor.process and returns null instead of an empty list. Any
	 * failure, including the clone, surfaces as DataAccessException.
	 */
	public Collection fetchData(int start, int limit, DataProcessor processor) {
		try {
			// The clone takes the paging wrapper, so the held SQL stays unwrapped for later counts
			// and sorts.
			HQLInfo sql = hqlinfo.clone();
			String exeSQL = wrapWithPaging(sql.getHql(), start	, limit);
			sql.setHql(exeSQL);
			List list = getJdbcTemplate().query(sql);
			if (processor == null) {
				return list;
			} else {
				List finalList = new ArrayList();
				for (Object obj : list) {
					Object resultObj = processor.process(obj);
					if (resultObj != null) {
						finalList.add(resultObj);
					}
				}
				if (finalList.size() == 0) {
					return null;
				} else {
					return finalList;
				}
			}
		} catch (Exception e) {
			throw new DataAccessException("数据库访问错误：分页查询时出错！", e);
		} 
	}


	/**
	 * With a processor, each row is copied into a bean before being processed: a new entity
	 * instance when the HQLInfo names an entity class, otherwise a BasicDynaBean built from the
	 * result set's own columns. Null results are dropped, and an empty outcome returns null.
	 */
	public Collection fetchAllData(final DataProcessor processor) {
		try {
			
			if (processor == null) {
				return getJdbcTemplate().query(hqlinfo);
			} else {
				List finalList = (List) getJdbcTemplate().query(new HQLInfoPreparedStatementCreator(hqlinfo), new ResultSetExtractor() {

					@Override
					public Object extractData(ResultSet rs) throws SQLException, org.springframework.dao.DataAccessException {
						try {
							ArrayList finalList = new ArrayList();
							ResultSetDynaClass rsdc = new ResultSetDynaClass(rs);
							// Built once from the result set's column metadata and reused to
							// create one bean per row.
							BasicDynaClass dynaClass = new BasicDynaClass(
									"BasicDynaBean", BasicDynaBean.class,
									rsdc.getDynaProperties());
							for (Iterator iterator = rsdc.iterator(); iterator
									.hasNext();) {
								DynaBean dynaBean = (DynaBean) iterator.next();
								Object fillBean = null;
								if (hqlinfo.getEntityClass() == null) {
									fillBean = dynaClass.newInstance();
								} else {
									// Class.newInstance needs an accessible no-argument
									// constructor on the entity class.
									fillBean = hqlinfo.getEntityClass().newInstance();
								}
								BeanHelper.copyProperties(dynaBean, fillBean);
								Object resultObj = processor
										.process(fillBean);
								if (resultObj != null) {
									finalList.add(resultObj);
								}
							}
							return finalList;
						} catch (Exception e) {
							throw new DataAccessException(e);
						}
					}
				});
				if (finalList == null || finalList.size()==0) {
					return null;
				} else{
					return finalList;
				}
			}

		} catch (Exception e) {
			throw new DataAccessException("数据库访问错误：查询所有数据时出错！", e);
		}
	}

	/**
	 * Counts over the unpaged SQL, so the total covers every page.
	 */
	public int getDataAmount() {
		int dataAmount = 0;
		try {
	
			dataAmount = getJdbcTemplate().getCount(hqlinfo);
		} catch (Exception e) {
			throw new DataAccessException("数据库访问错误：获取分页查询总记录数时出错！", e);
		}
		return dataAmount;
	}

	/**
	 * 在SQL语句外层包装上Oracle(rownum)分页逻辑
	 * 
	 * @return 封装过的SQL
	 */
	private String wrapWithPaging(String sql, int start, int limit) {
		// A -1 in either argument turns paging off. Example: start 20, limit 10 gives end 30; the
		// inner query keeps rownum up to 30 and the outer one keeps r above 20, which are rows 21
		// to 30. Rows carry the extra column r.
		if (-1 == start || limit == -1) // 不进行分页处理
			return sql;
		int end = start + limit;
		StringBuffer finalSQL = new StringBuffer(
				"SELECT * FROM ( SELECT A.*, rownum r FROM (");
		finalSQL.append(sql);
		finalSQL.append(" ) A ");
		finalSQL.append("WHERE rownum < =").append(end).append(") B ");
		finalSQL.append("WHERE r >").append(start);
		return finalSQL.toString();
	}

	/**
	 * Returns the held object itself, not a copy.
	 */
	public HQLInfo getHQLInfo() {
		return this.hqlinfo;
	}


	/**
	 * Keeps the text from the first "from " onward and puts a sum per field in front of it.
	 * Example: fields {amt, qty} with "select x from t where y=?" give " SELECT sum(amt),sum(qty)
	 * from t where y=?", with array2String placing "),sum(" between the names.
	 */
	public double[] fetchSum(String[] fieldNames) {
		String originalSQL = hqlinfo.getHql();
		// The match is "from" followed by a space in the lower-cased text. If none is found, i is
		// -1 and substring throws StringIndexOutOfBoundsException outside the try blocks.
		int i = originalSQL.toLowerCase().indexOf("from ");
		StringBuffer newSQL = new StringBuffer("");
		List ret = null;
		double[] result;
		newSQL.append(" SELECT sum(").append(StringHelper.array2String(fieldNames,"),sum(")).append(") ").append(originalSQL.substring(i));
		HQLInfo sumInfo;
		try {
			sumInfo = hqlinfo.clone();
		} catch (CloneNotSupportedException e) {
			throw new AppException("无法复制HQLInof对象", e);
		}
		// The sum runs with the query's own parameters; each row is a Map of the sum columns in
		// select order.
		sumInfo.setHql(newSQL.toString());
		ret = this.getJdbcTemplate().query(new HQLInfoPreparedStatementCreator(sumInfo), new ColumnMapRowMapper());
		result = new double[fieldNames.length];
		try {
			// No row gives all zeros instead of an error, and so does a null sum.
			if (ret == null || ret.size() != 1) {
				return result;
			}
			// A non-numeric column raises ClassCastException, which becomes AppException.
			Object[] subSum = ((Map) ret.get(0)).values().toArray();
			for (int j = 0; j < subSum.length; j++) {
				result[j] = subSum[j] == null ? 0 : ((Number) subSum[j]).doubleValue();
			}
			return result;
		} catch (ClassCastException e) {
			// The ClassCastException is not passed on as the cause.
			throw new AppException("要统计的列并非数值类型!");
		}
	}

	/**
	 * A null sortFieldName returns a copy whose SQL is only what SQLUtils.dealOrderBy made of it.
	 * A null direction becomes "". Example: "select * from t" sorted by "t.name", "DESC" gives
	 * "select * from t order by t.name DESC".
	 */
	public SortedPageQuery getSortedQuery(String sortFieldName, String direction) {
		String originalSQL = this.hqlinfo.getHql();
		if (direction == null)
			direction = "";
		String newSQL = SQLUtils.dealOrderBy(originalSQL);
		if (sortFieldName != null) {
			// 排序字段和方向直接拼入SQL,只允许标识符和asc/desc
			if (!sortFieldName.matches("[\\p{L}_][\\p{L}\\p{N}_$#.]*")
					|| !direction.matches("(?i)\\s*(asc|desc)?\\s*")) {
				throw new AppException("排序参数不合法!");
			}
			if (-1 != newSQL.toLowerCase().indexOf(UNION_KEYWORD)) {//如果是union查询,去掉排序字段的表别名前缀
				// Only the second dot-separated part is kept: "x.a" becomes "a" and "a.b.c"
				// becomes "b", since the union's columns are named by the combined result.
				String[]  subOrder = sortFieldName.split("[.]");
				if(subOrder.length>1)
					sortFieldName = subOrder[1]; 
			}
			
			if (newSQL.indexOf(ORDER_BY_KEYWORD) > -1) {
				// Everything from the last "order by" to the end is replaced, so only the final
				// clause changes.
				newSQL = new StringBuffer(newSQL.substring(0,
						newSQL.lastIndexOf(ORDER_BY_KEYWORD)))
						.append(ORDER_BY_KEYWORD).append(" ").append(
								sortFieldName).append(" ").append(direction)
						.toString();
			} else {
				//union模式的查询,order by字句只有重新封装一层SQL，将union字句转换成子查询字句才能work!
				//如: select * from (select..........) order by xxxx
				if (-1 != newSQL.toLowerCase().indexOf(UNION_KEYWORD)) {
					// Example: "select a from x union select a from y" sorted by "x.a asc" gives
					// "select * from(select a from x union select a from y )order by a asc".
					newSQL = new StringBuffer("select * from(")
							.append(newSQL).append(" )")
							.append(ORDER_BY_KEYWORD).append(" ")
							.append(sortFieldName).append(" ").append(direction)
							.toString();
				} else {
					newSQL = new StringBuffer(newSQL).append(" ").append(
							ORDER_BY_KEYWORD).append(" ")
							.append(sortFieldName).append(" ").append(direction)
							.toString();
				}
			}

		}
		HQLInfo newSqlInfo = null;
		try {
			// Cloned so the new query's SQL does not overwrite this one's.
			newSqlInfo = hqlinfo.clone();
		} catch (CloneNotSupportedException e) {
			throw new AppException("无法复制HQLInof对象", e);
		}
		newSqlInfo.setHql(newSQL);
		SQLPageQuery pageQuery = new SQLPageQuery(newSqlInfo);
		// Set after construction, because the constructor points originalQuery at the new instance
		// itself.
		pageQuery.originalQuery = this;
		return pageQuery;
	}


	public PageQuery getOrigenalQuery() {
		return this.originalQuery;
	}


	/**
	 * Field names come from SQLUtils applied to the current SQL, so a sorted copy reports from its
	 * rewritten text.
	 */
	public String[] getQueryFields() {
		String originalSQL = this.hqlinfo.getHql();
		return SQLUtils.getQueryFields(originalSQL);
	}
	
	
	/**
	 * Two queries holding equal HQLInfo objects are equal whatever their originalQuery.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SQLPageQuery)) {
			return false;
		}
		final SQLPageQuery rhs = (SQLPageQuery) obj;
		return new EqualsBuilder().append(hqlinfo, rhs.hqlinfo).isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(-571773143, -1225897555).append(hqlinfo)
				.toHashCode();
	}

}
