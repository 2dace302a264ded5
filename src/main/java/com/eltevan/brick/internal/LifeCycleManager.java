package com.eltevan.brick.internal;

import com.eltevan.brick.ICommand;
import com.eltevan.commons.IPublished;

/**
 * 管理生命周期的接口
 * 
 *
 */
public interface LifeCycleManager extends IPublished {
	/**
	 * Registers a command to run when the application is destroyed.
	 */
	public void addShutdownHook(ICommand<?> hooker);
}
