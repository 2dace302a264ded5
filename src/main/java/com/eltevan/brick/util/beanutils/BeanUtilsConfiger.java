/*
 * Configures the process-wide commons-beanutils conversion registry from Spring. Spring calls
 * postProcessBeanFactory after bean definitions are loaded and before ordinary beans are created,
 * and that runs registerConverts: it first re-registers the standard converters with the three
 * flag fields, then installs each custom converter from the map over the one held for its class.
 * The flags and the map must therefore be set before the factory is post-processed;
 * deregisterConverts restores the library defaults.
 */
package com.eltevan.brick.util.beanutils;

import com.eltevan.brick.util.beanutils.converter.IParentConverter;
import com.eltevan.commons.IPublished;

import java.util.Map;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.Converter;
import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public class BeanUtilsConfiger implements IPublished, BeanFactoryPostProcessor {
    private static final Logger logger = Logger.getLogger(BeanUtilsConfiger.class);
    /**
     * Maps a target class to its converter; when null, only the standard converters are
     * re-registered.
     */
    Map<Class<Object>, Converter> converters;
    boolean throwException;
    boolean defaultNull;
    int defaultArraySize;

    public Map<Class<Object>, Converter> getConverters() {
        return this.converters;
    }

    public void setConverters(Map<Class<Object>, Converter> converters) {
        this.converters = converters;
    }

    public void registerConverts() {
        logger.info(
                "初始化apache commons-beanutils【throwException:" + this.throwException + ",defaultNull:" + this.defaultNull
                        + ",defaultArraySize:" + this.defaultArraySize + "】..."
        );
        // The flags tell the standard converters whether to throw on a failed conversion, whether
        // to default to null, and what default array size to use.
        BeanUtilsBean.getInstance().getConvertUtils().register(this.throwException, this.defaultNull, this.defaultArraySize);
        if (this.converters != null) {
            for (Map.Entry<Class<Object>, Converter> entry : this.converters.entrySet()) {
                Converter converter = entry.getValue();
                Class clazz = entry.getKey();
                // The lookup runs before register, so an IParentConverter receives the converter
                // previously held for that class rather than itself.
                if ((converter instanceof IParentConverter)) {
                    ((IParentConverter) converter).setParent(ConvertUtils.lookup(clazz));
                }
                logger.info("注册自定义类型转换器[" + clazz.getName() + ":" + converter + "]");
                ConvertUtils.register(converter, clazz);
            }
        }
    }

    public void deregisterConverts() {
        logger.info("恢复apache commons-beanutils默认设置...");
        ConvertUtils.deregister();
    }

    public boolean getThrowException() {
        return this.throwException;
    }

    public void setThrowException(boolean throwException) {
        this.throwException = throwException;
    }

    public boolean getDefaultNull() {
        return this.defaultNull;
    }

    public void setDefaultNull(boolean defaultNull) {
        this.defaultNull = defaultNull;
    }

    public int getDefaultArraySize() {
        return this.defaultArraySize;
    }

    public void setDefaultArraySize(int defaultArraySize) {
        this.defaultArraySize = defaultArraySize;
    }

    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory factory) throws BeansException {
        registerConverts();
    }
}
