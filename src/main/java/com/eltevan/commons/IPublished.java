package com.eltevan.commons;

/**
 * 公开类的标记接口。
 */
public interface IPublished {

}
