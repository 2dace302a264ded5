package com.eltevan.brick.op.util.internal;

import com.eltevan.brick.QueryFactory;
import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.op.util.QueryBuilder;
import com.eltevan.brick.persistence.HQLInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.enums.EnumUtils;
import org.hibernate.type.Type;

/**
 * QueryFactory's named-parameter rewrite with a like-type and a Hibernate type per parameter.
 * likeTypes[i] and types[i] belong to the i-th ":name" of the query, in order of appearance; a
 * like-type is the name of a QueryBuilder.LikeType ("like", "left", "right", "none") and applies to
 * String values. Without likeTypes the values after " like" get "%...%" as in
 * QueryFactory.getHQLInfo(String, Object).
 */
public class QueryFactoryDeprecated extends QueryFactory {

	/** The parameter part of QueryFactory's pattern. */
	private static final Pattern PARAMETER = Pattern.compile(":[^\\s),]+");

	public static String getHQL(String hql, String[] likeTypes, Type[] types, Object bean) {
		return getHQLInfo(hql, likeTypes, types, bean).getHql();
	}

	public static HQLInfo<?> getHQLInfo(String hql, String[] likeTypes, Type[] types, Object bean) {
		Object[] array = bean instanceof Object[] ? (Object[]) bean : null;
		List<Object> values = new ArrayList<Object>();
		List<Type> boundTypes = new ArrayList<Type>();
		Matcher matcher = PARAMETER.matcher(hql);
		try {
			for (int i = 0; matcher.find(); i++) {
				Object value = array != null ? array[i] : PropertyUtils.getProperty(bean, matcher.group().substring(1));
				if (likeTypes != null && likeTypes[i] != null && value instanceof String && !isBlankParam(value, i)) {
					QueryBuilder.LikeType likeType = (QueryBuilder.LikeType) EnumUtils.getEnum(QueryBuilder.LikeType.class, likeTypes[i]);
					value = QueryBuilder.addLikeChar((String) value, likeType);
				}
				// The rewrite drops the conditions of blank values, so their types go too.
				if (types != null && !isBlankParam(value, i)) {
					boundTypes.add(types[i]);
				}
				values.add(value);
			}
		} catch (Exception e) {
			throw new AppException(e);
		}
		HQLInfo<?> info = getHQLInfo(hql, values.toArray(), likeTypes == null);
		if (types != null && info.getParaValues().length > 0) {
			info.setParaTypes(boundTypes.toArray(new Type[boundTypes.size()]));
		}
		return info;
	}
}
