/*
 * Static helpers read request parameters with defaults, join multi-valued parameters into one
 * string, prefix urls with the context path, and re-decode query-string parameter values.
 * decodeQueryString hands its work to the nested QueryParameterDecoder. The decoder re-parses the
 * raw query string and tests each non-ASCII value's bytes against GB18030 and UTF-8 byte patterns.
 * It then writes the chosen decoding back into the request's value arrays, by occurrence index.
 * All members are static and share only the logger.
 */
package com.eltevan.brick.web.util;

import com.eltevan.commons.IPublished;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RequestHelper implements IPublished {
	private static final Logger logger = Logger.getLogger(RequestHelper.class);

	/**
	 * 取request的指定参数值。如果未提供参数值，则使用默认值。
	 * 
	 * @param request  servlet request.
	 * @param paramKey parameter key.
	 * @param defVal   default parameter value.
	 * @return parameter value.
	 */
	public static String getParameter(ServletRequest request, String paramKey, String defVal) {
		// A blank key returns null without reading the request, so defVal is not applied. A
		// missing or empty value returns defVal, e.g. "" with defVal "1" gives "1", while a
		// whitespace-only value is returned as is.
		String paramvalue = null;
		if(StringUtils.isNotBlank(paramKey)){
	    	paramvalue = request.getParameter(paramKey);
	    	if(StringUtils.isEmpty(paramvalue)) {
	    		paramvalue = defVal;
	    	}
		}
		
		return paramvalue;
	}	
	
	/**
	 * 对request的查询参数进行解码。
	 * 解码操作结果会写回request的参数值数组。
	 * 
	 * @param request  servlet request.
	 * @param defaultUtf8  如果不能识别查询参数编码，是否缺省使用UTF-8编码进行解码。
 	 *                     如果为false，则在不能识别查询参数编码时使用GB18030进行解码。
	 * @param 	guessEncoding  参数同时符合GB18030和UTF-8编码时，是否猜测编码并重新解码。
	 *                         为false时不处理此类参数。
	 * @throws  UnsupportedEncodingException  
	 */
	public static void decodeQueryString(HttpServletRequest request, boolean defaultUtf8, boolean guessEncoding) 
		throws UnsupportedEncodingException {
		// Parameter values read from the request before this call do not see the re-decoded
		// strings.
		QueryParameterDecoder.decodeParameters(request, defaultUtf8, guessEncoding);
	}

	/**
	 * parameterName对应多个值时，返回以字符串形式显示。
	 * @param parameterName 参数名称
	 * @return parameterName 所包含的值，每项为“序号：值”，用;隔开
	 */
	public static String getParameterValues(HttpServletRequest request,String parameterName)
	{
		// Values ["a","b"] give "0：a;1：b;", with a full-width colon and a trailing ';'; a missing
		// parameter gives "".
		String[] pValues = request.getParameterValues(parameterName);
		StringBuffer sbuff = new StringBuffer();
		if(pValues!=null)
		{
			for(int i=0;i<pValues.length;i++)
				sbuff.append(i).append("：").append(pValues[i]).append(";");
		}
		return sbuff.toString();
	}
	
	public static String prefixContextPath(String url,HttpServletRequest request){
		return prefixContextPath(url,request.getContextPath());
	}
	
	/**
	 * A url that does not start with "/" is still prefixed directly, so "x" with "/app" becomes
	 * "/appx".
	 */
	public static String prefixContextPath(String url, String contextPath){
		if(url==null)
			return null;
		if("".equals(url))
			return url;
		
		// With contextPath "/app", "/x" and "/apple.jsp" become "/app/x" and "/app/apple.jsp",
		// "/app" and "/app/x" are kept. An empty context path leaves every url unchanged.
		if(url.equals(contextPath) || url.startsWith(contextPath + "/")){
			return url;
		}else{
			return contextPath+url;
		}
		
	}
	
	public static String prefixContextPath(String url,PageContext pageContext){
		return prefixContextPath(url,(HttpServletRequest)pageContext.getRequest());
	}	

    private static class QueryParameterDecoder {
        
        /**
         * Only the raw query string is examined, so parameters sent in the request body are not
         * re-decoded. The counter for each name maps the n-th occurrence in the query string to
         * index n of that name's value array.
         */
        static void decodeParameters(HttpServletRequest request, boolean defaultUtf8, boolean guessEncoding) 
        	throws UnsupportedEncodingException {
        	String queryString = request.getQueryString();
        	// With no query string there is nothing to decode.
        	if (queryString == null) {
        		return;
        	}
        	
        	String[] params = queryString.split("&");
        	String[][] names = new String[params.length][2];
        	
        	Map counters = new HashMap();
        	
        	for (int i = 0, length = names.length; i < length; i++) {
        		// Limit 2 keeps any further '=' inside the value. A pair without '=' is counted
        		// but not decoded. The name is decoded as the container decodes it, so that
        		// "items%5B0%5D.name" is looked up as "items[0].name".
        		names[i] = params[i].split("=", 2);
        		names[i][0] = URLDecoder.decode(names[i][0], ISO8859_1_CHARSET_NAME);
        		ParameterCounter counter = (ParameterCounter)counters.get(names[i][0]);
        		if (counter == null) {
        			counter = new ParameterCounter();
        			// Starting at -1 makes the first increment yield index 0, so "a=1&a=2" writes
        			// to indexes 0 and 1 of the values of a.
        			counter.count = -1;
        			counters.put(names[i][0], counter);
        		}
        		counter.count ++;
        		
        		if (names[i].length > 1) {
        			String value = URLDecoder.decode(names[i][1], ISO8859_1_CHARSET_NAME);
        			// Empty and all-ASCII values read the same in every charset tried here, so
        			// they keep the value the container decoded.
        			if (!"".equals(value) && !ASCII_PATTERN.matcher(value).matches()) {
        				boolean isGB18030 = GB18030_PATTERN.matcher(value).matches();
        				boolean isUTF8 = UTF8_MULTIBYTE_PATTERN.matcher(value).matches();
        				String result;
        				byte[] bytesValue = value.getBytes(ISO8859_1_CHARSET_NAME);
        				if (!isGB18030) {
        					if (!isUTF8) {
        						logger.warn(new StringBuffer("参数编码识别失败，未进行处理【")
	        						.append(names[i][0]).append("┆").append(names[i][1]).append("】〖")
	        						.append(GB18030_CHARSET_NAME).append("┆").append(new String(bytesValue, GB18030_CHARSET_NAME))
	        						.append("〗〖").append(UTF8_CHARSET_NAME).append("┆").append(new String(bytesValue, UTF8_CHARSET_NAME))
	        						.append("〗").toString());        						
        						// Skipping leaves the container's value in place; the log shows
        						// the bytes read both ways.
        						continue;
        					} else {
        						result = new String(bytesValue, UTF8_CHARSET_NAME);
        					}
        				} else if (!isUTF8) {
        					result = new String(bytesValue, GB18030_CHARSET_NAME);
        				} else {//isGB18030 && isUTF8
        					// Bytes that fit both patterns are ambiguous, and without guessing the
        					// container's value is kept.
        					if (!guessEncoding) {
        						continue;
        					}
        					String valueInUTF8 = new String(bytesValue, UTF8_CHARSET_NAME);
	        				if (CHINESE_PATTERN.matcher(valueInUTF8).matches()) {
	        					result = valueInUTF8;
	        					if (logger.isInfoEnabled()) {
        							logger.info(new StringBuffer("经猜测得到参数【")
		        						.append(names[i][0]).append("┆").append(UTF8_CHARSET_NAME).append("┆").append(result).append("】〖")
		        						.append(GB18030_CHARSET_NAME).append("┆").append(new String(bytesValue, GB18030_CHARSET_NAME))
		        						.append("〗〖").append(ISO8859_1_CHARSET_NAME).append("┆").append(names[i][1]).append("〗")
		        						.toString());        						        							
        						}
	        				} else {
	        					String charset = defaultUtf8 ? UTF8_CHARSET_NAME : GB18030_CHARSET_NAME;
	        					result = new String(bytesValue, charset);
	        					if (logger.isInfoEnabled()) {
        							logger.info(new StringBuffer("无法识别参数编码，将使用默认编码【")
		        						.append(names[i][0]).append("┆").append(charset).append("】〖")
		        						.append(UTF8_CHARSET_NAME).append("┆").append(new String(bytesValue, UTF8_CHARSET_NAME))
										.append("〗〖").append(GB18030_CHARSET_NAME).append("┆").append(new String(bytesValue, GB18030_CHARSET_NAME))
		        						.append("〗").toString());        						
        						}
	        				}
        				}
        				// Writes into the array returned for the decoded name, at this occurrence's
        				// index.
        				request.getParameterValues(names[i][0])[counter.count] = result;
        			}
        		}
        	}
        }
        
        /**
         * A mutable holder lets each map entry be incremented in place, with no re-put.
         */
        static class ParameterCounter {
        	int count;
        }
        
    	static final String UTF8_CHARSET_NAME = "UTF-8";
    	static final String GB18030_CHARSET_NAME = "GB18030";
    	static final String ISO8859_1_CHARSET_NAME = "ISO8859-1";
        /**
         * Each alternative is one lead char in a byte range followed by a fixed count of chars in
         * \x80-\xbf, and the whole value must be a run of such units.
         */
        static final Pattern UTF8_MULTIBYTE_PATTERN = Pattern.compile("^(?:[\\x00-\\x7f]|[\\xfc-\\xff][\\x80-\\xbf]{5}|"
																		+ "[\\xf8-\\xfb][\\x80-\\xbf]{4}|"
																		+ "[\\xf0-\\xf7][\\x80-\\xbf]{3}|"
																		+ "[\\xe0-\\xef][\\x80-\\xbf]{2}|"
																		+ "[\\xc0-\\xdf][\\x80-\\xbf]"
																		+ ")+$");
        static final Pattern GB18030_PATTERN = Pattern.compile("^(?:[\\x00-\\x7f]|[\\x81-\\xfe][\\x40-\\xfe]|[\\x81-\\xfe][\\x30-\\x39][\\x81-\\xfe][\\x30-\\x39])+$");
        static final Pattern CHINESE_PATTERN = Pattern.compile("^([\\x00-\\x7f]|[\\u4e00-\\u9fa5])+$");
        static final Pattern ASCII_PATTERN = Pattern.compile("^([\\x00-\\x7f])+$");
    }
    
}
