/*
 * Describes a JSP custom tag on its class: name, tag class, description, body content (default
 * JSP), group, and whether dynamic attributes are allowed. SOURCE retention means it exists only
 * for annotation processors and tools that read source.
 */
package com.eltevan.brick.views.annotations;

import com.eltevan.commons.IPublished;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface ATag {
	public static interface TagGroups extends IPublished {
		/** 缺省标签 */
		public static final String DEFAULT = "default";
		/** 测试标签 */
		public static final String TEST = "test";
		/** lrs 标签 */
		public static final String LRS = "lrs";
	}
	
	public String name();
	public String tldBodyContent() default "JSP";
	public String tldTagClass();
	public String description();
	public String tagGroups() default ATag.TagGroups.DEFAULT;
	boolean allowDynamicAttributes() default false;
}
