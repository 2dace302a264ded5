package com.eltevan.brick;

import com.eltevan.commons.IPublished;

/**
 * 命令类。为了便于对系统进行分历及维护，在某些比较特殊的操作中，将这些操作定义为命令处理，从而降低程序间的耦合性。
 * <p>
 * 
 * 定义： <br/>
 * <code>
 * public  interface  ICommand  <T>  extends IPublished
 * </code>
 * <p>
 * 
 * <b> 编码示例： </b> <br/>
 * <code>
 * ICommand<String>  cmd  =  new  HelloWorld();
 * </code>
 * <p>
 * 
 * @param <T> 执行命令的返回值类型
 */
public interface ICommand<T> extends IPublished {

    /**
     * 执行命令功能。
     * <br>
     * 对一些系统资源需要释放或者关闭才能执行的操作，使用Command模式来实现，可以更加灵活的控制操作的执行流程。
     * <br>
     * Application.addShutdownHook(ICommand)
     * <br>
     * 
     * @return 执行后的返回值。
     */
    public T execute();
}
