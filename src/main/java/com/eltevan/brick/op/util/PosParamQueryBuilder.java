/*
 * Builds query text together with positional parameters. Values are kept in the order they are
 * appended, and toHQLInfo passes the text and that ordered array to HQLInfo with no names. Callers
 * must append values in the same order as the placeholders appear in the text. The conditional
 * variants skip both the text and the value when the value is missing.
 */
package com.eltevan.brick.op.util;

import com.eltevan.brick.persistence.HQLInfo;
import com.eltevan.commons.IPublished;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class PosParamQueryBuilder<T> extends QueryBuilder<T> implements IPublished {
  List<Object> params = new ArrayList<Object>();

  public PosParamQueryBuilder() {
    super();
  }

  public PosParamQueryBuilder(StringBuffer query, Class<T> entityClass) {
    super(query, entityClass);
  }

  public PosParamQueryBuilder(StringBuffer query) {
    super(query);
  }

  public PosParamQueryBuilder(String query, Class<T> entityClass) {
    super(query, entityClass);
  }

  public PosParamQueryBuilder(String query) {
    super(query);
  }

  @Override
  public HQLInfo<T> toHQLInfo() {
    // Unlike the named builder, this always passes the values array, which is empty when nothing
    // was appended.
    return new HQLInfo<T>(query.toString(), null, params.toArray(), null, entityClass);
  }

  public PosParamQueryBuilder<T> appendParam(Object value) {
    // Null is accepted and takes up a position, so later values keep their slots.
    params.add(value);
    return this;
  }

  public PosParamQueryBuilder<T> append(String string, Object value) {
    append(string);
    appendParam(value);
    return this;
  }

  public PosParamQueryBuilder<T> append(String string, String value, LikeType type) {
    append(string);
    appendParam(addLikeChar(value, type)); 
    return this;
  }

  public PosParamQueryBuilder<T> appendNotBlank(String string, String value, LikeType type) {
    if (StringUtils.isNotBlank(value)) {
      append(string, value, type);
    }
    return this;
  }

  public PosParamQueryBuilder<T> appendNotNull(String string, Object value) {
    if (value != null) {
      append(string, value);
    }
    return this;
  }

  public PosParamQueryBuilder<T> append(StringBuffer string, Object value) {
    append(string);
    appendParam(value);
    return this;
  }

  public PosParamQueryBuilder<T> append(StringBuffer string, String value, LikeType type) {
    append(string);
    appendParam(addLikeChar(value, type));
    return this;
  }

  public PosParamQueryBuilder<T> appendNotBlank(StringBuffer string, String value, LikeType type) {
    if (StringUtils.isNotBlank(value)) {
      append(string, value, type);
    }
    return this;
  }

  /**
   * Adds the text and the value only when value is non-null; a null value leaves both out.
   */
  public PosParamQueryBuilder<T> appendNull(StringBuffer string, Object value) {
    if (value != null) {
      append(string, value);
    }
    return this;
  }
  
  
  /**
   * The base append returns this, so the cast always holds and chaining keeps the positional type.
   */
  @Override
  public PosParamQueryBuilder<T> append(String string) {
    return (PosParamQueryBuilder<T>) super.append(string);
  }

  @Override
  public PosParamQueryBuilder<T> append(StringBuffer string) {
    return (PosParamQueryBuilder<T>) super.append(string);
  }

}
