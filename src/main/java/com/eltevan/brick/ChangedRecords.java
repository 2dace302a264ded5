package com.eltevan.brick;

import com.eltevan.commons.IPublished;

import java.util.List;

/**
 * 增，删，改的缓存记录基接口
 * 
 */
public interface ChangedRecords<T> extends IPublished{

    /**
     * 返回所有Insert后的数据记录
     * 
     * @return 所有Insert后的数据记录
     */
    public List<T> getInsertRecords();

    /**
     * 返回所有Insert后的数据记录
     */
    public <V> List<V> getInsertRecords(Class<V> aType);

    /**
     * 返回所有删除前的数据记录
     */
    public List<T> getRemoveRecords();

    /**
     * 返回所有删除前的数据记录
     */
    public <V> List<V> getRemoveRecords(Class<V> aType);

    /**
     * 返回所有修改后的数据记录
     */
    public List<T> getUpdateRecords();

    /**
     * 返回所有修改后的数据记录
     */
    public <V> List<V> getUpdateRecords(Class<V> aType);
}
