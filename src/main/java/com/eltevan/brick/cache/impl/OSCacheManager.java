/*
 * Wraps an OSCache GeneralCacheAdministrator and keeps a map from each key to its ICacheLoader.
 * get reads the cache; on NeedsRefreshException it reloads through that key's loader and stores
 * the result. If there is no loader, or the loader throws, get cancels the pending update and
 * rethrows. The administrator must be set before any other call, through setCache or setCodeCache,
 * since both pairs share one field. The loader map is a plain HashMap shared by all calls.
 */
package com.eltevan.brick.cache.impl;

import com.eltevan.brick.cache.ICacheLoader;
import com.eltevan.brick.cache.ICacheManager;
import com.eltevan.brick.exception.AppException;
import com.eltevan.commons.IPublished;
import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;

import java.util.HashMap;
import java.util.Map;

/**
 * 基于OSCache的缓存管理器，缓存失效时通过该key对应的ICacheLoader重新加载
 */
public class OSCacheManager<T> implements ICacheManager<T>,IPublished{
	private Map<String, ICacheLoader<T, String>> loaders = new HashMap<String, ICacheLoader<T, String>>();

	public GeneralCacheAdministrator getCodeCache() {
		return cacheAdmin;
	}
	public void setCodeCache(GeneralCacheAdministrator cache) {
		this.cacheAdmin = cache;
	}
	private GeneralCacheAdministrator cacheAdmin;
	/**
	 * 获取cache中的T，如果cache刷新则使用指定的loader刷新
	 * @param key
	 */
	@SuppressWarnings("unchecked")
	public T get(String key) {
		T value;
		try {
			//判断cache中是否存在 并且 是否过期
			value=(T)cacheAdmin.getFromCache(key);
		} catch (NeedsRefreshException e) {
			// cache过期或需要重新生成
			ICacheLoader<T,String> l = loaders.get(key);
			if(l==null){
				//取消对该key的更新
				cacheAdmin.cancelUpdate(key);
				throw new AppException("由于未指定缓存"+key+"刷新的ICacheLoader接口，缓存刷新失败。");
			}else{
				try {
					value = l.load(key);
				} catch (RuntimeException loadFailure) {
					//加载失败时取消对该key的更新，否则之后的get会一直等待
					cacheAdmin.cancelUpdate(key);
					throw loadFailure;
				}
				// putInCache stores the fresh value and also releases the update held since the
				// failed read.
				cacheAdmin.putInCache(key, value);
			}
		}		
		return value;		
	}

	public void flush(String key) {
		cacheAdmin.flushEntry(key);
	}
	public void put(String key, ICacheLoader<T, String> loader) {
		// Replacing an existing loader flushes the entry, so the next get reloads through the new
		// loader; registering the first loader for a key leaves any cached value untouched.
		if(loaders.get(key)!=null){
			cacheAdmin.flushEntry(key);
		}
		loaders.put(key, loader);
	}
	public void put(String key,T value, ICacheLoader<T, String> loader) {
		//没有数据加载器的缓存项过期后不再重新加载
		if(loader!=null){
			loaders.put(key, loader);
		}else{
			loaders.remove(key);
		}
		cacheAdmin.putInCache(key, value);
	}
	@SuppressWarnings("unchecked")
	public void put(String key, T value) {
		//当前缓存的旧值，尚未缓存或已过期时为null
		T oldValue = null;
		try {
			oldValue = (T)cacheAdmin.getFromCache(key);
		} catch (NeedsRefreshException e) {
			// Expired or missing entry: release the update and keep oldValue null, so any non-null
			// value gets stored.
			cacheAdmin.cancelUpdate(key);
		}
		//如果新值与旧值不同，缓存新值
		if(value!=null&&!value.equals(oldValue)){
			cacheAdmin.putInCache(key, value);
		}
	}
	public void remove(String key) {
		cacheAdmin.flushEntry(key);
		cacheAdmin.removeEntry(key);
		// With the loader gone, a later get of this key throws instead of reloading.
		loaders.remove(key);
	}
	public void destroy() {
		cacheAdmin.destroy();
	}
	public GeneralCacheAdministrator getCache() {
		return cacheAdmin;
	}

	public void setCache(GeneralCacheAdministrator cache) {
		this.cacheAdmin = cache;
	}

}
