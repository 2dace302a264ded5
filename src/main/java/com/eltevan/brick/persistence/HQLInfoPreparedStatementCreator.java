/*
 * Builds a JDBC PreparedStatement from an HQLInfo for Spring's JdbcTemplate. First it turns string
 * values of Hibernate DATE or TIMESTAMP parameters into java.sql dates. When parameter names are
 * present, it rewrites each :name outside quoted literals into ? and builds the positional value
 * list in the order the names occur. It then prepares a scroll-insensitive, read-only statement
 * and binds the values by position, with nulls bound by unknown type.
 */
package com.eltevan.brick.persistence;

import com.eltevan.brick.exception.DataAccessException;
import com.eltevan.commons.IPublished;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.type.Type;
import org.hibernate.util.StringHelper;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.SqlTypeValue;
import org.springframework.jdbc.core.StatementCreatorUtils;

public class HQLInfoPreparedStatementCreator implements 
    PreparedStatementCreator, IPublished {
    private static final Logger logger = Logger.getLogger(HQLInfoPreparedStatementCreator.class);
	private HQLInfo<?> hqlInfo;
	public HQLInfoPreparedStatementCreator(HQLInfo<?> param){
		hqlInfo = param;
	}
	public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
		String sql = hqlInfo.getHql();            
        String[] names=hqlInfo.getParaNames();
        Type[] types=hqlInfo.getParaTypes();
        Object[] values=hqlInfo.getParaValues();
        // 将指定类型的参数转换为java.util.Date
        if (types != null) {
			for (int i = 0; i < types.length; i++) {
				if (Hibernate.DATE.equals(types[i])
						|| Hibernate.TIMESTAMP.equals(types[i])) {
					Object value = values[i];
					if (value != null) {
						if (!(value instanceof Date)) {
							String strValue = value.toString();
							if (Hibernate.TIMESTAMP.equals(types[i])) {
								values[i] = Timestamp.valueOf(strValue);
							}
							if (Hibernate.DATE.equals(types[i])) {
								values[i] = java.sql.Date.valueOf(strValue);
							}
						}
					}
				}
			}
        }
        // A name used twice adds its value twice, so the rebuilt array lines up with the ? marks
        // one to one.
        if(names!=null)
        {
            List<Object> paramsList=new ArrayList<Object>();
            sql=bindNamedParameters(sql,names,values,paramsList);
            values=new Object[paramsList.size()];
            paramsList.toArray(values);
        }
        logger.info("---> execute sql: " + sql);
		PreparedStatement ps = con.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if(values[i] != null){
					ps.setObject(i+1, values[i]);
					logger.trace("---> para: " + (i + 1) + " ," + values[i]);
				} else {
					// A null has no Java type to infer from, so Spring's helper chooses how to
					// bind it as an unknown SQL type.
					StatementCreatorUtils.setParameterValue(ps, i + 1, SqlTypeValue.TYPE_UNKNOWN, null);
				}
			}
		}
		return ps;
	}
    /**
     * Scans the SQL one character at a time and copies it into the buffer, replacing each :name
     * with ? and appending its value to paramsList. Text inside single quotes is copied untouched.
     * For example, "a=:x and b='p:q' or c=:x" with names {x} becomes "a=? and b='p:q' or c=?", and
     * the list is [v, v].
     */
    private String bindNamedParameters(String sql, String[] names, Object[] objects, List<Object> paramsList)
    {
        StringBuffer buffer = new StringBuffer();
        boolean isInString = false;
        int strLength=sql.length();
        for(int i=0;i<strLength;i++) {
            char c = sql.charAt(i);
            if(isInString) {
                if(c =='\'') isInString = false;
                buffer.append(c);
                continue;
            }
            if(c=='\'') {
                isInString = true;
                buffer.append(c);
                continue;
            }
            if(c==':') {
                // The name runs from just after the colon up to the first delimiter character, or
                // up to the end of the string if there is none.
                int i2=StringHelper.firstIndexOfChar(sql, " \n\r\f\t,()=<>&|+-=/*'^![]#~\\", i+1);
                int j = i2 < 0 ? sql.length() : i2 ;
                String name = sql.substring(i + 1, j);
                if("".equals(name)) throw new com.eltevan.brick.exception.DataAccessException("SQL中参数名为空 : '" + sql + "'");
                int pos = indexOfParameterName(name, names);
                if(pos>=0)
                {
                    buffer.append("?");
                    paramsList.add(objects[pos]);
                } else
                {
                    throw new com.eltevan.brick.exception.DataAccessException("SQL中存在为给定的参数" + name + " : '" + sql + "'");
                }
                // Setting i to j-1 means that the loop's increment lands on the delimiter, which
                // is then processed normally.
                i = j - 1;
                continue;
            }
            // A bare ? outside quotes would shift the positional binding, so it is rejected.
            if(c=='?') throw new com.eltevan.brick.exception.DataAccessException("命名参数查询中不能包含未命名参数'?' : '" + sql + "'");
            buffer.append(c);
        }
        return buffer.toString();
    }

    /**
     * A linear search that returns the first matching index, or -1 when the name is not found.
     */
    private int indexOfParameterName(String param, String params[])
    {
        for(int i=0;i<params.length;i++)
        {
            if(param.equals(params[i])) return i;
        }
        return -1;
    }
}
