/*
 * Finds a service bean by type in a Spring context and registers one when none exists.
 * resolveService first asks the context for beans of the type. If it finds none, it either scans
 * the base packages for a concrete class implementing or extending the type, or uses the type
 * itself. It then registers that class under the type's short property name, autowired by type,
 * and returns the bean from the context.
 */
package com.eltevan.brick.internal;

import com.eltevan.brick.exception.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.type.ClassMetadata;
import org.springframework.core.type.classreading.CachingMetadataReaderFactory;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.util.ClassUtils;
import org.springframework.util.SystemPropertyUtils;

public class ServiceLocator {
	private static final Logger logger = Logger.getLogger(ServiceLocator.class);
	
	private ConfigurableApplicationContext context;
	String[] basePackages;
    protected static final String defaultResourcePattern = "**/*.class";
    private String resourcePattern = defaultResourcePattern;
    private MetadataReaderFactory metadataReaderFactory;
	
	/**
	 * Splits the comma-separated list, trims each entry and drops empty ones, so ' a.b , ,c '
	 * gives [a.b, c]; null gives an empty array, and every search then fails.
	 */
	public ServiceLocator(ConfigurableApplicationContext context, String basePackages) {
		this.context = context;
		this.metadataReaderFactory = new CachingMetadataReaderFactory(this.context);
		if (basePackages != null) {
			this.basePackages = basePackages.split(",");
			List<String> vld = new ArrayList<String>();
			for (int i = 0; i < this.basePackages.length; i++) {
				this.basePackages[i] = this.basePackages[i].trim();
				if (!"".equals(this.basePackages[i])) {
					vld.add(this.basePackages[i]);
				}
			}
			this.basePackages = vld.toArray(new String[vld.size()]);
		} else {
			this.basePackages = new String[0];
		}
	}
	
	boolean debugEnabled = logger.isDebugEnabled();
	
	/*
	 * 根据服务类查找它的实现类
	 */
	private <T> Class<T> findImplementation(Class<T> svrCls) {
		try {
			// 搜索每一个基包
			for (int i = 0; i < basePackages.length; i++) {
				String pkgResPath = ResourcePatternResolver.CLASSPATH_ALL_URL_PREFIX + 
						ClassUtils.convertClassNameToResourcePath(SystemPropertyUtils.resolvePlaceholders(basePackages[i]))
						+ "/" + resourcePattern;
				// 看哪个类是svrCls的实现类
				Resource[] resources = context.getResources(pkgResPath);
				for (int j = 0; j < resources.length; j++) {
					Resource resource = resources[j];
					
					if (resource.isReadable()) {
						ClassMetadata metadata = metadataReaderFactory.getMetadataReader(resource).getClassMetadata();
						// Interfaces and abstract classes are skipped, since they cannot be
						// instantiated as beans.
						if (!metadata.isConcrete()) continue;
						
						String faceName = svrCls.getName();
						
						ClassMetadata cm = metadata;
						// Walks from the candidate up its superclass chain. An interface matches
						// only if a class in that chain lists it directly, and a class matches
						// when it is the candidate itself or one of its superclasses.
						do {
							if (svrCls.isInterface()?
									ArrayUtils.contains(cm.getInterfaceNames(), faceName)
									:faceName.equals(cm.getClassName())) {
								// The first match in scan order wins; later resources are not
								// examined.
								return loadImplementation(metadata, svrCls);
							}
							
							String supClsName = cm.getSuperClassName();
							if ("java.lang.Object".equals(supClsName)) break;
							ClassPathResource supClsRes = new ClassPathResource(ClassUtils.convertClassNameToResourcePath(supClsName) + ".class");
							// The walk stops when the superclass is not found as a classpath
							// resource, or when its class file cannot be read (the JDK's own, on
							// Java 9 and later).
							if (!supClsRes.exists()) break;
							try {
								cm = metadataReaderFactory.getMetadataReader(supClsRes).getClassMetadata();
							} catch (IOException e) {
								break;
							}
						} while (true);
					}
				}
			}
		} catch (IOException e) {
			throw new AppException("服务类加载失败", e);
		}
		
		// Reached when no readable concrete class in any base package matches, including when no
		// base packages are configured.
		throw new AppException("找不到" + svrCls.getName() + "服务的可实例化的实现类");
	}
	
	private <T> Class<T> loadImplementation(ClassMetadata cm, Class<T> faceClass) {
		try {
			return (Class<T>) ClassUtils.forName(cm.getClassName());
		} catch (ClassNotFoundException e) {
			throw new AppException("搜索服务类时加载类" + cm.getClassName() + "失败", e);
		} catch (LinkageError e) {
			throw new AppException("搜索服务类时加载类" + cm.getClassName() + "失败", e);
		}
	}
	
	public <T> T getService(Class<T> svrCls) {
		return resolveService(svrCls, true);
	}

	public <T> T getServiceNoSearch(Class<T> svrCls) {
		return resolveService(svrCls, false);
	}
	
	/*
	 * 定位服务bean，如果没有则定义bean
	 * 注意调用此方法时是支持并发调用的
	 */
	public <T> T resolveService(Class<T> svrCls, boolean searchIt) {
		// Concurrent lookups for the same type are serialized here, while lookups for different
		// types proceed in parallel.
		synchronized (svrCls) {
			long st = System.currentTimeMillis();
			// 先把bean取出来看看
		    // Without eager init the lookup bypasses the by-type cache of a refreshed context, which
		    // would not show the beans registered below.
		    Map<String, T> svrs = context.getBeansOfType(svrCls, true, false);
		    if (debugEnabled)
		    	logger.debug("获取服务" + svrCls.getName() + "花费了" + (System.currentTimeMillis()-st) + "毫秒");
		    	
			// 取不到的情况再执行定义逻辑
			if (!svrs.isEmpty()) {
				if (svrs.size() > 1) {
					logger.error("找到了多个" + svrCls.getName() + "类型的服务对象，将使用最后一个对象而忽略其它对象。"
							+ "这可能是一个开发疏忽引起的错误，若要修正此错误，请检查配置文件或服务类的继承关系是否正确。\n\t" + svrs);
				}

				// Iterating to the end leaves ret holding the last entry in the map's iteration
				// order.
				T ret = null;
				for (Map.Entry<String, T> entry : svrs.entrySet())
					ret = entry.getValue();
				return ret;
			}

			Class<T> impl;
			st = System.currentTimeMillis();
			if (searchIt) {
				// 从classpath下搜索服务的实现类
				impl = findImplementation(svrCls);
			} else {
				// Without a search, the requested type itself is registered, so it must be a
				// concrete class for getBean to succeed.
				impl = svrCls;
			}
			
			if (debugEnabled)
				logger.debug("搜索服务" + svrCls.getName() + "花费了" + (System.currentTimeMillis()-st) + "毫秒");
			
			if (impl == null) {
				throw new AppException("没有搜索到服务" + svrCls.getName() + "的实现,请手工配置该服务.");
			}

			// 自动注册bean
			String svrName = ClassUtils.getShortNameAsProperty(svrCls);
			logger.info("注册服务" + svrName + ",实现类:" + impl.getName());
			RootBeanDefinition rbdef = new RootBeanDefinition(impl);
			// Autowiring by type fills the new bean's setter properties from other beans in the
			// context.
			rbdef.setAutowireMode(RootBeanDefinition.AUTOWIRE_BY_TYPE);
			((BeanDefinitionRegistry)context.getBeanFactory()).registerBeanDefinition(svrName, rbdef);

			// 取刚注册的bean
			return context.getBean(svrName, svrCls);
		}
	}

}
