/*
 * Builds a dynamic record type from named, typed properties, each carrying a display label, then
 * creates beans of that type and keeps them in creation order. All properties must be added before
 * the first createDataBean call, which freezes them into a BasicDynaClass; any addProperty call
 * after that throws AppException. The properties map keys each DynaProperty to its label in
 * insertion order, and the beans list collects every created bean. A caller can therefore print a
 * header row of labels followed by one row per bean, as main does.
 */
package com.eltevan.brick.bizrol.digest;

import com.eltevan.brick.exception.AppException;
import com.eltevan.commons.IPublished;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;

public class DigestInfo implements IPublished, Serializable {

	private static final long serialVersionUID = 4418134090935628849L;
	private Map properties = new LinkedHashMap();
	private List beans = new ArrayList();
	private DynaClass dynaClass;
	
	public void addProperty(String name,Class type,String cnName) {
		if(dynaClass==null) {
			DynaProperty dp = new DynaProperty(name, type);
			properties.put(dp,cnName);
		}else {
			throw new AppException("已经创建了动态类,不能添加动态属性!");
		}
	}
	
	public DynaBean createDataBean() {		
		if(dynaClass==null) {
			// LinkedHashMap key order becomes the property order of the dynamic class; with no
			// properties added, the class has zero properties.
			DynaProperty[] pro = new DynaProperty[properties.size()];
			properties.keySet().toArray(pro);
			dynaClass = new BasicDynaClass("dynaClass", null, pro);
		}
		try {
			DynaBean bean = dynaClass.newInstance();
			// Every created bean is kept, including ones never filled, so getDataBeans lists them
			// all in creation order.
			beans.add(bean);
			return bean;
		} catch (Exception e) {
			throw new AppException("不能创建动态bean!",e);
		}
	}
	
	public Map getProperties() {
		return properties;
	}
	
	public List getDataBeans() {
		return beans;
	}

	/**
	 * Demo: three properties and three beans, printed as a tab-separated table with the labels as
	 * its header.
	 */
	protected static void main(String[] args) {
		DigestInfo di = new DigestInfo();
		di.addProperty("name", String.class,"姓名");
		di.addProperty("age", Integer.class,"年龄");
		di.addProperty("birthday", Date.class,"出生日期");
		DynaBean b = di.createDataBean();
		b.set("name","tester1");
		b.set("age",new Integer(77));
		b.set("birthday",new Date());
		b = di.createDataBean();
		b.set("name","tester2");
		b.set("age",73);
		b.set("birthday",new Date());
		b = di.createDataBean();
		b.set("name","tester3");
		b.set("age",71);
		b.set("birthday",new Date());
		// names and labels are filled in the same key order, so names[i] matches header column i
		// when the rows are printed.
		String[] names = new String[di.properties.size()];
		String[] labels = new String[di.properties.size()];
		Set keyset = di.properties.keySet();
		DynaProperty[] pro = new DynaProperty[keyset.size()];
		keyset.toArray(pro);
		for(int i=0;i<pro.length;i++) {
			names[i]=pro[i].getName();
			labels[i]=(String)di.properties.get(pro[i]);
			System.out.print(labels[i]+"\t\t");
		}
		System.out.println("\n-----------------------------------------");
		for(Iterator it=di.beans.iterator();it.hasNext();) {
			b=(DynaBean)it.next();
			for(int i=0;i<names.length;i++) {
				System.out.print(b.get(names[i])+"\t");
			}
			System.out.println();
		}
	}
}
