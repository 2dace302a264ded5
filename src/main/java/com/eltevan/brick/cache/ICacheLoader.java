package com.eltevan.brick.cache;

import com.eltevan.commons.IPublished;

/**
 * 数据加载器，用于cache失效后重新加载数据
 * T 为数据的类型
 * K 为数据的key的类型
 */
public interface ICacheLoader<T, K>  extends IPublished{
	
	T load(K key);
}
