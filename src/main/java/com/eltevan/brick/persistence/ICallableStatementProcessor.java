package com.eltevan.brick.persistence;

import com.eltevan.commons.IPublished;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * 调用存储处理接口
 *
 */
public interface ICallableStatementProcessor extends IPublished {
	/**
	 * 处理存储过程。
	 * 
	 * @param cs
	 *            存储过程调用语句
	 * @throws SQLException
	 */
	public void process(CallableStatement cs) throws SQLException;
}
