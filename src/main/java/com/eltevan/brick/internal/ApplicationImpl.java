/*
 * Spring-managed Application implementation that checks the framework license on construction and
 * runs registered shutdown hooks on destroy. The constructor builds a LicenseManager from the
 * resource loader and throws AppException when the license for the framework name is invalid, so
 * construction fails if the check fails. Hooks are collected under startupShutdownMonitor and run
 * in registration order by destroy, which Spring calls on a DisposableBean and finalize calls
 * again; the destroyed flag keeps the hooks from running twice.
 */
package com.eltevan.brick.internal;

import com.eltevan.brick.Application;
import com.eltevan.brick.ICommand;
import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.license.LicenseInfo;
import com.eltevan.brick.license.LicenseManager;
import com.eltevan.brick.persistence.TransactionTemplateEx;
import com.eltevan.brick.util.resource.IResourceLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Application的实现，专用于管理生命周期的接口LifeCycleManager的实现类。
 *
 */
public class ApplicationImpl implements ApplicationContextAware, LifeCycleManager, DisposableBean {

	protected static final Logger logger = Logger.getLogger(Application.class);

	protected static final String FRAMEWORK_NAME = "brick";
	
	protected ConfigurableApplicationContext applicationContext;
	protected Object startupShutdownMonitor = new Object();
	protected List<ICommand<?>> shutdownHooks = new ArrayList<ICommand<?>>();
	protected LicenseManager licMgr;

	protected ApplicationImpl(IResourceLoader resourceLoader) {
		licMgr = new LicenseManager(resourceLoader, this);
		validateLicense();
	}

	public void validateLicense() {
		boolean vrs = licMgr.getVldResult(FRAMEWORK_NAME, FRAMEWORK_NAME);
		if (!vrs) {
			throw new AppException("许可证无效，请及时更新许可证：" + licMgr.getLicVldMessage(FRAMEWORK_NAME, FRAMEWORK_NAME));
		}
	}

	protected static String[] parsePaths(String path) {
		// Splits on a single comma, semicolon, colon or whitespace character, so 'a.xml, b.xml'
		// yields three items with an empty one in the middle.
		return path.split(",|;|:|\\s");
	}
	
	/** {@inheritDoc} */
	public void addShutdownHook(ICommand<?> hooker) {
		// A null hook is ignored.
		if (hooker != null)
			synchronized (startupShutdownMonitor) {
				shutdownHooks.add(hooker);
			}
	}

	public LicenseInfo.License getLicense() {
		return licMgr.getLicense(FRAMEWORK_NAME, FRAMEWORK_NAME);
	}

	public String getLicVldMessage() {
		return licMgr.getLicVldMessage(FRAMEWORK_NAME, FRAMEWORK_NAME);
	}
	
	public boolean isLicenseValid(){
		return licMgr.getVldResult(FRAMEWORK_NAME, FRAMEWORK_NAME);
	}

	public LicenseManager getLicenseManager() {
		return licMgr;
	}

	boolean destroyed;

    public synchronized void destroy() {
    	if (!destroyed) {
    		logger.warn("停止应用程序...");
    		// A copy taken under the monitor that additions lock, so a hook added meanwhile does
    		// not break the loop.
    		List<ICommand<?>> hooks;
    		synchronized (startupShutdownMonitor) {
    			hooks = new ArrayList<ICommand<?>>(shutdownHooks);
    		}
    		for (ICommand<?> hooker : hooks) {
    			try {
    				// A failure in any hook, even an Error, is logged, and the remaining hooks
    				// still run.
    				hooker.execute();
    			} catch (Throwable e) {
    				logger.error("应用停止时出现错误，调用应用关闭钩子失败！", e);
    			}
    		}
    		// Set only after all hooks have run; destroy is synchronized, so a concurrent second
    		// call waits and then finds the flag set.
    		destroyed = true;
    	}
    }

    protected void finalize() throws Throwable {
    	destroy();
    	super.finalize();
    }

	protected TransactionTemplateEx transactionTemplate;

	public void setApplicationContext(ApplicationContext appContext) throws BeansException {
		// The cast requires a configurable context; a plain ApplicationContext causes a
		// ClassCastException.
		applicationContext = (ConfigurableApplicationContext)appContext;
	}

}
