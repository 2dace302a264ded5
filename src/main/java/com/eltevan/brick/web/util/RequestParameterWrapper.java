/*
 * Copies request parameters into an insertion-ordered map so they can be serialized, filling it
 * either from a request's parameter arrays or from a query string. The two sources store values
 * differently: String[] from a request, and a List from a query string. Both getters check which
 * form is present. The no-argument constructor leaves the map empty.
 */
package com.eltevan.brick.web.util;

import com.eltevan.commons.IPublished;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 以普通javabean的形式封装request的parameter，使得它可以序列化
 *
 */
public class RequestParameterWrapper implements IPublished,Serializable {
	
	
	private static final long serialVersionUID = 1146153135602518336L;

	private final LinkedHashMap dataMap=new LinkedHashMap();
	
	public RequestParameterWrapper(HttpServletRequest request){
		copyRequestParameters(request);
	}
	
	public RequestParameterWrapper(String queryString){
		parseQueryString(queryString);
	}	
	
	public RequestParameterWrapper(){
		parseQueryString(null);
	}	
	
	public String getParameter(String paramName) {
		Object obj = dataMap.get(paramName);
		if ( obj == null ) {
			return null;
		}
		if(obj instanceof String[]){
		    String[] array = (String[]) obj;
		    return array.length > 0 ? array[0] : null;
		}
		// A List here always holds at least one element, since parseQueryString creates it with
		// its first value. That value may be null for a pair without '='.
		List values = (List)obj;
		String value=(String) values.get(0) ;
		return value;
	}
	
	public String[] getParameterValues(String paramName) {
		Object obj = dataMap.get(paramName);
		
		if ( obj == null ) {
			return null;
		}
		
		if(obj instanceof String[]){
		    // The stored array itself is returned, so changes to it change this wrapper.
		    return (String[]) obj ;
		}else{
		    List values = (List)obj;
		    return (String[])values.toArray(new String[values.size()]);
		}
	}
	
	private void copyRequestParameters(HttpServletRequest request) {

		Enumeration names = request.getParameterNames();

		while (names.hasMoreElements()) {
			String key = (String) names.nextElement();
			String[] values = request.getParameterValues(key);
		    dataMap.put(key,values ) ;
		}
	}
	
	private void parseQueryString(String queryString) {
		if(queryString!=null){
			// Pairs are split on the literal "&amp;", not on a bare "&", and each pair on its first
			// "=". Names and values are not URL-decoded.
			String[] pairs = queryString.split("&amp;");
			// With "a=1&amp;a&amp;b=2", a maps to ["1", null] and b to ["2"].
			for(int i =0; i < pairs.length; i++) {
				String[] p = pairs[i].split("=", 2);
				List values = (List)dataMap.get(p[0]);
				if ( values == null ) {
					values = new ArrayList();
					if(p.length>1)
						values.add(p[1]);
					else
						values.add(null);
					
					dataMap.put(p[0], values);
				} else {
					if(p.length>1)
						values.add(p[1]);
					else
						values.add(null);
				}
			}
		}
	}
	
}
