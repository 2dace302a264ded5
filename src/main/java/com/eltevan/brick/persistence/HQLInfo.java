/*
 * Holds one query plus its parameters for the persistence layer to run. The query is either SQL or
 * HQL, and it targets either Oracle or MySQL. The parameter names, values and types are parallel
 * arrays. The values can be given directly as an array, or they can be read from a bean's
 * properties by name. Instances are compared and hashed by value, and clone copies the arrays so
 * that a clone can be edited on its own.
 */
package com.eltevan.brick.persistence;

import com.eltevan.brick.util.BeanHelper;
import com.eltevan.commons.IPublished;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.hibernate.type.Type;

public class HQLInfo<T> implements IPublished, Serializable,Cloneable
{
    private static final long serialVersionUID = 390917910275162862L;
	/**
	 * Values for type. The field starts at 0, which matches neither constant, so isHql and isSql
	 * both return false until setType is called.
	 */
	public static final int SQL=1;
	public static final int HQL=2;

	/**
	 * Values for database. The same zero default applies, so isOracle and isMySQL both return
	 * false until setDatabase is called.
	 */
	public static final int ORACLE=1;
	public static final int MYSQL=2;

	private String hql;
	/**
	 * These empty defaults hold only until a constructor runs. HQLInfo("...") leaves paraNames and
	 * paraTypes null, while paraValues stays empty because setParaValues(null) does nothing.
	 */
	private String[] paraNames=new String[0];
	private Object[] paraValues=new Object[0];
	private Type[] paraTypes=new Type[0];
	private int type;
	private int database;
	
	private Class<T> entityClass;

	public HQLInfo(String hql) 
	{
		this(hql,null,null,null);
	}
	
	public HQLInfo(String hql,Object[] paraValues,Type[] paraTypes) 
	{
		this(hql,null,paraValues,paraTypes);
	}

	public HQLInfo(String hql,String[] paraNames,Object vo) 
	{
		this(hql,paraNames,vo,null);
	}

	public HQLInfo(String hql,String[] paraNames,Object vo,Type[] paraTypes) 
	{
	    this(hql,paraNames,vo,paraTypes,null);
	}
	public HQLInfo(String hql,String[] paraNames,Object vo,Type[] paraTypes,Class<T> entityClass) 
	{
	    this.hql=hql;
	    this.paraNames=paraNames;
		setParaValues(vo);
		this.paraTypes=paraTypes;
	    this.entityClass=entityClass;
	}
    /**
     * A passed Object[] becomes the values as is. Any other non-null object is read as a bean, one
     * property per name. For example, names {"id","name"} give values {vo.id, vo.name}. If no
     * names are set, the values are left unchanged.
     */
    void setParaValues(Object vo) 
    {
        if(vo!=null)
        {	
        	if(vo instanceof Object[])
        	{
        		this.paraValues=(Object[])vo;
        	}
        	else if(paraNames!=null&&paraNames.length>0)
        	{
        		this.paraValues = new Object[paraNames.length];
        		for (int i = 0; i < paraNames.length; i++)
        		{
        			paraValues[i]=BeanHelper.getPropertyValue(vo,paraNames[i]);
        		}
        	}	
        }	        
    }

	@Override
	public HQLInfo<T> clone() throws CloneNotSupportedException
	{
		// super.clone copies the fields shallowly. The arrays are then cloned, so that replacing
		// an element in the clone does not touch the original, although the elements themselves
		// are still shared.
		HQLInfo<T> cloned=(HQLInfo<T>)super.clone();
		if(paraNames!=null)
		{
			cloned.setParaNames(paraNames.clone());
		}
		if(paraTypes!=null)
		{
			cloned.setParaTypes(paraTypes.clone());
		}
		if(paraValues!=null)
		{
			// Because the argument is an Object[], this call resolves to the public Object[]
			// overload and stores the copy directly, without reading any bean properties.
			cloned.setParaValues(paraValues.clone());
		}
		return cloned;
	}	
	@Override
	public boolean equals(Object obj)
	{
		if ( !(obj instanceof HQLInfo) ) return false;
		HQLInfo<?> castOther = (HQLInfo<?>) obj;
		
		// EqualsBuilder compares the arrays element by element, so two instances built from
		// separate but equal arrays are equal. The database field takes no part.
		return new EqualsBuilder()
				.append(this.hql, castOther.hql)
				.append(this.type, castOther.type)
				.append(this.paraNames, castOther.paraNames)
				.append(this.paraTypes, castOther.paraTypes)
				.append(this.paraValues, castOther.paraValues)
				.append(this.entityClass, castOther.entityClass).isEquals();
	}

	public Class<T> getEntityClass()
	{
		return entityClass;
	}
	public String getHql() 
	{
		return hql;
	}
	public String[] getParaNames() 
	{
		return paraNames;
	}
	public Type[] getParaTypes() 
	{
		return paraTypes;
	}
	public Object[] getParaValues() 
	{
		return paraValues;
	}
	public int getType() 
	{
		return type;
	}
	@Override
	public int hashCode()
	{
		// This hash uses the same fields as equals, so equal instances always hash alike.
		return new HashCodeBuilder(-1882470439, 12593295)
				.append(hql)
				.append(type)
				.append(paraNames)
				.append(paraTypes)
				.append(paraValues)
				.append(entityClass)
				.toHashCode();
	}
	public boolean isHql() 
	{
		if(type==HQL)
		{
			return true;
		}
		return false;
	}
	public boolean isSql() 
	{
		if(type==SQL)
		{
			return true;
		}
		return false;
	}
	
	public boolean isMySQL() 
	{
		if(database==MYSQL)
		{
			return true;
		}
		return false;
	}
	public boolean isOracle() 
	{
		if(database==ORACLE)
		{
			return true;
		}
		return false;
	}
	
	public void setEntityClass(Class<T> entityClass)
	{
		this.entityClass = entityClass;
	}
	public void setHql(String hql) 
	{
		this.hql = hql;
	}

	public void setParaNames(String[] paraNames) 
	{
		this.paraNames = paraNames;
	}

	public void setParaTypes(Type[] paraTypes) 
	{	    
		this.paraTypes = paraTypes;
	}

	public void setParaValues(Object[] paraValues) 
	{
	    this.paraValues = paraValues;
	}

	public void setType(int type) 
	{
		this.type = type;
	}
    public int getDatabase()
    {
        return database;
    }
    public void setDatabase(int database)
    {
        this.database = database;
    }
}
