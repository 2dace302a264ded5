package com.eltevan.brick.json;

import com.eltevan.commons.IPublished;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONSerializer;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;
import net.sf.json.util.CycleDetectionStrategy;

/**
 * JSON text of beans, Maps, Collections, arrays, Hibernate entities and DynaBeans, through
 * json-lib. Dates are written as "yyyy-MM-dd HH:mm:ss".
 */
public class JsonUtils implements IPublished {

	public static String toJson(Object object) {
		JsonConfig config = new JsonConfig();
		// Lazy Hibernate proxies carry these two properties beside the entity's own.
		config.setExcludes(new String[] { "hibernateLazyInitializer", "handler" });
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		config.registerJsonValueProcessor(Date.class, DATE_PROCESSOR);
		config.registerJsonValueProcessor(java.sql.Date.class, DATE_PROCESSOR);
		config.registerJsonValueProcessor(java.sql.Timestamp.class, DATE_PROCESSOR);
		return JSONSerializer.toJSON(object, config).toString();
	}

	private static final JsonValueProcessor DATE_PROCESSOR = new JsonValueProcessor() {
		public Object processArrayValue(Object value, JsonConfig config) {
			return format(value);
		}

		public Object processObjectValue(String key, Object value, JsonConfig config) {
			return format(value);
		}

		private Object format(Object value) {
			return value == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
		}
	};

	protected JsonUtils() {
	}
}
