/*
 * Exercises two parts of the code cache. The first is an OSCacheManager whose entries can be
 * stored directly or produced by an ICacheLoader on the first get. The second is a CodeListManager
 * built from a Spring context, whose code tables are loaded from SQL at startup and reloaded after
 * a flush. Lookups translate between code and meaning, ignore the case of the type name and accept
 * dotted names.
 */
package com.eltevan.brick.util.codecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltevan.brick.cache.ICacheLoader;
import com.eltevan.brick.cache.impl.OSCacheManager;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.opensymphony.oscache.general.GeneralCacheAdministrator;

public class CodeListManagerTest {

	/** As an application writes it: the code tables come from SQL when the context starts. */
	public static class SqlCodeLoader extends CodeCacheLoader {
		@Override
		public void initAllCodeCache() {
			// Each call pairs a query that returns type, code and meaning with a query that
			// returns code and meaning only.
			addDbCodeList("select code_type, code, meaning from code_item where code_type = 'sex' order by code",
					"select code, meaning from code_item where code_type = 'sex' order by code");
			// This pair covers two types, color and size, with a single startup query.
			addDbCodeList("select code_type, code, meaning from code_item where code_type in ('color', 'size') order by code_type",
					"select code, meaning from code_item where code_type in ('color', 'size')");
		}
	}

	/**
	 * The timeout makes a get that blocks on a key left locked by a failed load end the test
	 * instead of hanging it.
	 */
	@Test(timeout = 10000)
	public void cacheLoadsThroughItsLoaderAndStoresNewEntries() {
		OSCacheManager<String> cache = new OSCacheManager<String>();
		cache.setCache(new GeneralCacheAdministrator());
		cache.put("greeting", new ICacheLoader<String, String>() {
			public String load(String key) {
				return "loaded " + key;
			}
		});
		// The first get has no stored value, so it runs the loader and returns its result.
		assertEquals("loaded greeting", cache.get("greeting"));
		cache.put("fresh", "stored");
		assertEquals("stored", cache.get("fresh"));
		cache.put("fresh", "replaced");
		assertEquals("replaced", cache.get("fresh"));

		// A loader that fails leaves the key free for the next get.
		final int[] calls = { 0 };
		cache.put("flaky", new ICacheLoader<String, String>() {
			public String load(String key) {
				if (calls[0]++ == 0) {
					throw new IllegalStateException("down");
				}
				return "up";
			}
		});
		try {
			cache.get("flaky");
			fail();
		} catch (IllegalStateException e) {
			assertEquals("down", e.getMessage());
		}
		// The second get calls the loader again and now receives "up".
		assertEquals("up", cache.get("flaky"));
		cache.destroy();
	}

	@Test
	public void codesLoadAtStartupAndTranslateBothWays() {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
				"com/eltevan/brick/util/codecache/codes-context.xml");
		CodeListManager codes = context.getBean(CodeListManager.class);

		// Type names match regardless of case, so "SEX" finds the sex table.
		assertEquals("{1=男, 2=女}", codes.getBizCode("SEX").toString());
		// Only the part after the dot names the table, so "person.sex" reads from sex.
		assertEquals("男", codes.code2mean("person.sex", "1"));
		// An unknown code translates to an empty string, while an unknown meaning, checked two
		// lines below, gives null.
		assertEquals("", codes.code2mean("sex", "9"));
		assertEquals("R", codes.mean2code("color", "红"));
		assertNull(codes.mean2code("color", "蓝"));
		assertTrue(codes.isCode("Color"));
		assertFalse(codes.isCode("weight"));

		// An expired table is loaded again from its SQL.
		codes.getCacheManager().flush("SEX");
		// After the flush, this lookup reloads the sex table through its per-type SQL.
		assertEquals("女", codes.code2mean("sex", "2"));

		// A table from a list of several types is loaded again with its own codes only.
		codes.getCacheManager().flush("COLOR");
		assertEquals("{R=红}", codes.getBizCode("color").toString());

		// A code added under a dotted name is found afterwards under the bare name "unit".
		codes.addBizCode("goods.unit", "kg", "千克");
		assertEquals("千克", codes.code2mean("unit", "kg"));
		codes.addBizCode("sex", "9", "未知");
		assertEquals("未知", codes.code2mean("sex", "9"));
		codes.removeBizCode("sex", "9");
		assertEquals("", codes.code2mean("sex", "9"));
		// Removing a type without a code drops the whole table, so isCode no longer knows it.
		codes.removeBizCode("color");
		assertFalse(codes.isCode("color"));
		context.close();
	}
}
