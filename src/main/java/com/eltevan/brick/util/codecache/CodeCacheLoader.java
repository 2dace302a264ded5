/*
 * Fills a shared code cache from SQL and reloads single types on request. Spring runs
 * initAllCodeCache during bean factory post-processing; there subclasses call addDbCodeList, which
 * queries at once, registers one map per type with the CodeListManager naming this loader, and
 * remembers which query pair produced which types. load later re-reads one type from those
 * remembered queries, and a context-close event destroys the manager's cache. jdbcTemplate and
 * codeListManager must be set before post-processing, since the first queries run then.
 */
package com.eltevan.brick.util.codecache;

import com.eltevan.brick.cache.ICacheLoader;
import com.eltevan.brick.persistence.JdbcTemplateEx;
import com.eltevan.commons.IPublished;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;

public abstract class CodeCacheLoader
        implements ICacheLoader<Map<String, String>, String>, BeanFactoryPostProcessor, ApplicationListener, IPublished {
    protected static final Logger logger = Logger.getLogger(CodeCacheLoader.class);
    protected CodeListManager codeListManager;
    protected JdbcTemplateEx jdbcTemplate;
    /**
     * Holds the newest list first; each entry records the types one query pair produced.
     */
    protected List<DbCodes> codetypeSets = new ArrayList<DbCodes>();

    public abstract void initAllCodeCache();

    protected void addDbCodeList(String codeTypesSql, String codesSql) {
        DbCodes dbCodes = new DbCodes();
        dbCodes.initSql = codeTypesSql;
        dbCodes.codesSql = codesSql;
        initCodeList(dbCodes.codeTypes, dbCodes.initSql);
        // Inserting at the front makes load check newer lists first, so a type declared by two
        // lists is reloaded from the one added last.
        this.codetypeSets.add(0, dbCodes);
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> load(String type) {
        // type must be upper-cased to match, since the sets hold upper-cased types; a type that no
        // list declared gives null.
        for (Iterator<DbCodes> it = this.codetypeSets.iterator(); it.hasNext(); ) {
            DbCodes codes = it.next();
            if (codes.codeTypes.contains(type)) {
                // codesSql runs without parameters and its whole result is returned. A list that
                // declared several types reads its initSql again and keeps this type's rows.
                return codes.codeTypes.size() > 1 ? getCodes(codes.initSql, type) : getCodes(codes.codesSql);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected Map<String, String> getCodes(String sql) {
        // Expects the code in column 1 and the meaning in column 2; the LinkedHashMap keeps query
        // order, and a repeated code keeps its first position but takes the later meaning.
        return (Map<String, String>) this.jdbcTemplate.query(sql, new ResultSetExtractor() {
            @Override
            public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                @SuppressWarnings("rawtypes")
                Map map = new LinkedHashMap();
                while (rs.next()) {
                    map.put(rs.getString(1), rs.getString(2));
                }
                return map;
            }
        });
    }

    /**
     * Reads rows of type, code and meaning, and keeps the codes and meanings of the given
     * upper-cased type.
     */
    @SuppressWarnings("unchecked")
    protected Map<String, String> getCodes(String sql, final String type) {
        return (Map<String, String>) this.jdbcTemplate.query(sql, new ResultSetExtractor() {
            @Override
            public Map<String, String> extractData(ResultSet rs) throws SQLException, DataAccessException {
                Map<String, String> map = new LinkedHashMap<String, String>();
                while (rs.next()) {
                    if (type.equals(rs.getString(1).toUpperCase())) {
                        map.put(rs.getString(2), rs.getString(3));
                    }
                }
                return map;
            }
        });
    }

    protected void initCodeList(final Set<String> codeTypes, String sql) {
        // Rows must come grouped by type: a new map starts whenever column 1, upper-cased, differs
        // from the previous row's, so rows A/1/x, A/2/y, B/1/z give A {1=x, 2=y} and B {1=z}.
        this.jdbcTemplate.query(sql, new ResultSetExtractor() {
            String codeType = null;
            Map<String, String> codes = null;

            @Override
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                while (rs.next()) {
                    String type = rs.getString(1).toUpperCase();
                    if (!type.equals(this.codeType)) {
                        CodeCacheLoader.logger.info("初始化代码表缓存：" + type);
                        this.codes = new LinkedHashMap<String, String>();
                        // The map is handed to the manager before its rows are put in, and is
                        // filled afterwards through this.codes.
                        CodeCacheLoader.this.codeListManager.addBizCode(type, this.codes, CodeCacheLoader.this);
                        codeTypes.add(type);
                        this.codeType = type;
                    }
                    this.codes.put(rs.getString(2), rs.getString(3));
                }
                return null;
            }
        });
    }

    public JdbcTemplateEx getJdbcTemplate() {
        return this.jdbcTemplate;
    }

    public void setJdbcTemplate(JdbcTemplateEx jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    public CodeListManager getCodeListManager() {
        return this.codeListManager;
    }

    public void setCodeListManager(CodeListManager codeListManager) {
        this.codeListManager = codeListManager;
    }

    public void onApplicationEvent(ApplicationEvent event) {
        // Other events are ignored; only closing the context clears the cache.
        if ((event instanceof ContextClosedEvent)) {
            this.codeListManager.destroy();
        }
    }

    public void postProcessBeanFactory(ConfigurableListableBeanFactory factory) throws BeansException {
        initAllCodeCache();
    }

    /**
     * initSql returns type, code and meaning rows; codesSql returns code and meaning rows for a
     * list that declared a single type.
     */
    static class DbCodes {
        Set<String> codeTypes = new HashSet<String>();
        String initSql;
        String codesSql;
    }
}
