/*
 * Base of managed objects; managers call dispose when releasing one.
 */
package com.solneren.android.prometheus.core;

/**
 * 抽象MVC对象
 *
 */
public abstract class MVCObj {

    public abstract void dispose();

}
