/*
 * Fragment base that builds its view through doInit and is linked to a BaseView controller by
 * setManager. Most lifecycle callbacks log the controller's class name, or the fragment's own name
 * when no controller is set. On each onStart it calls the controller's onUICreated, except that an
 * HtmlSubPageUI does so only on the first start after onCreateView. onDestroy lets subclasses
 * release state through clean, and the add_from_right enter animation reports its events to the
 * controller.
 */
package com.solneren.android.prometheus.core;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;
import com.solneren.android.prometheus.R;
import com.solneren.android.prometheus.view.html.HtmlSubPageUI;

/**
 * UI视图层, 负责界面组件的装载
 *
 */
public abstract class BaseUI<V extends BaseView<?>> extends Fragment {

    // 管理器
    protected V manager;

    // 是否是刚初始化的
    private boolean isCreate;

    private String self() {
        return manager == null ? getClass().getSimpleName() : manager.getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.w("debug", "|||||||||||||||||||||||||||onCreateView " + self());
        // Marks a freshly built view so the next onStart runs onUICreated; for HtmlSubPageUI this
        // flag is the only trigger.
        isCreate = true;
        return doInit(inflater, container, savedInstanceState);
    }

    /**
     * 初始化界面
     */
    protected abstract View doInit(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Empty hook for releasing display state; called after super.onDestroy, and by
     * BaseView.onUICreated when its home key flag is not set.
     */
    protected void clean() {
    }

    protected final void setManager(BaseView<?> manager) {
        // The cast is unchecked, so a controller of another type is accepted here without error.
        this.manager = (V) manager;
    }

    @Override
    public void onAttach(Activity activity) {
        AppLog.w("debug", "|||||||||||||||||||||||||||onAttach " + self());
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        AppLog.w("debug", "|||||||||||||||||||||||||||onDestroy " + self());
        super.onDestroy();
        clean();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppLog.w("debug", "|||||||||||||||||||||||||||onSaveInstanceState " + outState.toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        AppLog.w("debug", "|||||||||||||||||||||||||||onDestroyView " + self());
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        AppLog.w("debug", "|||||||||||||||||||||||||||onDetach " + self());
        super.onDetach();
    }

    @Override
    public void onPause() {
        AppLog.w("debug", "|||||||||||||||||||||||||||onPause " + self());
        super.onPause();
    }

    @Override
    public void onResume() {
        AppLog.w("debug", "|||||||||||||||||||||||||||onResume " + self());
        super.onResume();
    }

    @Override
    public void onStart() {
        AppLog.w("debug", "|||||||||||||||||||||||||||onStart " + self());
        super.onStart();
        // Other UIs re-run onUICreated on every start, including a return from the background; an
        // HtmlSubPageUI runs it once per created view.
        if (this instanceof HtmlSubPageUI) {
            // HtmlSubPageUI类单考虑
        } else {
            isCreate = true;
        }
        if (isCreate) {
            // Cleared before the call so a later onStart skips it unless onCreateView sets the
            // flag again.
            isCreate = false;
            try {

                manager.onUICreated();
            } catch (Exception e) {
                // Any exception from onUICreated restarts the stage in a new process.
                AppContext.restartStage();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        AppLog.w("debug", "|||||||||||||||||||||||||||onHiddenChanged " + self());
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStop() {
        AppLog.w("debug", "|||||||||||||||||||||||||||onStop " + self());
        super.onStop();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation ani = super.onCreateAnimation(transit, enter, nextAnim);
        // Only add_from_right is replaced, by a freshly loaded animation whose end reaches the
        // controller's onAnimationEnd and so doAddViewAnimEnd; other transitions keep the default
        // result.
        if (nextAnim == R.anim.add_from_right) {
            ani = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            ani.setAnimationListener(manager);
        }
        return ani;
    }
}
