/*
 * Hands a converter the one previously registered for its target type.
 */
package com.eltevan.brick.util.beanutils.converter;

import com.eltevan.commons.IPublished;

import org.apache.commons.beanutils.Converter;

public interface IParentConverter extends IPublished {
    void setParent(Converter parentConverter);
}
