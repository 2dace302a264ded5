package com.eltevan.brick.cache;

import com.eltevan.commons.IPublished;

/**
 * 缓存管理器
 *
 */
public interface ICacheManager<T> extends IPublished{

	/**
	 * 设置数据加载器,已存在与此key匹配的数据加载器时先刷新该缓存项
	 * @param key
	 * @param loader
	 */
	void put(String key,ICacheLoader<T,String> loader);
	/**
	 * 加入缓存项,key可重
	 * @param key
	 * @param value
	 */
	void put(String key,T value,ICacheLoader<T, String> loader);
	/**
	 * 用新值覆盖原有key的缓存值
	 * @param key
	 * @param value 如果value不为原来的值则覆写 否则忽略
	 */
	void put(String key,T value);
	/**
	 * 获取缓存项,如果cache的数据过期或无效,获取指定的loader装载
	 * @param key
	 */
	Object get(String key);
	/**
	 * 刷新cache的某一项，置为过期
	 */
	void flush(String key);	
	/**
	 * 删除缓存项
	 */
	void remove(String key);
	/**
	 * 销毁所有的缓存
	 */
	void destroy();

	
	
	
	
}
