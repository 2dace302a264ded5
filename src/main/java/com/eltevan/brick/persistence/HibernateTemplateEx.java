/*
 * Extends Spring's HibernateTemplate with paged queries, count queries derived from a query
 * string, bulk HQL updates, batch save, update and delete, lists of lazily loaded entities, query
 * iterators, native SQL queries and database sequence values. Nearly every operation wraps its
 * work in a HibernateCallback that the template runs with a session, so callers never open or
 * close sessions. Parameters arrive in several forms: positional, named, typed, or bundled in an
 * HQLInfo. Each form is sent to the matching binding: QueryParamBinder, Hibernate's setParameters
 * or setProperties, or an explicit loop. Counting goes through toCountHql, which rewrites a query
 * into a count query, and countResult, which reads the rows that query returns. The class holds no
 * fields of its own beyond what HibernateTemplate keeps.
 */
package com.eltevan.brick.persistence;

import com.eltevan.brick.QueryFactory;
import com.eltevan.brick.exception.DataAccessException;
import com.eltevan.brick.persistence.statement.QueryParamBinder;
import com.eltevan.brick.util.StringHelper;
import com.eltevan.commons.IPublished;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.type.Type;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * 基于Session进行数据访问的模板，扩展了分页、计数、批量更新、迭代和序列等操作。
 */
public class HibernateTemplateEx extends HibernateTemplate implements IPublished {


	/**
	 * Leaves the session factory unset, so one must be supplied before any operation runs.
	 */
	public HibernateTemplateEx() {
		super();
	}

	public HibernateTemplateEx(SessionFactory sessionFactory) {
		super(sessionFactory);
	}

	/**
	 * allowCreate decides whether the template may open a new non-transactional session when none
	 * is bound to the current thread.
	 */
	public HibernateTemplateEx(SessionFactory sessionFactory, boolean allowCreate) {
		super(sessionFactory, allowCreate);
	}

	/**
	 * 分页
	 * <p>
	 * pageSize为0时不分页<br>
	 * 参数由QueryFactory转换为HQLInfo后执行查询。
	 * </p>
	 */
	public List<?> pageQuery(String hql, Object value, int rowStart, int pageSize) {
		// The HQL and value pass through QueryFactory into an HQLInfo, and a null parameter array
		// selects the parameterless find and findPiece forms. With pageSize 0 the whole result is
		// returned and rowStart is ignored.
		HQLInfo hqlInfo= QueryFactory.getHQLInfo(hql,value);
		List<?> retValue = null;
		if (hqlInfo.getParaValues() != null) {
			if (pageSize == 0) {
				retValue = find(hqlInfo.getHql(), hqlInfo.getParaValues());
			} else {
				retValue = findPiece(hqlInfo.getHql(), hqlInfo.getParaValues(), rowStart, pageSize);
			}
		} else {
			if (pageSize == 0) {
				retValue = find(hqlInfo.getHql());
			} else {
				retValue = findPiece(hqlInfo.getHql(), rowStart, pageSize);
			}
		}
		return retValue;
	}

	/**
	 * 全数据的查询
	 * <p>
	 * @param hql
	 * @param args 查询参数值
	 * @return
	 */
	public List<?> query(String hql, Object args) {
		// Page size 0 makes pageQuery return every row, so the rowStart of 0 has no effect.
		return pageQuery(hql, args, 0, 0);
	}
	/**
	 * 分页
	 * @param hql hql
	 * @param pageInfo 分页参数，含"start"和"limit"
	 * @return 返回当前的资料分页列表
	 */
	public List<?> pageQuery(String hql, Map<?, ?> pageInfo) {
		// Both entries must be Strings that hold integers. An Integer value fails the cast, and a
		// missing or non-numeric entry throws NumberFormatException. For example, start "20" and
		// limit "10" ask for ten rows from row 20, while limit "0" returns all rows. The whole map
		// is also passed on as the query's parameter value.
		return pageQuery(hql,pageInfo,Integer.valueOf((String) pageInfo.get("start")).intValue(),Integer.valueOf((String) pageInfo.get("limit")).intValue());

	}
	/**
	 * Native SQL whose rows are mapped onto entityClass under the alias entityName, which the SQL
	 * refers to in Hibernate's brace form such as {alias}.*. The list is cast to List<T> without a
	 * check.
	 */
	public <T> List<T> sqlQuery(final String sql, final String entityName, final Class<T> entityClass)
			throws DataAccessException {
		return (List<T>) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				return session.createSQLQuery(sql).addEntity(entityName, entityClass).list();
			}
		});
	}

	/**
	 * values[i] is paired with types[i] by setParameters, and the result is the number of rows the
	 * statement affected.
	 */
	public int bulkUpdate(final String hql, final Object[] values, final Type[] types) throws DataAccessException {
		return ((Integer) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query query = session.createQuery(hql);
				query.setParameters(values, types);
				return query.executeUpdate();
			}
		})).intValue();
	}

	/**
	 * Named parameters are handed to QueryParamBinder, and the count of affected rows is unboxed
	 * from the callback's Integer.
	 */
	public int bulkUpdate(final String hql, final String[] names, final Object[] values) throws DataAccessException {
		return ((Integer) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query queryObject = session.createQuery(hql);
				QueryParamBinder.bindParameters(names, values, queryObject);
				return queryObject.executeUpdate();
			}
		})).intValue();
	}

	public int bulkUpdate(final String hql, final String[] names, final Object[] values, final Type[] types)
			throws DataAccessException {
		return ((Integer) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query queryObject = session.createQuery(hql);
				QueryParamBinder.bindParameters(names, values, types, queryObject);
				return queryObject.executeUpdate();
			}
		})).intValue();
	}

	/**
	 * toCountHql builds the count query from hql, and countResult reads its result. The cast is to
	 * Number because the count value may be a Long, while a group-by count is an Integer list
	 * size.
	 */
	public int getCount(final String hql) throws DataAccessException {
		return ((Number) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
			
				return countResult(session.createQuery(toCountHql(hql)).list(), hql);
			}
		})).intValue();
	}

	/**
	 * Positional parameters in the where clause still bind, because toCountHql keeps the text from
	 * the first whole-word from onward and removes only a trailing order by.
	 */
	public int getCount(final String hql, final Object[] values) {
		return (((Number) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query queryObject = session.createQuery(toCountHql(hql));
				QueryParamBinder.bindParameters(values, queryObject);
				return countResult(queryObject.list(), hql);
			}

		})).intValue());
	}

	public int getCount(final String hql, final Object[] values, final Type[] types) {
		return (((Number) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {

				Query queryObject = session.createQuery(toCountHql(hql));

				// setParameters pairs values[i] with types[i] by position.
				queryObject.setParameters(values, types);

				return countResult(queryObject.list(), hql);
			}
		})).intValue());
	}

	public int getCount(final String hql, final String[] names, final Object[] values) {
		return (((Number) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query queryObject = session.createQuery(toCountHql(hql));
				QueryParamBinder.bindParameters(names, values, queryObject);
				return countResult(queryObject.list(), hql);
			}
		})).intValue());
	}

	public int getCount(final String hql, final String[] names, final Object[] values, final Type[] types) {
		return (((Number) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query queryObject = session.createQuery(toCountHql(hql));
				QueryParamBinder.bindParameters(names, values, types, queryObject);
				return countResult(queryObject.list(), hql);
			}
		})).intValue());
	}

	/**
	 * Every findPiece form binds its parameters first, then hands rowStart and pageSize to
	 * QueryParamBinder.applyPaging before list runs the query.
	 */
	public List<?> findPiece(final String hql, final int rowStart, final int pageSize) throws DataAccessException {
		return (List<?>) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query queryObject = session.createQuery(hql);
				QueryParamBinder.applyPaging(rowStart, pageSize, queryObject);
				return queryObject.list();
			}
		});
	}

	public List<?> findPiece(final String hql, final Object[] values, final int rowStart, final int pageSize)
			throws DataAccessException {
		return (List<?>) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query queryObject = session.createQuery(hql);
				QueryParamBinder.bindParameters(values, queryObject);
				QueryParamBinder.applyPaging(rowStart, pageSize, queryObject);
				return queryObject.list();
			}
		});
	}

	public List<?> findPiece(final String hql, final Object[] values, final Type[] types, final int rowStart,
			final int pageSize) throws DataAccessException {
		return (List<?>) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query queryObject = session.createQuery(hql);
				queryObject.setParameters(values, types);
				QueryParamBinder.applyPaging(rowStart, pageSize, queryObject);
				return queryObject.list();
			}
		});
	}

	public List<?> findPiece(final String hql, final String[] names, final Object[] values, final int rowStart,
			final int pageSize) throws DataAccessException {
		return (List<?>) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query queryObject = session.createQuery(hql);
				QueryParamBinder.bindParameters(names, values, queryObject);
				QueryParamBinder.applyPaging(rowStart, pageSize, queryObject);
				return queryObject.list();
			}
		});
	}

	public List<?> findPiece(final String hql, final String[] names, final Object[] values, final Type[] types,
			final int rowStart, final int pageSize) throws DataAccessException {
		return (List<?>) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query queryObject = session.createQuery(hql);
				QueryParamBinder.bindParameters(names, values, types, queryObject);
				QueryParamBinder.applyPaging(rowStart, pageSize, queryObject);
				return queryObject.list();
			}
		});
	}

	public List<?> findByValuebean(final String hql, final Object valueBean, final int rowStart, final int pageSize)
			throws DataAccessException {
		return (List<?>) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query queryObject = session.createQuery(hql);
				// setProperties fills each named parameter from the bean property of the same
				// name. A null bean leaves the query unbound, which only works for HQL without
				// parameters.
				if (valueBean != null) {
					queryObject.setProperties(valueBean);
				}
				QueryParamBinder.applyPaging(rowStart, pageSize, queryObject);
				
				return queryObject.list();
			}
		});
	}

	/**
	 * 更新执行方法
	 */
	public int executeUpdate(HQLInfo<?> info) throws DataAccessException {
		// Unpacks the HQLInfo into the four-array form below.
		return executeUpdate(info.getHql(), info.getParaNames(), info.getParaValues(), info.getParaTypes());
	}

	/**
	 * 执行更新操作的方法
	 * @param names 参数名
	 */
	public int executeUpdate(final String hql, final String[] names, final Object[] values, final Type[] types) {
		// Runs through execute rather than executeWithNativeSession, so the callback may receive a
		// session proxy, depending on the template's exposeNativeSession setting.
		return (Integer) execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query query = session.createQuery(hql);

				// Null or empty names selects positional binding. Without types, each value is set
				// by index and Hibernate infers its type; with types, setParameters pairs them. A
				// null values array binds nothing.
				if (names == null || names.length <= 0) {
					if (values != null) {
						if (types == null) {
							for (int i = 0; i < values.length; i++) {
								query.setParameter(i, values[i]);
							}
						} else {
							query.setParameters(values, types);
						}
					}
				} else {
					// Named binding ignores types and reads values[i] for each name. values must
					// therefore be at least as long as names, or an ArrayIndexOutOfBoundsException
					// is thrown.
					for (int i = 0; i < names.length; i++) {
						query.setParameter(names[i], values[i]);
					}

				}
				return query.executeUpdate();
			}
		});
	}

	/**
	 * 执行更新操作的方法
	 * @param hql
	 * @param values
	 * @return
	 */
	public int executeUpdate(final String hql, final Object[] values) {
		// Parameters are set by index from 0, and Hibernate infers each type. A null array runs
		// the statement with nothing bound.
		return (Integer) execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query query = session.createQuery(hql);

				if (values != null) {
					for (int i = 0; i < values.length; i++) {
						query.setParameter(i, values[i]);
					}
				}
				return query.executeUpdate();
			}
		});
	}

	/**
	 * session.load may return each entity as an uninitialized proxy without checking that its row
	 * exists, so a missing id shows up as ObjectNotFoundException on first access. The list keeps
	 * the order of ids, and each id must be Serializable or the cast fails.
	 */
	public <T> List<T> loadObjs(final Class<T> entityClass, final List<?> ids) throws DataAccessException {
		return executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				List list = new ArrayList();
				// An empty id list returns an empty list without touching the session, and a null
				// list throws NullPointerException here.
				if (ids.size() != 0) {
					for (int i = 0; i < ids.size(); i++) {
						list.add(session.load(entityClass, (Serializable) ids.get(i)));
					}
				} else {
					return list;
				}
				return list;
			}
		});
	}

	public List<?> find(final String hql, final Object[] values, final Type[] types) throws DataAccessException {
		return executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query query = session.createQuery(hql);
				query.setParameters(values, types);
				return query.list();
			}
		});
	}

	public List<?> find(final String hql, final String[] names, final Object[] values) throws DataAccessException {
		return executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query query = session.createQuery(hql);
				// Null names skips binding entirely; otherwise values needs an entry for each
				// name.
				if (names != null) {
					for (int i = 0; i < names.length; i++) {
						query.setParameter(names[i], values[i]);
					}
				}
				return query.list();
			}
		});
	}

	public List<?> find(final String hql, final String[] names, final Object[] values, final Type[] types)
			throws DataAccessException {
		return executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query query = session.createQuery(hql);
				// Binding is guarded by values rather than names but loops over names.length. When
				// values is present, names and types must both be non-null, and values and types
				// at least as long as names.
				if (values != null) {
					for (int i = 0; i < names.length; i++)
						query.setParameter(names[i], values[i], types[i]);
				}
				return query.list();
			}
		});
	}

	/**
	 * Chooses the find overload by which arrays are empty. For example, values {5} with no names
	 * or types runs find(hql, values) positionally. Values {5} with names {"age"} and no types
	 * runs the named form. No values at all runs find(hql) and ignores names and types.
	 */
	public List<?> find(HQLInfo<?> hqlInfo) {
		String hql = hqlInfo.getHql();
		String[] names = hqlInfo.getParaNames();
		Object[] values = hqlInfo.getParaValues();
		Type[] types = hqlInfo.getParaTypes();

		if (ArrayUtils.isEmpty(values)) {
			return find(hql);
		} else if (ArrayUtils.isEmpty(names) && ArrayUtils.isEmpty(types)) {
			return find(hql, values);
		} else if (ArrayUtils.isEmpty(types)) {
			return find(hql, names, values);
		} else if (ArrayUtils.isEmpty(names)) {
			return find(hql, values, types);
		} else {
			return find(hql, names, values, types);
		}
	}

	/**
	 * 将查询语句转换为计数语句，去掉order部分；含group by时按组计数，见countResult。
	 */
	private String toCountHql(String hql) {
		// The count expression defaults to *, and only a distinct select item replaces it.
		String distinctField = "*";
		// Collapsing every whitespace run, newlines included, to a single space lets the order-by
		// pattern below, written with literal single spaces, match.
		hql = StringHelper.regexReplace("\\s+", " ", hql);
		// The query's own (last) order by clause, in any case, is cut.
		hql = hql.replaceFirst("(?i) order by (?!.*\\border by\\b).*$", "");
		// The first whole word "from", so that a select item such as "m.name as fromName" is passed.
		int index1 = hql.split("(?i)\\bfrom\\b", 2)[0].length();
		// index2 is the first "distinct" anywhere in the query and index3 the first "select", in
		// any case; each is -1 when absent.
		int index2 = hql.toLowerCase().indexOf("distinct");
		int index3 = hql.toLowerCase().indexOf("select");

		// A distinct is used only when it lies between select and the first from, that is, inside
		// the select list. For example, "select distinct m.id from Member m where m.age > ?" gives
		// index3 0, index2 7 and index1 21.
		if (-1 != index2 && index1 > index2 && index2 > index3) {
			// index3 + 6 skips the six letters of "select". The select list is split on commas,
			// and the first item that starts with lower-case "distinct" becomes the count
			// expression, here "distinct m.id".
			String fields[] = hql.substring(index3 + 6, index1).split(",");
			String field = "";
			for (int i = 0; i < fields.length; i++) {
				field = fields[i].trim();
				if (field.startsWith("distinct")) {
					distinctField = field;
					break;
				}
			}
		}
		// Keeps the text from the first from onward, so the example becomes "select count(distinct
		// m.id) from Member m where m.age > ?". "from Member m" has index1 0 and becomes "select
		// count(*) from Member m". With no whole-word from, index1 is the full length and only
		// "select count(*) " remains.
		String hqlNew = new StringBuffer("select count(").append(distinctField).append(") ").append(
				hql.substring(index1)).toString();
		// With "group by", the count above gives one row per group; countResult counts those rows,
		// as HQL has no subquery in its from clause.
		return hqlNew;
	}

	/**
	 * The count query's single count, or with group by, the number of its rows, one per group.
	 */
	private static Object countResult(List<?> counts, String hql) {
		// The original query is tested, so the flags (?is) let "GROUP\nBY" match across case and
		// line breaks. For example, three groups return rows [5, 2, 7] and the result is 3.
		// Without group by, the first row, such as 42, is returned.
		return hql.matches("(?is).*\\bgroup\\s+by\\b.*") ? counts.size() : counts.get(0);
	}

	/**
	 * Each element goes through the template's own save, one callback per element, in the
	 * collection's order; the array form below uses a single callback. A null collection throws
	 * NullPointerException.
	 */
	public void saveAll(Collection<?> toBeSaved) throws DataAccessException {
		for (Object obj : toBeSaved)
			save(obj);
	}

	/**
	 * One session callback saves all elements in array order, with no check for null elements.
	 */
	public void saveAll(final Object[] toBeSaved) throws DataAccessException {
		execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				for (int i = 0; i < toBeSaved.length; i++)
					session.save(toBeSaved[i]);
				return null;
			}
		});
	}

	public void updateAll(Collection<?> toBeUpdated) throws DataAccessException {
		for (Object obj : toBeUpdated)
			update(obj);
	}

	/**
	 * Updates all elements in array order within one callback.
	 */
	public void updateAll(final Object[] toBeUpdated) throws DataAccessException {
		execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				for (int i = 0; i < toBeUpdated.length; i++)
					session.update(toBeUpdated[i]);
				return null;
			}
		});
	}

	/**
	 * Deletes in array order within one callback; a null array throws NullPointerException when
	 * its length is read.
	 */
	public void deleteAll(final Object[] toBeDeleted) throws DataAccessException {
		execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				for (int i = 0; i < toBeDeleted.length; i++)
					session.delete(toBeDeleted[i]);
				return null;
			}
		});
	}

	/**
	 * 合并了保存和更新的操作，数组中有空对象时抛出异常
	 */
	public void saveAndUpdateObjs(final Object[] toBeSaved, final Object[] toBeUpdated) throws DataAccessException {
		// Saves run before updates in one callback, and a null array is skipped. A null element
		// throws DataAccessException after the earlier elements were already handed to the
		// session.
		execute(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				if (toBeSaved != null) {
					for (int i = 0; i < toBeSaved.length; i++) {

						if (toBeSaved[i] == null) {
							throw new DataAccessException("保存失败，持久化对象为空！");
						}
						session.save(toBeSaved[i]);
					}
				}
				if (toBeUpdated != null) {
					for (int i = 0; i < toBeUpdated.length; i++) {

						if (toBeUpdated[i] == null) {
							throw new DataAccessException("更新失败，持久化对象为空！");
						}
						session.update(toBeUpdated[i]);
					}
					return null;
				}
				return null;
			}

		});
	}

	/**
	 * The Iterator from query.iterate keeps reading from the session after the callback returns,
	 * so it must be consumed while that session is still open, for example inside a transaction.
	 */
	public Iterator<?> iterate(final String hql, final String[] names, final Object[] values) {
		return (Iterator<?>) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query query = session.createQuery(hql);
				QueryParamBinder.bindParameters(names, values, query);
				return query.iterate();
			}
		});
	}

	public Iterator<?> iterate(final String hql, final Object[] values, final Type[] types) {
		return (Iterator<?>) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query query = session.createQuery(hql);
				QueryParamBinder.bindParameters(values, types, query);
				return query.iterate();
			}
		});
	}

	public Iterator<?> iterate(final String hql, final String[] names, final Object[] values, final Type[] types) {
		return (Iterator<?>) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				Query query = session.createQuery(hql);
				QueryParamBinder.bindParameters(names, values, types, query);
				return query.iterate();
			}

		});
	}

	/**
	 * Passes all four HQLInfo arrays to the named and typed iterate form, whether or not any of
	 * them is empty.
	 */
	public Iterator<?> iterate(HQLInfo<?> hqlInfo) {
		return this.iterate(hqlInfo.getHql(), hqlInfo.getParaNames(), hqlInfo.getParaValues(), hqlInfo.getParaTypes());
	}
	
	/**
	 * 取得下一个序列
	 * @param sequenceName sequence的名字
	 * @return BigDecimal
	 */
	private BigDecimal nextSequenceValue(String sequenceName) {
		// The name is appended to the SQL unchanged, so it must be a plain sequence name.
		if (sequenceName == null) {
			throw new DataAccessException("sequence的名字不能为空！");
		}
		
		// This is Oracle-style sequence syntax: a sequence seq_order gives "select
		// seq_order.nextval from dual".
		final String sql = new StringBuilder("select ").append(sequenceName).append(".nextval from dual").toString();
		
		// The first value is cast to BigDecimal, which requires the driver to return the number in
		// that type; an empty result yields null.
		return (BigDecimal) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				List list = session.createSQLQuery(sql).list();
				if (CollectionUtils.isNotEmpty(list)) {
					return list.get(0);
				} else {
					return null;
				}				
			}
		});
	}
	
	public Long getSequence(String sequenceName) {
		// A null from nextSequenceValue makes longValue throw NullPointerException, and a value
		// beyond the long range keeps only its low-order 64 bits.
		BigDecimal sequenceValue = nextSequenceValue(sequenceName);

		return sequenceValue.longValue();
	}
	
	public String getSequenceAsString(String sequenceName) {
		// For a value such as 1001, toString gives "1001".
		BigDecimal sequenceValue = nextSequenceValue(sequenceName);

		return sequenceValue.toString();
	}
	
	public List<?> executeSQLQuery(final HQLInfo<?>  info) {
		return (List<?>) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				// The HQLInfo's query text runs as native SQL with its names, values and types.
				// With an entity class, rows map to that entity; otherwise Hibernate returns one
				// value per row, or an Object[] per row when several columns are selected.
				SQLQuery query = session.createSQLQuery(info.getHql());
				QueryParamBinder.bindParameters(info.getParaNames(), info.getParaValues(), info.getParaTypes(), query);
				if(info.getEntityClass() != null)
					query.addEntity(info.getEntityClass());
				return query.list();
			}
		});
	}
	
	/**
	 * Unmapped native SQL returns one value per row for a single column, or an Object[] per row
	 * for several.
	 */
	public List<?> executeSQLQuery(final String sql) {
		return (List<?>) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				SQLQuery query = session.createSQLQuery(sql);
				return query.list();
			}
		});
	}
	
	/**
	 * Each row is mapped onto entityClass, so the SQL must select that entity's mapped columns;
	 * the cast to List<T> is unchecked.
	 */
	public <T> List<T> executeSQLQuery(final String sql, final Class<T> entityClass) {
		return (List<T>) executeWithNativeSession(new HibernateCallback() {
			public Object doInHibernate(Session session) throws HibernateException, SQLException {
				SQLQuery query = session.createSQLQuery(sql).addEntity(entityClass);
				return query.list();
			}
		});
	}
	
}
