/*
 * Runs an HQL query held in an HQLInfo, with its parameters, as a pageable data source. fetchData
 * and fetchAllData bind the parameters, apply paging if needed, and scroll the result through
 * fetchRows. fetchRows yields entities or DynaBeans, passes each through an optional processor,
 * and returns null instead of an empty list. getDataAmount and fetchSum derive a count and column
 * sums from the same HQL. getSortedQuery returns a new query over a cloned HQLInfo and keeps a
 * link back to the query it came from. Equality and hashing depend only on the HQLInfo.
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
import com.eltevan.brick.persistence.HibernateTemplateEx;
import com.eltevan.brick.persistence.statement.QueryParamBinder;
import com.eltevan.brick.util.StringHelper;
import com.eltevan.brick.util.internal.SQLUtils;
import com.eltevan.commons.IPublished;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.type.Type;
import org.springframework.orm.hibernate3.HibernateCallback;

/**
 * 用于管理HQL形式的分页查询实现类。
 */
public class HQLPageQuery extends PageQueryBase implements SortedPageQuery, IPublished {

	/**
     * @see java.io.Serializable
     */
    private static final long serialVersionUID = 1L;

    /**
     * Holds the HQL text and its parameter names, values and types, which every query method
     * reads. fetchSum and getSortedQuery work on clones and never change it.
     */
    private HQLInfo hqlinfo;
    
    /**
     * 生成排序PageQuery时用于提供原始的PageQuery实例
     */
    private PageQuery originalQuery;

    /**
     * UNION_KEYWORD is matched against the lowercased HQL, while ORDER_BY_KEYWORD is searched in
     * the text as it stands.
     */
    static final private String UNION_KEYWORD = "union";

    static final private String ORDER_BY_KEYWORD = "order by";
	
	public HQLPageQuery(HQLInfo hqlinfo) {
		this.hqlinfo = hqlinfo;
		// An unsorted query is its own original; getSortedQuery overwrites this field on the copy
		// it builds.
		originalQuery = this;
	}

	private HibernateTemplateEx getHibernateTemplate() {
		// Fetched from AppContext on every call; no template is kept in a field.
		return AppContext.getHibernateTemplate();
	}

	/**
	 * Binds the stored parameters, applies paging, then hands the query to fetchRows inside a
	 * Hibernate callback. Any exception, including one the processor throws within the callback,
	 * reaches the caller as DataAccessException.
	 */
	public Collection fetchData(final int firstRecIdx, final int maxRecords,final DataProcessor processor) {
		try {
			return (Collection) getHibernateTemplate().executeFind(new HibernateCallback() {
				public Object doInHibernate(Session session) throws HibernateException, java.sql.SQLException {
					Query query = session.createQuery(hqlinfo.getHql());
					QueryParamBinder.bindParameters(hqlinfo.getParaNames(), hqlinfo.getParaValues(), hqlinfo.getParaTypes(),query);
					QueryParamBinder.applyPaging(firstRecIdx, maxRecords, query);
					return fetchRows(query, processor);
				}
			});
		} catch (Exception e) {
			throw new DataAccessException("数据库访问错误：分页查询时出错！", e);
		}
	}
	
	public Collection fetchAllData(final DataProcessor processor) {
		try {
			// Same as fetchData but without paging, so every matching row goes through fetchRows.
			return (Collection) getHibernateTemplate().execute(new HibernateCallback() {
				public Object doInHibernate(Session session) throws HibernateException, java.sql.SQLException {
					Query query = session.createQuery(hqlinfo.getHql());
					QueryParamBinder.bindParameters(hqlinfo.getParaNames(), hqlinfo.getParaValues(), hqlinfo.getParaTypes(),query);
					return fetchRows(query, processor);
				}
			});
		} catch (Exception e) {
			throw new DataAccessException("数据库访问错误：查询所有数据时出错！", e);
		}
	}

	/**
	 * Rows are scrolled one at a time, so a processor can handle each row as it arrives. A result
	 * of exactly one entity column yields the entity itself. Any other shape, such as two entities
	 * or scalar columns, yields a DynaBean per row.
	 */
	private List fetchRows(Query query, DataProcessor processor) {
		ScrollableResults scroll = query.scroll();
		Type[] ts = query.getReturnTypes();
		if (ts.length == 1 && ts[0].isEntityType()) {
			List rs = new ArrayList();
			while (scroll.next()) {
				Object[] objects = scroll.get();
				Object value;
				if (processor == null) {
					value = objects[0];
					rs.add(value);
				} else {
					// Rows for which the processor returns null are dropped. The Excel processors
					// always return null, so with them the list stays empty.
					value = processor.process(objects[0]);
					if (value != null) {
						rs.add(value);
					}
				}
			}
			scroll.close();
			// An empty list becomes null, so callers get null both when no row matched and when
			// the processor dropped every row.
			if (CollectionUtils.isEmpty(rs)) {
				rs = null;
			}
			return rs;
		} else {
			String[] aliases = query.getReturnAliases();
			// Built once per query from the return types and aliases and reused for every row.
			DynaBeanRowBuilder rowBuilder = new DynaBeanRowBuilder(ts, aliases);

			List rs = new ArrayList();
			while (scroll.next()) {
				DynaBean row = rowBuilder.toDynaBean(scroll.get());
				if (processor == null) {
					rs.add(row);
				} else {
					Object obj = processor.process(row);
					if (obj != null) {
						rs.add(obj);
					}
				}
			}
			scroll.close();
			if (CollectionUtils.isEmpty(rs)) {
				rs = null;
			}
			return rs;
		}
	}

	public int getDataAmount() {
		try {
			// Counts through the template's getCount with the same HQL and parameters that
			// fetchData binds.
			return getHibernateTemplate().getCount(hqlinfo.getHql(),hqlinfo.getParaNames(), hqlinfo.getParaValues(), hqlinfo.getParaTypes());
		} catch (Exception e) {
			throw new DataAccessException("数据库访问错误：获取分页查询总记录数时出错！", e);
		}
	}

	public HQLInfo getHQLInfo() {
		return hqlinfo;
	}
	
	/*
	 * 获得查询结果的合计和
	 */
	public double[] fetchSum(String[] sumFields) {
		// No fields to sum gives null, not an empty array.
		if((null == sumFields) || (0 == sumFields.length)){
			return null;
		}
		
		String hql = hqlinfo.getHql();
		// The HQL must contain "from " in some case. Everything from its first occurrence on,
		// including where and order by, is kept; without it beginIdx is -1 and substring throws.
		int beginIdx = hql.toLowerCase().indexOf("from ");
		StringBuffer sumHql = new StringBuffer("");
		List rs = null;
		//构造获取合计数的hql语句
		sumHql.append(" SELECT sum(").append(StringHelper.array2String(sumFields,"),sum(")).append(") ").append(hql.substring(beginIdx));
		HQLInfo sumInfo;
		try {
			// Cloned so the sum query keeps the same parameters while this query's HQL stays
			// unchanged.
			sumInfo = this.hqlinfo.clone();
		} catch (CloneNotSupportedException e) {
			throw new AppException("无法复制HQLInof对象",e);
		}
		sumInfo.setHql(sumHql.toString());
		rs = getHibernateTemplate().find(sumInfo);
		double[] result = new double[sumFields.length];
		//将查询出来的结果转换为double类型
		try {
		// One result row is expected. With several fields it is an Object[] and a null sum counts
		// as 0. With one field the row is the sum itself, and a null sum takes the else branch.
		if (rs != null && rs.size() == 1 && rs.get(0) != null) {
			if(sumFields.length != 1){
				Object[] sums = (Object[]) rs.get(0);
				for (int i = 0; i < sums.length; i++) {
					result[i] = sums[i] == null ? 0 : ((Number)sums[i]).doubleValue();
				}
			}else{
				result[0] = ((Number)rs.get(0)).doubleValue();
			}
		}else{
			for(int i=0;i<result.length;i++){
				result[i] = 0;
			}
		}
		} catch (ClassCastException e){
			throw new AppException("要统计的列并非数值类型!");
		}
		return result;
	}

	/**
	 * orderedType may be null, empty, or asc or desc in any case. fieldName may be null, which
	 * adds no ordering; otherwise it must pass isPropertyPath, so only dotted identifiers are
	 * spliced into the HQL.
	 */
	public SortedPageQuery getSortedQuery(String fieldName, String orderedType) {
		String sortedHql = hqlinfo.getHql();
		if (orderedType == null)
			orderedType = "";
		orderedType = orderedType.trim();
		if (orderedType.length() > 0 && !"asc".equalsIgnoreCase(orderedType)
				&& !"desc".equalsIgnoreCase(orderedType)) {
			throw new AppException("排序方式无效：" + orderedType);
		}
		if (fieldName != null && !isPropertyPath(fieldName)) {
			throw new AppException("排序字段无效：" + fieldName);
		}

		sortedHql = SQLUtils.dealOrderBy(sortedHql);
		if (fieldName != null) {
			if (-1 != sortedHql.toLowerCase().indexOf(UNION_KEYWORD)) {
				// With a union the prefix is dropped and only the second segment is kept: "a.name"
				// becomes "name", and "a.b.c" becomes "b".
				String arr[] = fieldName.split("[.]");
				if (arr.length > 1)
					fieldName = arr[1];
			}
			if (sortedHql.indexOf(ORDER_BY_KEYWORD) > -1) {
				// Everything from the last "order by" onward is replaced. Example: "from A a order
				// by a.id", sorted by a.name desc, becomes "from A a order by a.name desc".
				StringBuffer sb = new StringBuffer(sortedHql.substring(0, sortedHql.lastIndexOf(ORDER_BY_KEYWORD)));
				sb.append(ORDER_BY_KEYWORD).append(" ").append(fieldName).append(" ").append(orderedType);
				sortedHql = sb.toString();
			} else if (-1 != sortedHql.toLowerCase().indexOf(UNION_KEYWORD)) {
				// A union without ordering is wrapped as "select * from( ... )order by f type".
				StringBuffer sb = new StringBuffer("select * from(");
				sb.append(sortedHql).append(" )").append(ORDER_BY_KEYWORD).append(" ").append(fieldName).append(" ")
						.append(orderedType);
				sortedHql = sb.toString();
			} else {
				StringBuffer sb = new StringBuffer(sortedHql);
				sb.append(" ").append(ORDER_BY_KEYWORD).append(" ").append(fieldName).append(" ").append(orderedType);
				sortedHql = sb.toString();
			}
		}
		HQLInfo newhqlInfo;
		try {
			newhqlInfo = this.hqlinfo.clone();
		} catch (CloneNotSupportedException e) {
			throw new AppException("无法复制HQLInof对象",e);
		}
		newhqlInfo.setHql(sortedHql);
		HQLPageQuery pageQuery = new HQLPageQuery(newhqlInfo);
		// Points to the query this method was called on, so sorting a sorted query links to the
		// sorted one, not the first.
		pageQuery.originalQuery = this;
		return pageQuery;
	}

	/**
	 * Accepts non-empty dot-separated Java identifiers. The -1 limit keeps empty parts, so "a.",
	 * ".a" and "a..b" are rejected. "a.name" passes; "name desc" and "a.1x" do not.
	 */
	private static boolean isPropertyPath(String name) {
		if (name.length() == 0) {
			return false;
		}
		for (String part : name.split("[.]", -1)) {
			if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
				return false;
			}
			for (int i = 1; i < part.length(); i++) {
				char c = part.charAt(i);
				if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
					return false;
				}
			}
		}
		return true;
	}

	public PageQuery getOrigenalQuery(){
		return originalQuery;
	}
	
	/**
	 * 以HQLInfo的哈希码作为该对象的哈希码
	 */
	public int hashCode() {
		// Kept in step with equals: both depend only on hqlinfo, so queries over equal HQLInfo
		// objects share a hash.
		HashCodeBuilder hcb = new HashCodeBuilder(1970371635, -1516183165).append(hqlinfo);
		return hcb.toHashCode();
	}

	/**
	 * 以HQLInfo作为相等性比较的标准
	 */
	public boolean equals(Object obj) {
		// A sorted query and an unsorted one are equal when their HQLInfo objects are equal;
		// originalQuery is not compared.
		if(!(obj instanceof HQLPageQuery)){
			return false; 
		}
		HQLPageQuery that = (HQLPageQuery)obj;
		return new EqualsBuilder().append(hqlinfo, that.hqlinfo).isEquals();
	}

	@Override
	public String[] getQueryFields() {
		// Field names are derived from the HQL text by SQLUtils.
		return SQLUtils.getQueryFields(hqlinfo.getHql());
	}
	
	/**
	 * 用于将数据库记录包装成一个DynaBean
	 */
	class DynaBeanRowBuilder {
		Type[] types;

		String[] aliases;

		BasicDynaClass dynaClass;

		/**
		 * Maps each bean property to the result column it is read from.
		 */
		Map<String, Integer> indexByName;

		public DynaBeanRowBuilder(Type[] types, String[] aliases) {
			this.types = types;
			this.aliases = aliases;

			Map props = new HashMap();
			indexByName = new HashMap();
			for (int i = 0; i < types.length; i++) {
				// Entity columns add every bean property of the entity class, and the first entity
				// to declare a name wins. A scalar column is added under its alias and replaces
				// any earlier property of the same name.
				if (types[i].isEntityType()) {
					// 如果某实体类的属性已经在其他实体类中被映射过，则跳过
					for (PropertyDescriptor each : PropertyUtils.getPropertyDescriptors(types[i].getReturnedClass())) {
						String propName = each.getName();
						if (!props.containsKey(propName)) {
							props.put(propName, new DynaProperty(propName, each.getPropertyType()));
							indexByName.put(propName, i);
						}
					}

				} else {
					props.put(aliases[i], new DynaProperty(aliases[i], types[i].getReturnedClass()));
					indexByName.put(aliases[i], i);
				}
			}
			// Property order follows the HashMap and does not matter, since toDynaBean sets values
			// by name.
			dynaClass = new BasicDynaClass("resultset", BasicDynaBean.class, (DynaProperty[]) props.values().toArray(
					new DynaProperty[props.values().size()]));

		}

		public DynaBean toDynaBean(Object[] row) {
			try {
				DynaBean r = dynaClass.newInstance();
				// For an entity column the value is read off the entity by property name. A null
				// entity, as an outer join gives, leaves its properties null.
				for (Map.Entry<String, Integer> each : indexByName.entrySet()) {
					String propName = each.getKey();
					int index = each.getValue();
					Object value = row[index];
					if (types[index].isEntityType() && value != null) {
						value = PropertyUtils.getProperty(value, propName);
					}
					r.set(propName, value);
				}
				return r;
			} catch (Exception e) {
				// Any reflection failure is rethrown as AppException.
				throw new AppException(e);
			}
		}
	}
	
}
