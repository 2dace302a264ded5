/*
 * Turns every row of a JDBC result set into a standalone BasicDynaBean so that it can serve as a
 * Spring ResultSetExtractor. A ResultSetDynaClass reads the column layout and walks the rows. Each
 * row bean is copied into a new bean of a BasicDynaClass that has the same properties. The copies
 * are returned in row order.
 */
package com.eltevan.brick.persistence;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.util.BeanHelper;
import com.eltevan.commons.IPublished;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.ResultSetDynaClass;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public class BasicDynaBeanResultSetExtractor implements ResultSetExtractor, IPublished {

    @SuppressWarnings({ "unchecked", "rawtypes" })
	public List<DynaBean> extractData(ResultSet rs) throws SQLException, DataAccessException {
	   List<DynaBean> resultLocal = new ArrayList<DynaBean>();
	   ResultSetDynaClass rsdc=new ResultSetDynaClass(rs);
       // The row beans from ResultSetDynaClass read from the result set's current row, so copying
       // them into beans of this class keeps each row's values after the cursor moves on.
       BasicDynaClass basicDynaClass2=new BasicDynaClass("BasicDynaBean", BasicDynaBean.class,rsdc.getDynaProperties());
       Iterator iter=rsdc.iterator();
       while(iter.hasNext()){
           DynaBean oldBean=(DynaBean) iter.next();
           DynaBean newBean;
           try {
               newBean=basicDynaClass2.newInstance();
           } catch (Exception e) {
               throw new AppException(e);
           }
           BeanHelper.copyProperties(oldBean, newBean);
           resultLocal.add(newBean);
       }
	   return resultLocal; 
	}

}
