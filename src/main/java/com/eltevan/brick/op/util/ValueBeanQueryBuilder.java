/*
 * A named-parameter builder that takes its values from a bean. The bean is wrapped in a
 * commons-beanutils BeanMap, and each name passed to append serves both as the bean property to
 * read and as the query parameter name. The extra overloads read the property, then pass the value
 * to the NamedParamQueryBuilder appends, so the same rules apply for like decoration, skipping
 * blank or null values, and repeated names. The overrides only narrow the return types, so calls
 * can be chained without losing this type.
 */
package com.eltevan.brick.op.util;

import com.eltevan.commons.IPublished;

import org.apache.commons.beanutils.BeanMap;
import org.apache.commons.lang.StringUtils;

public class ValueBeanQueryBuilder<T> extends NamedParamQueryBuilder<T> implements IPublished {
  /**
   * Property view of the bean passed to the constructor, read through getParamValue.
   */
  BeanMap valuebean;

  public ValueBeanQueryBuilder(String query, Object valuebean) {
    super(query);
    this.valuebean = new BeanMap(valuebean);
  }

  public ValueBeanQueryBuilder(String query, Object valuebean, Class<T> entityClass) {
    super(query, entityClass);
    this.valuebean = new BeanMap(valuebean);
  }

  public ValueBeanQueryBuilder(StringBuffer query, Object valuebean) {
    super(query);
    this.valuebean = new BeanMap(valuebean);
  }

  public ValueBeanQueryBuilder(StringBuffer query, Object valuebean, Class<T> entityClass) {
    super(query, entityClass);
    this.valuebean = new BeanMap(valuebean);
  }

  /**
   * Always adds the parameter, even when the bean property is null. For example, append(" and age
   * = :age", "age") stores the bean's age under "age".
   */
  public ValueBeanQueryBuilder<T> append(String string, String name) {
    append(string);
    appendParam(name, getParamValue(name));
    return this;
  }

  /**
   * The property value is turned into text before decoration, so a non-String property such as 5
   * with RIGHT becomes "5%".
   */
  public ValueBeanQueryBuilder<T> append(String string, String name, LikeType type) {
    append(string, name, getStringParamValue(name), type);
    return this;
  }

  String getStringParamValue(String name) {
    Object value = getParamValue(name);
    return value != null ? value.toString() : null;
  }

  public ValueBeanQueryBuilder<T> append(StringBuffer string, String name) {
    append(string, name, getParamValue(name));
    return this;
  }

  public ValueBeanQueryBuilder<T> append(StringBuffer string, String name, LikeType type) {
    append(string, name, getStringParamValue(name), type);
    return this;
  }

  /**
   * The property is read once, and the same text is both tested and stored. A blank or null
   * property adds neither text nor parameter.
   */
  public ValueBeanQueryBuilder<T> appendNotBlank(String string, String name, LikeType type) {
    String value = getStringParamValue(name);
    if (StringUtils.isNotBlank(value)) {
      append(string, name, value, type);
    }
    return this;
  }

  public ValueBeanQueryBuilder<T> appendNotBlank(StringBuffer string, String name, LikeType type) {
    String value = getStringParamValue(name);
    if (StringUtils.isNotBlank(value)) {
      append(string, name, value, type);
    }
    return this;
  }

  /**
   * Unlike append(string, name), a null property leaves out the text as well as the parameter.
   */
  public ValueBeanQueryBuilder<T> appendNotNull(String string, String name) {
    Object value = getParamValue(name);
    if (value != null) {
      append(string, name, value);
    }
    return this;
  }

  public ValueBeanQueryBuilder<T> appendNotNull(StringBuffer string, String name) {
    Object value = getParamValue(name);
    if (value != null) {
      append(string, name, value);
    }
    return this;
  }

  /**
   * Writes to the map directly rather than through appendParam(name, value), with the same effect:
   * a null name is ignored and a repeated name overwrites the earlier value.
   */
  public ValueBeanQueryBuilder<T> appendParam(String name) {
    if (name != null) {
      params.put(name, getParamValue(name));
    }
    return this;
  }

  Object getParamValue(String key) {
    return valuebean.get(key);
  }

  /**
   * Delegates to the superclass. The cast holds because every superclass append returns this.
   */
  @Override
  public ValueBeanQueryBuilder<T> append(String string, String name, Object value) {
    return (ValueBeanQueryBuilder<T>) super.append(string, name, value);
  }

  @Override
  public ValueBeanQueryBuilder<T> append(String string, String name, String value, LikeType type) {
    return (ValueBeanQueryBuilder<T>) super.append(string, name, value, type);
  }

  @Override
  public ValueBeanQueryBuilder<T> append(String string) {
    return (ValueBeanQueryBuilder<T>) super.append(string);
  }

  @Override
  public ValueBeanQueryBuilder<T> append(StringBuffer string, String name, Object value) {
    return (ValueBeanQueryBuilder<T>) super.append(string, name, value);
  }

  @Override
  public ValueBeanQueryBuilder<T> append(StringBuffer string, String name, String value, LikeType type) {
    return (ValueBeanQueryBuilder<T>) super.append(string, name, value, type);
  }

  @Override
  public ValueBeanQueryBuilder<T> append(StringBuffer string) {
    return (ValueBeanQueryBuilder<T>) super.append(string);
  }

  @Override
  public ValueBeanQueryBuilder<T> appendNotBlank(String string, String name, String value, LikeType type) {
    return (ValueBeanQueryBuilder<T>) super.appendNotBlank(string, name, value, type);
  }

  @Override
  public ValueBeanQueryBuilder<T> appendNotBlank(StringBuffer string, String name, String value, LikeType type) {
    return (ValueBeanQueryBuilder<T>) super.appendNotBlank(string, name, value, type);
  }

  @Override
  public ValueBeanQueryBuilder<T> appendNotNull(String string, String name, Object value) {
    return (ValueBeanQueryBuilder<T>) super.appendNotNull(string, name, value);
  }

  @Override
  public ValueBeanQueryBuilder<T> appendNotNull(StringBuffer string, String name, Object value) {
    return (ValueBeanQueryBuilder<T>) super.appendNotNull(string, name, value);
  }

  @Override
  public ValueBeanQueryBuilder<T> appendParam(String name, Object value) {
    return (ValueBeanQueryBuilder<T>) super.appendParam(name, value);
  }
}
