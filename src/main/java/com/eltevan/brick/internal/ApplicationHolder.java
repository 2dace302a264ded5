/*
 * Holds the single Application instance. init may install one before the first getApplication
 * call; otherwise that first call initializes LazyApplicationHolder, which falls back to
 * Application.initFromClasspathXmlFiles with configLocation. Because configLocation is read only
 * then, changing it before the first getApplication takes effect.
 */
package com.eltevan.brick.internal;

import com.eltevan.brick.Application;
import com.eltevan.brick.exception.AppException;

/**
 * 应用中所有需要访问Application的代码都需要从这个类里获取它的实例
 * 
 *
 */
public class ApplicationHolder {

	protected static String configLocation = "conf/context-*.xml";
	static Application application;
    
    // 由于类初始化的延迟加载特性，此方法的并发执行是安全的
	protected static Application getApplication() {
		return LazyApplicationHolder.application;
	}
    
    /**
     * 手工初始化Application实例，允许应用在必要时用自己的方式初始化得到Application实例。
     * 如果应用没有初始化实例，则未来某个数据刚好执行getApplication方法时，将自动初始化Application实例。
     * 注意此init方法只能在getApplication方法之前执行，一旦getApplication执行之后，Application的实例
     * 就不可更改了，因此在getApplication方法之后调用init方法将抛出异常。
     * 
     * @param app
     */
	protected static void init(Application app) {
		// A second init, or an init after getApplication has set the field, is refused.
		if (application != null) {
			throw new AppException("不能重复进行初始化，只充许在第一次调用getApplication方法之前初始化！");
		}
		application = app;
	}
	
	protected static boolean isInitialized() {
		if (application != null) return true;
		return false;
	}

	static class LazyApplicationHolder {
		/**
		 * The JVM runs this initializer once, under its class initialization lock, on the first
		 * getApplication call.
		 */
		static Application application = resolveApplication();

	    static Application resolveApplication() {
	    	if (ApplicationHolder.application == null) {
				ApplicationHolder.application = ClasspathApplicationLoader.application;
	    	}
	    	return ApplicationHolder.application;
	    }
	}
    
	static class ClasspathApplicationLoader {
		/**
		 * Only touched when no instance was installed, so the XML files are not loaded when init
		 * ran first.
		 */
		static Application application = Application.initFromClasspathXmlFiles(configLocation);
	}

}
