/*
 * Base fragment that builds its root view once, keeps it across onCreateView calls, and turns
 * visibility-hint and hidden-state changes into hook methods, each with a separate first-time
 * hook. Subclasses must call setRootView inside onCreateChild; otherwise onCreateView returns null
 * and onCreateChild runs again the next time.
 */
package com.zendara.cinema.core.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载Fragment基类
 * 1.添加多两个生命周期方法--对用户可见和不可见时触发
 * 2.第一次对用户可见会触发对应方法，提供给子类做数据初始化
 */
public abstract class LazyFragment extends Fragment {
    private boolean isFirstVisible = true;//标志第一次可见
    private boolean isFirstShown = true;//标志第一次显示

    private View rootView;//保存第一次初始化后创建的rootView,以便重用
    private LayoutInflater layoutInflater;//子Fragment需要创建布局时使用

    /**
     * 子类在此创建根布局，并通过setRootView设置
     */
    public abstract void onCreateChild(ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Retaining the instance keeps rootView and the flags across configuration changes, so
            // onCreateChild runs once per instance.
            setRetainInstance(true);
            layoutInflater = inflater;
            onCreateChild(container, savedInstanceState);
        } else {
            // A reused view may still sit in its previous parent, and Android throws
            // IllegalStateException if a view that has a parent is added again, so it is detached
            // first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    public View setRootView(View view) {
        this.rootView = view;
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On the first true hint onFirstVisible runs and then onVisible; later hints call only
        // onVisible or onInvisible.
        if (isVisibleToUser && isFirstVisible) {
            onFirstVisible();
            isFirstVisible = false;
        }
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    public void onFirstVisible() {
    }

    public void onVisible() {
    }

    public void onInvisible() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isFirstShown) {
            onFirstShown();
            isFirstShown = false;
        }
        if (!hidden) {
            onShown();
        } else {
            onHidden();
        }
    }

    public void onFirstShown() {
    }

    public void onShown() {
    }

    public void onHidden() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
