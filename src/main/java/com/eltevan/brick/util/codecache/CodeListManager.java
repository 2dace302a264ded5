/*
 * Stores business code tables, maps from code to meaning, under upper-cased type names in an
 * injected ICacheManager, and answers lookups in both directions. A type is readable only after
 * addBizCode records it in the static bizCodeTypes set, which getBizCode checks before consulting
 * the cache; removing a type and destroy clear both places. Keys may carry a dotted prefix that
 * stripTablePrefix cuts off, and the PageContext variants look for a Map in the page's scopes
 * before falling back to the cache.
 */
package com.eltevan.brick.util.codecache;

import com.eltevan.brick.cache.ICacheLoader;
import com.eltevan.brick.cache.ICacheManager;
import com.eltevan.brick.exception.AppException;
import com.eltevan.commons.IPublished;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.PageContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CodeListManager implements IPublished {
    protected ICacheManager<Map<String, String>> cacheManager;
    /**
     * Static, so registrations and clears are shared by all instances, and synchronized, as page
     * requests read it while others register types.
     */
    private static final Set<String> bizCodeTypes = Collections.synchronizedSet(new HashSet<String>());
    private static final Logger logger = Logger.getLogger(CodeListManager.class);

    public Map<String, String> getBizCode(String key) throws AppException {
        String _key = stripTablePrefix(key);
        Map<String, String> codeMap = null;
        // The endsWith test is true only for an empty trimmed key, so whitespace-only keys give
        // null; "db.sex" reaches the cache as "SEX".
        if ((_key == null) || ("".endsWith(_key.trim()))) {
            return codeMap;
        }
        String k = _key.toUpperCase();
        // An unregistered type gives null without consulting the cache.
        if (!bizCodeTypes.contains(k)) {
            return null;
        }
        codeMap = (Map<String, String>) this.cacheManager.get(k);
        return codeMap;
    }

    public Map<String, String> getBizCode(PageContext pageContext, String name, String key) {
        String _key = stripTablePrefix(key);
        // A non-blank name replaces the key entirely; the attribute lookup uses it as given, while
        // the cache fallback strips and upper-cases it.
        if (name != null && !"".equals(name.trim())) {
            _key = name;
        }
        Map<String, String> codeMap = null;
        if (pageContext != null) {
            Object attributeObj = pageContext.findAttribute(_key);
            if ((attributeObj instanceof Map)) {
                codeMap = (Map<String, String>) attributeObj;
            }
        }
        if ((codeMap == null) || (codeMap.size() == 0)) {
            codeMap = getBizCode(_key);
        }
        return codeMap;
    }

    public void addBizCode(String key, Map<String, String> codes, ICacheLoader<Map<String, String>, String> loader) {
        key = key.toUpperCase();
        // The entry is put before the type is added to bizCodeTypes, so getBizCode sees the type
        // only after its entry has been stored.
        this.cacheManager.put(key, codes, loader);
        bizCodeTypes.add(key);
    }

    /**
     * The meaning may be blank, but a blank type or code throws AppException; an unregistered type
     * starts a new one-entry map, and the result is put back with no loader.
     */
    public void addBizCode(String codeType, String codeValue, String codeMeaning) {
        String bizCode = "";
        codeType = stripTablePrefix(codeType);
        if ((StringUtils.isBlank(codeType)) || (StringUtils.isBlank(codeValue))) {
            throw new AppException("操作业务代码表失败！指定的代码类别、代码值为空,请检查!");
        }
        bizCode = codeType.toUpperCase();
        Map<String, String> map = getBizCode(bizCode);
        if (map == null) {
            map = new LinkedHashMap();
            map.put(codeValue, codeMeaning);
        } else {
            map.put(codeValue, codeMeaning);
        }
        addBizCode(bizCode, map, null);
    }

    public boolean isCode(String key) {
        String _key = stripTablePrefix(key);
        if (StringUtils.isNotBlank(_key)) {
            boolean rt = false;
            String k = _key.toUpperCase();
            Map<String, String> map = getBizCode(k);
            // True only when the type is registered and its map has at least one entry.
            if ((map != null) && (map.size() > 0)) {
                rt = true;
            }
            return rt;
        }
        return false;
    }

    /**
     * Keeps the text after the last dot, so "a.b.SEX" gives "SEX"; blank input, null included, is
     * returned unchanged.
     */
    private String stripTablePrefix(String key) {
        if (StringUtils.isBlank(key)) {
            return key;
        }
        if (key.indexOf(".") >= 0) {
            return key.substring(key.lastIndexOf(".") + 1);
        }
        return key;
    }

    public String code2mean(PageContext pageContext, String name, String key, Object codeValue) {
        Map<String, String> code = getBizCode(pageContext, name, key);
        String value = "";
        if (code != null) {
            // Map.get compares with equals against String keys, so a non-String value such as
            // Integer 1 does not match the code "1"; a missing or blank meaning gives "".
            value = code.get(codeValue);
        }
        if (StringUtils.isBlank(value)) {
            value = "";
        }
        return value;
    }

    public String code2mean(String key, Object codeValue) {
        Map<String, String> code = getBizCode(key);
        String value = "";
        if (code != null) {
            value = code.get(codeValue);
        }
        if (StringUtils.isBlank(value)) {
            value = "";
        }
        return value;
    }

    public String mean2code(String key, String meanValue) {
        String _key = stripTablePrefix(key);
        if ((StringUtils.isBlank(_key)) || (StringUtils.isBlank(meanValue))) {
            return null;
        }
        String _meanValue = null;
        if (meanValue != null) {
            _meanValue = meanValue.trim();
        } else {
            return null;
        }
        Map<String, String> code = getBizCode(_key);
        return mean2code(code, _meanValue);
    }

    public String mean2code(Map<String, String> code, String meanValue) {
        if (code != null) {
            // Scans in map order and returns the first matching code, so duplicate meanings
            // resolve to the earliest code.
            for (Map.Entry<String, String> codeItem : code.entrySet()) {
                if (meanValue.equals(codeItem.getValue())) {
                    return codeItem.getKey();
                }
            }
        }
        return null;
    }

    public void removeBizCode(String key) {
        key = stripTablePrefix(key);
        key = key.toUpperCase();
        this.cacheManager.remove(key);
        bizCodeTypes.remove(key);
    }

    public void removeBizCode(String codeType, String codeValue) {
        String bizCode = "";
        codeType = stripTablePrefix(codeType);
        if ((StringUtils.isBlank(codeType)) || (StringUtils.isBlank(codeValue))) {
            throw new AppException("操作业务代码表失败！指定的代码类别、代码值为空,请检查!");
        }
        bizCode = codeType.toUpperCase();
        Map<String, String> map = getBizCode(bizCode);
        // A non-empty map loses the code and is put back even if now empty, so the type stays
        // registered; otherwise only the cache entry is removed and bizCodeTypes is left
        // unchanged.
        if ((map != null) && (map.size() > 0)) {
            map.remove(codeValue);
            addBizCode(bizCode, map, null);
        } else {
            this.cacheManager.remove(bizCode);
        }
    }

    public void destroy() {
        this.cacheManager.destroy();
        // The type set is static, so clearing it makes every instance stop finding any type until
        // types are added again.
        bizCodeTypes.clear();
    }

    public Map<String, String> collection2CodeMap(Collection<?> collection, String table) {
        if ((collection != null) && (collection.size() > 0)) {
            Map<String, String> map = new LinkedHashMap();
            for (Object item : collection) {
                // Each item must be an Object[] holding code then meaning; a null code is logged
                // with the table name but still stored, and nothing is registered in the cache.
                Object[] rowValues = (Object[]) item;
                if (rowValues[0] == null) {
                    logger.error(table + "表的代码不能含有空值：" + Arrays.toString(rowValues));
                }
                map.put((String) rowValues[0], (String) rowValues[1]);
            }
            return map;
        }
        return null;
    }

    public ICacheManager<Map<String, String>> getCacheManager() {
        return this.cacheManager;
    }

    public void setCacheManager(ICacheManager<Map<String, String>> cacheManager) {
        this.cacheManager = cacheManager;
    }
}
