/*
 * Controller paired with one BaseUI fragment: the constructor creates the display through doInit
 * and registers itself as its manager. The public on* methods are called from outside, update the
 * visible flag where it applies and forward to the matching abstract do* hook. The homeKey flag,
 * set from outside, makes the next onUICreated skip the display's clean and is then reset. As the
 * display's animation listener, the end of its add animation triggers doAddViewAnimEnd.
 */
package com.solneren.android.prometheus.core;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.solneren.android.prometheus.AppContext;

/**
 * 视图控制器
 *
 */
public abstract class BaseView<U extends BaseUI<?>> extends MVCObj implements Animation.AnimationListener {
    // 界面
    private final U display;
    // 可见标识
    private boolean visible;
    private boolean homeKey;


    public BaseView() {
        // doInit runs inside this superclass constructor, before a subclass's field initializers
        // and constructor body, so it must not rely on them.
        display = doInit();
        display.setManager(this);
    }

    protected abstract U doInit();

    public boolean visible() {
        return visible;
    }

    public U getDisplay() {
        return display;
    }

    public void onUICreated() {
        // Example: setHomeKey(true) then onUICreated keeps the display's state once; the following
        // onUICreated cleans it again.
        if (!homeKey) {
            display.clean();
        }
        homeKey = false;
        doUICreated();
    }

    /**
     * 添加至屏幕
     */
    public void onAdded() {
        visible = true;
        doAdded();
    }

    /**
     * 缓存至后台
     */
    public void onCached() {
        visible = false;
        doCached();
    }


    /**
     * 恢复至前台
     */
    public void onRestore() {
        // The null reaches doRestore(String), which by default ignores it and calls the
        // no-argument doRestore.
        onRestore(null);
    }


    /**
     * 恢复至前台
     *
     * @param json 返回信息
     */
    public void onRestore(String json) {
        visible = true;
        doRestore(json);
    }

    /**
     * 移出屏幕
     */
    public void onRemoved() {
        visible = false;
        doRemoved();
    }

    public void onRefresh() {
        doRefresh();
    }

    @Override
    public void onAnimationStart(Animation ani) {
    }

    @Override
    public void onAnimationEnd(Animation ani) {
        doAddViewAnimEnd();
    }

    @Override
    public void onAnimationRepeat(Animation ani) {
    }


    protected abstract void doAdded();

    protected abstract void doCached();


    protected abstract void doRestore();


    protected abstract void doRemoved();

    protected void doRestore(String json) {
        doRestore();
    }

    /**
     * 接收到其它页面传过来的值时到该方法中处理
     */
    protected final void doViewResult(Bundle extraData) {

    }

    public abstract void close();


    public View getHeadRightOption() {
        return null;
    }

    protected abstract void doUICreated();

    /**
     * 添加到界面动画执行结束后触发
     */
    protected abstract void doAddViewAnimEnd();

    protected abstract void doRefresh();

    /**
     * 取界面标题
     *
     * @return 返回标题名称, 便于显示头部信息
     */
    public abstract String getTitle();

    /**
     * 显示窗口到屏幕
     */
    public abstract void show();

    public void alert(String value) {
        AppContext.getViewManager().alert(value);
    }

    public void call(String tel) {
        AppContext.getViewManager().callPhone().show(tel);
    }


    public boolean isHomeKey() {
        return homeKey;
    }

    public void setHomeKey(boolean homeKey) {
        this.homeKey = homeKey;
    }
}
