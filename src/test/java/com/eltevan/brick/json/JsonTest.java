/*
 * Checks JSON output of a page query response whose rows are DynaBeans holding SQL dates. Also
 * checks how the JSON arrays of inserted, updated and removed grid rows become typed beans or
 * maps.
 */
package com.eltevan.brick.json;

import static org.junit.Assert.assertEquals;

import com.eltevan.brick.ChangedRecords;
import com.eltevan.brick.pagequery.internal.PageQueryResponse;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.junit.Test;

public class JsonTest {

	public static class Item {
		private String name;
		private int amount;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getAmount() {
			return amount;
		}

		public void setAmount(int amount) {
			this.amount = amount;
		}
	}

	@Test
	public void pageResponseWithSqlRowsBecomesJson() throws Exception {
		// A null implementation class gives the default DynaBean type; the properties are declared
		// as name then day, and the expected JSON keeps that order.
		DynaBean row = new BasicDynaClass("row", null, new DynaProperty[] { new DynaProperty("name", String.class),
				new DynaProperty("day", java.sql.Date.class) }).newInstance();
		row.set("name", "pen");
		row.set("day", java.sql.Date.valueOf("2020-01-02"));
		PageQueryResponse response = new PageQueryResponse();
		response.setQueryid("q1");
		response.setRoot(Arrays.asList(row));
		response.setSuccess(true);
		response.setTotal(1);
		// The response's own fields come out as msg, queryid, root, success, total, with msg as an
		// empty string when unset; the java.sql.Date is written with a midnight time part.
		assertEquals("{\"msg\":\"\",\"queryid\":\"q1\",\"root\":[{\"name\":\"pen\",\"day\":\"2020-01-02 00:00:00\"}],"
				+ "\"success\":true,\"total\":1}", response.toJson());
	}

	@Test
	public void gridChangesBecomeBeansOrMaps() {
		// The arguments are the inserted, updated and removed arrays, then the bean class. The
		// update array is null and yields an empty list, and the string "2" is converted to the
		// int property.
		ChangedRecords<Item> changes = JsonChangedRecords.getJsonChangedRecords("[{\"name\":\"pen\",\"amount\":\"2\"}]", null,
				"[{\"name\":\"cup\",\"id\":7}]", Item.class);
		assertEquals("pen", changes.getInsertRecords().get(0).getName());
		assertEquals(2, changes.getInsertRecords().get(0).getAmount());
		assertEquals(0, changes.getUpdateRecords().size());
		assertEquals("cup", changes.getRemoveRecords().get(0).getName());
		// Read as maps, removed rows keep the "id" key that Item has no property for, and the
		// number arrives as an Integer.
		assertEquals(7, changes.getRemoveRecords(Map.class).get(0).get("id"));
	}
}
