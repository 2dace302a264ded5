package com.eltevan.brick.json;

import com.eltevan.brick.ChangedRecords;
import com.eltevan.brick.util.BeanHelper;
import com.eltevan.commons.IPublished;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * The inserted, updated and removed records that a grid posts as three JSON arrays. With a class
 * the records are beans of it, else Maps.
 */
public class JsonChangedRecords<T> implements ChangedRecords<T>, IPublished {

	private final String insertJson;
	private final String updateJson;
	private final String removeJson;
	private final Class<T> clazz;

	JsonChangedRecords(String insertJson, String updateJson, String removeJson, Class<T> clazz) {
		this.insertJson = insertJson;
		this.updateJson = updateJson;
		this.removeJson = removeJson;
		this.clazz = clazz;
	}

	/**
	 * Each argument may be null, which gives no records of that kind.
	 */
	public static <T> ChangedRecords<T> getJsonChangedRecords(String insertJson, String updateJson,
			String removeJson, Class<T> clazz) {
		return new JsonChangedRecords<T>(insertJson, updateJson, removeJson, clazz);
	}

	public List<T> getInsertRecords() {
		return toList(insertJson, clazz);
	}

	public <V> List<V> getInsertRecords(Class<V> aType) {
		return toList(insertJson, aType);
	}

	public List<T> getRemoveRecords() {
		return toList(removeJson, clazz);
	}

	public <V> List<V> getRemoveRecords(Class<V> aType) {
		return toList(removeJson, aType);
	}

	public List<T> getUpdateRecords() {
		return toList(updateJson, clazz);
	}

	public <V> List<V> getUpdateRecords(Class<V> aType) {
		return toList(updateJson, aType);
	}

	/**
	 * A record's fields that the bean class lacks are left out, as the grid sends all of them.
	 */
	@SuppressWarnings("unchecked")
	private static <V> List<V> toList(String json, Class<V> type) {
		List<V> records = new ArrayList<V>();
		if (StringUtils.isNotBlank(json)) {
			for (Object record : JSONArray.fromObject(json)) {
				Object fields = JSONObject.toBean((JSONObject) record, HashMap.class);
				if (type == null || type.isInstance(fields)) {
					records.add((V) fields);
				} else {
					V bean = BeanHelper.newInstance(type);
					BeanHelper.copyProperties(fields, bean);
					records.add(bean);
				}
			}
		}
		return records;
	}
}
