package com.eltevan.brick.util.hql;

import com.eltevan.brick.util.internal.SQLUtils;
import com.eltevan.commons.IPublished;

/**
 * <b>sql工具类</b>
 * 
 */
public class HqlUtil extends SQLUtils implements IPublished {
}
