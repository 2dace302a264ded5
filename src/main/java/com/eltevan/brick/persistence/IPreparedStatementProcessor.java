package com.eltevan.brick.persistence;

import com.eltevan.commons.IPublished;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * SQL预置处理接口
 *
 */
public interface IPreparedStatementProcessor extends IPublished {
	
	/**
	 * 处理PreparedStatement。这是根据sql语句进行的操作。
	 * 
	 * @param ps
	 *            预编译语句
	 * @throws SQLException
	 */
	public void process(PreparedStatement ps) throws SQLException;
}
