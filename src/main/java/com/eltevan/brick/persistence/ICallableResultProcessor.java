/*
 * Callback that receives a CallableStatement and returns an object built from it, possibly
 * throwing SQLException.
 */
package com.eltevan.brick.persistence;

import com.eltevan.commons.IPublished;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * 存储过程结果处理接口
 */
public interface ICallableResultProcessor extends IPublished {
	public Object process(CallableStatement cs) throws SQLException;
}
