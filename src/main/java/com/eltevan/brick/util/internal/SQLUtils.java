package com.eltevan.brick.util.internal;

import com.eltevan.brick.util.StringHelper;
import com.eltevan.commons.IPublished;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <b>sql工具类</b>
 * 
 */
public class SQLUtils implements IPublished
{
	/**
	 * Its length (8) is the skip width used in dealOrderBy. Its space is replaced with \s+ so that
	 * any run of whitespace between order and by matches.
	 */
	private static final String orderByKeyword = "order by";

	/**
	 * sql分析，从select-from部分中获得查询字段信息，仅针对本系统框架。
	 * 
	 * @param sql
	 * @return 去掉表别名或表名和去空白字符等干扰成分，并切分成数组的select字段
	 */
	public static String[] getQueryFields(String sql)
	{
		String[] queryFields = getRudeFields(sql);
		if (queryFields != null)
		{
			for (int i = 0; i < queryFields.length; i++)
			{
				int dotIndex = queryFields[i].indexOf(".");
				if (-1 != dotIndex)
				{
					// 去掉表别名或表名
					queryFields[i] = queryFields[i].substring(dotIndex + 1).trim();
				}
				else
					// 去掉空白字符
					queryFields[i] = queryFields[i].trim();
				// This runs after the table prefix is cut off. So "t.name as n" becomes "name as
				// n" and then "n", while "t.name" without an alias stays "name".
				int spaceIndex = queryFields[i].lastIndexOf(" ");
				if (-1 != spaceIndex)
				{
					// 取最后一个空格之后的部分（字段别名）
					queryFields[i] = queryFields[i].substring(spaceIndex + 1).trim();
				}
			}
		}
		return queryFields;
	}

	/**
	 * sql分析，从select-from部分中获得查询字段信息，本系统框架适用于此方法。
	 * 
	 * @param sql
	 * @return null或粗糙的select字段
	 */
	public static String[] getRudeFields(String sql)
	{
		if (sql == null)
			return null;
		// Both words are searched case-insensitively, and only their first occurrences are used;
		// "from" only as a whole word, so an alias such as "fromName" is passed. Fields are cut out
		// only when select comes before from; otherwise the result is null.
		int selectPos = sql.toLowerCase().indexOf("select");
		Matcher from = Pattern.compile("(?i)\\bfrom\\b").matcher(sql);
		int fromPos = from.find() ? from.start() : -1;
		String[] fields = null;
		if (-1 != selectPos && selectPos < fromPos)
		{
			// 6 is the length of "select". The text is split on every comma between the two
			// keywords.
			fields = sql.substring(selectPos + 6, fromPos).split(",");
			for (int i = 0; i < fields.length; i++)
			{
				String field = fields[i];
				if (-1 != field.indexOf("distinct"))
				{
					// Only lowercase "distinct" triggers this. The bracket pattern is a character
					// class, so it also strips '|' from the field.
					field = StringHelper.regexReplace("distinct", "", field);
					field = StringHelper.regexReplace("[(|)]", "", field);
					fields[i] = field;
				}
			}
		}
		return fields;
	}

	/**
	 * 使字串（经常是sql）中的order by规范
	 * 
	 * @param str
	 * @return
	 */
	public synchronized static String dealOrderBy(String str)
	{
		// 若特定格式的空格（包括空格、制表符、换页、换行）多于一个则替换成一个空格
		String sqlStr = StringHelper.regexReplace("\\s+", " ", str);
		// The whitespace is already collapsed, so the lowercase copy has the same offsets as
		// sqlStr. A position found in the copy can index sqlStr directly. Only the last order by
		// is rewritten, in lowercase.
		// 使order by子句规范
		if (StringHelper.exist(orderByKeyword.replace(" ", "\\s+"), sqlStr.toLowerCase()))
		{
			// 在小写副本中把order与by之间的空白统一成单个空格，用于定位
			String tmpOrderBy = StringHelper.regexReplace(orderByKeyword.replace(" ", "\\s+"), orderByKeyword, sqlStr
					.toLowerCase());
			// 最后位置的'order by'
			int pos = tmpOrderBy.lastIndexOf(orderByKeyword);
			// 确保最后位置的'order by'的前后是单个空格
			sqlStr = new StringBuffer(sqlStr.substring(0, pos)).append(orderByKeyword).append(
					sqlStr.substring(pos + orderByKeyword.length())).toString();

		}
		return sqlStr;
	}

}
