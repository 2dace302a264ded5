package com.eltevan.brick;

import com.eltevan.brick.cache.ICacheManager;
import com.eltevan.brick.config.AppConfig;
import com.eltevan.brick.internal.ApplicationHolder;
import com.eltevan.brick.persistence.HibernateTemplateEx;
import com.eltevan.brick.persistence.JdbcTemplateEx;
import com.eltevan.brick.persistence.TransactionTemplateEx;
import com.eltevan.brick.util.codecache.CodeListManager;
import com.eltevan.commons.IPublished;

import org.springframework.context.ConfigurableApplicationContext;

/**
 * 系统应用环境(Context)对象类。
 * <ul>
 * <li> 在代码中都使用此对象来获取运行环境
 * </ul>
 * <p>
 * 
 * <b> 编码示例： </b> <br/>
 * <code>
 * Service serv = AppContext.getService(&nbsp;Service.class&nbsp;);
 * </code>
 * <p>
 * 
 */
public class AppContext extends ApplicationHolder implements IPublished {
    // 每个系统中必须配置这两个bean。
    /** 缓存管理系统bean名称 */
    private static final String CACHE_MANAGER_BEAN_NAME = "cacheManager";

    /** 基础代码缓存管理bean名称 */
    private static final String CODE_LIST_MANAGER_BEAN_NAME = "codeListManager";

    /**
     * Every accessor here goes through the single Application held by ApplicationHolder, so it
     * reflects whatever init(...) last stored.
     */
    public static ConfigurableApplicationContext getApplicationContext() {
        return getApplication().getApplicationContext();
    }

    public static AppConfig getAppConfig() {
        return getApplication().getAppConfig();
    }

    /**
     * 获取应用程序类
     * 
     * @return 应用程序类
     */
    public static Application getApplication() {
        return ApplicationHolder.getApplication();
    }

    /**
     * 初始化应用程序类数据
     * 
     * @param anApplication 应用程序类对象
     */
    public static void init(Application anApplication) {

        ApplicationHolder.init(anApplication);
    }

    /**
     * 获得Spring配置的路径。
     * 
     * @return 路径字符串。
     */
    public static String getConfigFiles() {

        // configLocation is a static field inherited from ApplicationHolder, so setConfigFiles and
        // getConfigFiles share one value across all callers.
        return configLocation;
    }

    /**
     * 设置Spring配置的路径。
     * 
     * @param aConfigFiles Spring配置的路径。
     */
    public static void setConfigFiles(String aConfigFiles) {

        configLocation = aConfigFiles;
    }

    /**
     * 获取JdbcTemplate。
     * 
     * @return JdbcTemplate对象
     */
    public static JdbcTemplateEx getJdbcTemplate() {

        return getApplication().getJdbcTemplate();
    }

    /**
     * 获取HibernateTemplateEx
     * 
     * @return 获取HibernateTemplateEx对象
     */
    public static HibernateTemplateEx getHibernateTemplate() {

        return getApplication().getHibernateTemplate();
    }

    /**
     * 判定是否存在此名称的bean
     * 
     * @param aBeanName bean名称
     * @return true/false
     */
    public static boolean containsBean(String aBeanName) {

        // getBean throws when the name is unknown; use this first when a bean is optional.
        return getApplication().getApplicationContext().containsBean(aBeanName);
    }

    /**
     * 根据bean的名称获取bean。
     * 
     * @param aBeanName bean的名称
     * @return bean的实例。
     */
    public static Object getBean(String aBeanName) {

        return getApplication().getApplicationContext().getBean(aBeanName);
    }

    /**
     * 根据bean的名称和Class类型获取bean。
     * 
     * @param <T> 泛型参数
     * @param aBeanName bean的名称
     * @param aClass 请求的bean类型
     * @return bean的实例。
     */
    public static <T> T getBean(String aBeanName, Class<T> aClass) {

        // Spring checks the type for getBean(name, Class) and throws on a mismatch instead of
        // leaving the cast to fail later.
        return getApplication().getApplicationContext().getBean(aBeanName, aClass);
    }

    /**
     * 根据接口类型，获得实现此接口的bean实例。
     * 
     * @param <T> 泛型参数
     * @param aClass 类的类型
     * @return 返回接口的实现实例。
     */
    public static <T> T getService(Class<T> aClass) {

        Application app = getApplication();
        // The license is checked on every service lookup; getBean and the other accessors here do
        // not check it.
        app.validateLicense();
        return app.getService(aClass);
    }

    public static TransactionTemplateEx getTransactionTemplate() {
        return getApplication().getTransactionTemplate();
    }

    public static boolean isInitialized() {
        return ApplicationHolder.isInitialized();
    }

    /**
     * 获取缓存管理实现类。
     * 
     * @return 缓存管理实现类。
     */
    @SuppressWarnings("unchecked")
    public static ICacheManager<Object> getCacheManager() {

        // A bean named "cacheManager" must be configured and implement ICacheManager, otherwise
        // Spring or this cast throws.
        return (ICacheManager<Object>) getApplication().getApplicationContext()
                        .getBean(CACHE_MANAGER_BEAN_NAME);
    }

    /**
     * 获取基础代码缓存管理。
     * 
     * @return 基础代码缓存管理实现类。
     */
    public static CodeListManager getCodeListManager() {

        // A bean named "codeListManager" must be configured and be a CodeListManager, otherwise
        // Spring or this cast throws.
        return (CodeListManager) getApplication().getApplicationContext().getBean(
                        CODE_LIST_MANAGER_BEAN_NAME);
    }
}
