/*
 * One custom Toast for the whole app, created lazily with double-checked locking from the
 * application context. It sits 65dp above the bottom, and its text is limited to 80% of the screen
 * width.
 */
package com.zendara.cinema.core.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.application.App;

/**
 * 优化Toast，单例模式
 */
public class ToastSingleton {
    /**
     * volatile, so that the double-checked locking in getSingleton never publishes a half-built
     * instance.
     */
    private static volatile ToastSingleton singleton;
    private TextView mMsg;
    private Toast mToast;

    private ToastSingleton(){
        View toastView = LayoutInflater.from(App.getContext()).inflate(R.layout.toast_view,null);
        mMsg = (TextView) toastView.findViewById(R.id.toast_message);
        mMsg.setMaxWidth((int) (ViewUtils.getScreenWidth(App.getContext())*0.8));
        mToast = new Toast(App.getContext());
        //y轴偏移量是65dp
        mToast.setGravity(Gravity.BOTTOM,0,ViewUtils.dip2px(App.getContext(),65));
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(toastView);
    }

    public static ToastSingleton getSingleton(){
        if (singleton == null){
            synchronized (ToastSingleton.class){
                if (singleton == null){
                    singleton = new ToastSingleton();
                }
            }
        }

        return singleton;
    }

    /**
     * Each call reuses the same Toast and TextView and only replaces the text.
     */
    public void showToast(String msg){
        mMsg.setText(msg);
        mToast.show();
    }
}
