/*
 * Static entry point that hands out the shared TaskApiImpl instance as the task-wall API.
 */
package com.tree.pair.openapi;

import app.ads.core.TaskApiImpl;

/**
 * 任务墙入口
 */
public class DyTaskApi {

    public static IDyTaskApi getDyAdApi() {
        return TaskApiImpl.getInstance();
    }
}
