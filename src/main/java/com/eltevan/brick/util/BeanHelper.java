package com.eltevan.brick.util;

import com.eltevan.brick.exception.AppException;
import com.eltevan.commons.IPublished;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Bean helpers over commons-beanutils that throw AppException instead of checked exceptions.
 */
public class BeanHelper implements IPublished {

	/**
	 * Copies the properties that both sides have, converting types; the source may be a bean, a
	 * DynaBean or a Map.
	 */
	public static void copyProperties(Object source, Object target) {
		try {
			BeanUtils.copyProperties(target, source);
		} catch (Exception e) {
			throw new AppException("复制属性失败：" + e.getMessage(), e);
		}
	}

	public static Object getPropertyValue(Object bean, String name) {
		try {
			return PropertyUtils.getProperty(bean, name);
		} catch (Exception e) {
			throw new AppException("读取属性" + name + "失败：" + e.getMessage(), e);
		}
	}

	public static <T> T newInstance(Class<T> clazz) {
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			throw new AppException("创建" + clazz + "的实例失败：" + e.getMessage(), e);
		}
	}

	/**
	 * Sets the property, converting the value to the property's type.
	 */
	public static void setProperty(Object bean, String name, Object value) {
		try {
			BeanUtils.setProperty(bean, name, value);
		} catch (Exception e) {
			throw new AppException("设置属性" + name + "失败：" + e.getMessage(), e);
		}
	}

	protected BeanHelper() {
	}
}
