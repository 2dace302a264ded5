/*
 * Base for the query builders. It owns the query text buffer and the optional entity class, offers
 * text appends that ignore null, and leaves packing text and parameters into an HQLInfo to
 * subclasses. LikeType and addLikeChar supply the wildcard decoration that subclasses apply to
 * LIKE values.
 */
package com.eltevan.brick.op.util;

import com.eltevan.brick.persistence.HQLInfo;
import com.eltevan.commons.IPublished;

public abstract class QueryBuilder<T> implements IPublished {

  public static class LikeType extends org.apache.commons.lang.enums.Enum implements IPublished {
    private static final long serialVersionUID = 2712250948110651503L;

    LikeType(String name) {
      super(name);
    }

    public static final LikeType LEFT = new LikeType("left");

    public static final LikeType RIGHT = new LikeType("right");

    /**
     * %somestring%类型
     */
    public static final LikeType LIKE = new LikeType("like");

    public static final LikeType NONE = new LikeType("none");
  }

  protected StringBuffer query;
  protected Class<T> entityClass;

  public QueryBuilder(StringBuffer query) {
    this(query, null);
  }

  /**
   * A given StringBuffer is used directly, not copied, so later appends also appear in the
   * caller's buffer. A null buffer is replaced by a new empty one.
   */
  public QueryBuilder(StringBuffer query, Class<T> entityClass) {
    super();
    if (query != null) {
      this.query = query;
    } else {
      this.query = new StringBuffer();
    }
    this.entityClass = entityClass;
  }

  public QueryBuilder(String query) {
    this(query, null);
  }

  public QueryBuilder() {
    this((StringBuffer) null, null);
  }

  public QueryBuilder(String query, Class<T> entityClass) {
    this(query != null ? new StringBuffer(query) : new StringBuffer(), entityClass);
  }

  public QueryBuilder<T> append(String string) {
    if (string != null)
      query.append(string);
    return this;
  }

  public QueryBuilder<T> append(StringBuffer string) {
    if (string != null)
      query.append(string);
    return this;
  }

  public abstract HQLInfo<T> toHQLInfo();

  /**
   * LEFT gives "%abc", RIGHT gives "abc%" and LIKE gives "%abc%". NONE, null or any other type
   * returns the value unchanged. Types are compared by reference.
   */
  public static String addLikeChar(String value, QueryBuilder.LikeType type) {
    if (type == QueryBuilder.LikeType.LIKE || type == QueryBuilder.LikeType.LEFT)
      value = "%" + value;
    if (type == QueryBuilder.LikeType.LIKE || type == QueryBuilder.LikeType.RIGHT)
      value = value + "%";
    return value;
  }

}
