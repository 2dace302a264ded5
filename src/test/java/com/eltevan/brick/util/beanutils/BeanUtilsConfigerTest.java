/*
 * Checks that a converter registered through BeanUtilsConfiger replaces ConvertUtils' global
 * conversion to java.sql.Date. The converter reads both the dashed and the compact date form as
 * the same day, and it turns blank text into null.
 */
package com.eltevan.brick.util.beanutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eltevan.brick.util.beanutils.converter.SQLDateConverter;

import java.util.Collections;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.Converter;
import org.junit.After;
import org.junit.Test;

public class BeanUtilsConfigerTest {

	@After
	public void restoreDefaults() {
		// ConvertUtils keeps its converters in a global registry, so each test deregisters them
		// afterwards to leave the defaults for later tests.
		new BeanUtilsConfiger().deregisterConverts();
	}

	@Test
	public void registeredConverterTurnsBothDateFormsIntoTheSameDay() {
		BeanUtilsConfiger configer = new BeanUtilsConfiger();
		// The raw Class cast is needed because the map's key type is Class<Object>.
		configer.setConverters(Collections.<Class<Object>, Converter> singletonMap((Class) java.sql.Date.class,
				new SQLDateConverter()));
		configer.registerConverts();

		assertEquals(java.sql.Date.valueOf("2020-01-02"), ConvertUtils.convert("2020-01-02", java.sql.Date.class));
		assertEquals(java.sql.Date.valueOf("2020-01-02"), ConvertUtils.convert("20200102", java.sql.Date.class));
		assertNull(ConvertUtils.convert(" ", java.sql.Date.class));
	}
}
