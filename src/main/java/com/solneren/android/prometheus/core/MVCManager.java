/*
 * Base manager that creates MVCObj instances by reflection, caching at most one per class, with
 * empty lifecycle hooks for subclasses.
 */
package com.solneren.android.prometheus.core;

import com.solneren.android.prometheus.Stage;

import java.util.HashMap;
import java.util.Map;

/**
 * 抽象试管理者
 *
 */
public abstract class MVCManager {

    // 对象托管容器, 这里会存在一次性对象实例情况, 不需关心其生命周期
    private Map<Class<?>, MVCObj> objInstances = new HashMap<>();

    /**
     * 创建获取案例对象
     */
    protected <T extends MVCObj> T createInstance(Class<T> classKey) {
        try {
            // Repeat calls with one class return the cached instance; reflection failures, such as
            // no public no-argument constructor, are rethrown unchecked.
            MVCObj inst = objInstances.get(classKey);
            if (inst == null) {
                inst = classKey.newInstance();
                objInstances.put(classKey, inst);
            }
            return classKey.cast(inst);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 创建获取案例对象
     */
    protected <T extends MVCObj> T createNewInstance(Class<T> classKey) {
        try {
            return classKey.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 释放对象实例
     */
    public void destroy(MVCObj obj) {
        // Drops the cache entry for the object's runtime class so createInstance builds a new one,
        // then disposes the object.
        objInstances.remove(obj.getClass());
        obj.dispose();
    }

    public void init(Stage stage) {

    }

    public void shutdown() {

    }

    public void lock() {

    }

    public void unlock() {

    }

}
