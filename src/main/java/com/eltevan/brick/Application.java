/*
 * Holds the shared Spring-managed objects of the application: the Hibernate, JDBC and transaction
 * templates, the AppConfig and a ServiceLocator. getApplication(ctx) returns the one Application
 * bean of a context, registering it first when none is configured; the two initFrom methods build
 * a classpath or file-system XML context from the parsed paths and pass it on. Spring fills the
 * setters, then calls afterPropertiesSet, which builds the ServiceLocator. getService and
 * toService only work after that call.
 */
package com.eltevan.brick;

import com.eltevan.brick.config.AppConfig;
import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.internal.ApplicationImpl;
import com.eltevan.brick.internal.ServiceLocator;
import com.eltevan.brick.license.LicenseManager;
import com.eltevan.brick.persistence.HibernateTemplateEx;
import com.eltevan.brick.persistence.JdbcTemplateEx;
import com.eltevan.brick.persistence.TransactionTemplateEx;
import com.eltevan.brick.util.resource.ClassPathResourceLoader;
import com.eltevan.brick.util.resource.IResourceLoader;
import com.eltevan.commons.IPublished;

import java.util.Map;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * 系统应用程序类。
 * <ul>
 * <li>在应用程序中该类被直接用做Single Ton对象
 * </ul>
 * <p>
 * 
 */
public class Application extends ApplicationImpl implements IPublished, InitializingBean, DisposableBean {
    /** 应用程序在Spring中的名称 */
    private static final String APPLICATION_BEAN_NAME = "application";

    HibernateTemplateEx hibernateTemplate;

    JdbcTemplateEx jdbcTemplate;

    AppConfig appConfig;

    /**
     * Stays null until afterPropertiesSet runs, so getService and toService need Spring
     * initialization to have finished first.
     */
    private ServiceLocator serviceLocator;

    protected Application(IResourceLoader aLicenseLoader) {

        super(aLicenseLoader);
    }

    protected Application() {
        // Reads the license resource "/license.lbs" through a classpath loader resolved against
        // LicenseManager.class.
        this(new ClassPathResourceLoader(LicenseManager.class, "/license.lbs"));
    }

    public static Application getApplication(ConfigurableApplicationContext ctx) {

        // Finds every bean of type Application: none means one is registered here, more than one
        // raises AppException, and exactly one is returned as is.
        Map map = ctx.getBeansOfType(Application.class);
        Application app;

        // 检查是否配置
        if (map.isEmpty()) {
            // 没有在Spring的配置文件中配置该类型的bean
            BeanDefinitionRegistry factory = (BeanDefinitionRegistry) ctx.getBeanFactory();
            // The definition is eager and autowired by type, so the context's HibernateTemplateEx,
            // JdbcTemplateEx, AppConfig and TransactionTemplateEx beans reach the setters without
            // XML wiring. getBean then creates the bean, which also runs afterPropertiesSet.
            RootBeanDefinition def = new RootBeanDefinition(Application.class);
            def.setLazyInit(false);
            def.setAutowireCandidate(true);
            def.setAutowireMode(RootBeanDefinition.AUTOWIRE_BY_TYPE);
            factory.registerBeanDefinition(APPLICATION_BEAN_NAME, def);
            app = ctx.getBean(APPLICATION_BEAN_NAME, Application.class);
        }
        else if (map.size() > 1) {
            throw new AppException("Spring配置文件中只充许配置一个）" + Application.class.getName() + "类型的对象。");
        }
        else {
            // The map holds exactly one entry here, so its only value is the application.
            app = (Application) ((Map.Entry) map.entrySet().iterator().next()).getValue();
        }

        return app;
    }

    public static Application initFromClasspathXmlFiles(String aAppConfApts) {

        // The context is fully refreshed before the lookup, so an Application declared in the XML
        // is already initialized when it is returned.
        return getApplication(new ClassPathXmlApplicationContext(parsePaths(aAppConfApts)));
    }

    public ConfigurableApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public static ApplicationImpl initFromSystemXmlFiles(String aAppConfApts) {

        return getApplication(new FileSystemXmlApplicationContext(parsePaths(aAppConfApts)));
    }

    @Override
    public void addShutdownHook(ICommand<?> aCmd) {

        super.addShutdownHook(aCmd);
    }

    @Override
    public void destroy() {

        super.destroy();
    }

    public void setAppConfig(AppConfig aAppConfig) {
        appConfig = aAppConfig;
    }

    public HibernateTemplateEx getHibernateTemplate() {
        return hibernateTemplate;
    }

    public void setHibernateTemplate(HibernateTemplateEx hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }

    public JdbcTemplateEx getJdbcTemplate() {
        return jdbcTemplate;
    }

    public void setJdbcTemplate(JdbcTemplateEx jdbcTemplate) {

        this.jdbcTemplate = jdbcTemplate;
    }

    public <T> T getService(Class<T> aClass) {
        return serviceLocator.getService(aClass);
    }

    /**
     * 获取指定类型的实现对象。
     * 
     * @param aClass 实现对象的类型。
     * @return 实现对象的实例。
     */
    public <T> T toService(Class<T> aClass) {
        // Unlike getService, this asks the locator through getServiceNoSearch.
        return serviceLocator.getServiceNoSearch(aClass);
    }

    public TransactionTemplateEx getTransactionTemplate() {
        return transactionTemplate;
    }

    public void setTransactionTemplate(TransactionTemplateEx transactionTemplate) {
        this.transactionTemplate = transactionTemplate;
    }

    /**
     * Needs appConfig to be set before this call, because its service search packages are read
     * without a null check. A transaction template that was not injected is then taken from the
     * new locator.
     */
    public void afterPropertiesSet() throws Exception {
        String packages = getAppConfig().getServiceSearchPackages();
        logger.warn("自动服务搜索组件将把以下优先级顺序查找需要自动注册的服务对象：" + packages + "，如果需要调整该优先级，请修改AppConfig.serviceSearchPackages的相关配置。");
        serviceLocator = new ServiceLocator(getApplicationContext(), packages);

        if (transactionTemplate == null) {
            transactionTemplate = this.toService(TransactionTemplateEx.class);
        }

    }
}
