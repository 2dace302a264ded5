/*
 * Builds query text together with named parameters. Each append adds text to the inherited buffer
 * and, when given a name, stores the value under that name. toHQLInfo then packs the text and
 * parameters into an HQLInfo. The text must contain the matching named placeholders itself,
 * because the builder never checks them. The conditional appends drop both the text and the
 * parameter when the value is missing.
 */
package com.eltevan.brick.op.util;

import com.eltevan.brick.persistence.HQLInfo;
import com.eltevan.commons.IPublished;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class NamedParamQueryBuilder<T> extends QueryBuilder<T> implements IPublished {
  /**
   * Keyed by parameter name, so a repeated name keeps only its last value. The map is
   * package-visible and is also written directly by ValueBeanQueryBuilder.
   */
  Map<String, Object> params = new HashMap<String, Object>();

  public NamedParamQueryBuilder() {
    super();
  }

  public NamedParamQueryBuilder(StringBuffer query, Class<T> entityClass) {
    super(query, entityClass);
  }

  public NamedParamQueryBuilder(StringBuffer query) {
    super(query);
  }

  public NamedParamQueryBuilder(String query, Class<T> entityClass) {
    super(query, entityClass);
  }

  public NamedParamQueryBuilder(String query) {
    super(query);
  }

  @Override
  public HQLInfo<T> toHQLInfo() {
    int count = params.size();
    if (count > 0) {
      String names[] = new String[count];
      // keySet and values of an unchanged HashMap iterate in the same order, so names[i] pairs
      // with values[i].
      params.keySet().toArray(names);

      Object values[] = params.values().toArray();

      return new HQLInfo<T>(query.toString(), names, values, null, entityClass);
    }

    // With no parameters, both arrays are passed as null rather than as empty arrays.
    return new HQLInfo<T>(query.toString(), null, null, null, entityClass);
  }

  public NamedParamQueryBuilder<T> appendParam(String name, Object value) {
    if (name != null) {
      params.put(name, value);
    }
    return this;
  }

  public NamedParamQueryBuilder<T> append(String string, String name, Object value) {
    append(string);
    appendParam(name, value);
    return this;
  }

  /**
   * The value is decorated before it is stored; for example, "ab" with LikeType.LIKE is stored as
   * "%ab%".
   */
  public NamedParamQueryBuilder<T> append(String string, String name, String value, LikeType type) {
    append(string);
    appendParam(name, addLikeChar(value, type));
    return this;
  }

  /**
   * A null, empty or whitespace-only value skips both the text and the parameter.
   */
  public NamedParamQueryBuilder<T> appendNotBlank(String string, String name, String value, LikeType type) {
    if (StringUtils.isNotBlank(value)) {
      append(string, name, value, type);
    }
    return this;
  }

  public NamedParamQueryBuilder<T> appendNotNull(String string, String name, Object value) {
    if (value != null) {
      append(string, name, value);
    }
    return this;
  }
  
  
  public NamedParamQueryBuilder<T> append(StringBuffer string, String name, Object value) {
    append(string);
    appendParam(name, value);
    return this;
  }

  public NamedParamQueryBuilder<T> append(StringBuffer string, String name, String value, LikeType type) {
    append(string);
    appendParam(name, addLikeChar(value, type)); 
    return this;
  }

  public NamedParamQueryBuilder<T> appendNotBlank(StringBuffer string, String name, String value, LikeType type) {
    if (StringUtils.isNotBlank(value)) {
      append(string, name, value, type);
    }
    return this;
  }

  public NamedParamQueryBuilder<T> appendNotNull(StringBuffer string, String name, Object value) {
    if (value != null) {
      append(string, name, value);
    }
    return this;
  }
  
  
  @Override
  public NamedParamQueryBuilder<T> append(String string) {
    return (NamedParamQueryBuilder<T>) super.append(string);
  }

  @Override
  public NamedParamQueryBuilder<T> append(StringBuffer string) {
    return (NamedParamQueryBuilder<T>) super.append(string);
  }

}
