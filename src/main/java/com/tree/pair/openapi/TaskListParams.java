package com.tree.pair.openapi;

/**
 * 获取任务列表的接口参数
 */
public class TaskListParams {
    /**
     * 列表内容类型
     */
    public String type;

    /**
     * 每页大小
     */
    public int size;

    /**
     * 当前页
     */
    public int page;

    /**
     * 其他参数
     */
    public String extra;
}
