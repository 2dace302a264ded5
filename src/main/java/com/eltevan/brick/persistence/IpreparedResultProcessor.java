package com.eltevan.brick.persistence;

import com.eltevan.commons.IPublished;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 结果集接口
 *
 */
public interface IpreparedResultProcessor extends IPublished {
	
	/**
	 * 查询执行。
	 * 
	 * @param ps
	 *            预编译语句
	 * @throws SQLException
	 */
	public Object process(PreparedStatement ps) throws SQLException;
}
