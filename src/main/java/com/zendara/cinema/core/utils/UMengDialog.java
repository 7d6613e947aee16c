/*
 * A Dialog that shows the loading_view layout with a looping spinner animation and a message. It
 * is built entirely in the constructor, so the spinner is already running when the dialog is
 * shown. Touching outside the dialog does not close it.
 */
package com.zendara.cinema.core.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;

public class UMengDialog extends Dialog {
    public UMengDialog(Context context, int themeResId,String msg) {
        super(context,themeResId);
        init(msg);
    }

    /**
     * Runs from the constructor after super, so getWindow() already returns the dialog's window.
     */
    private void init(String msg){
        Window window = getWindow();

        window.setContentView(R.layout.loading_view);
        // Only touches outside the dialog are blocked; cancelling with the back key is left at the
        // Dialog default.
        setCanceledOnTouchOutside(false);
        ImageView loadingImage = (ImageView) window.findViewById(R.id.img_loading);
        // Twelve frames at 80 ms each make one 960 ms cycle; setOneShot(false) repeats the cycle
        // until the animation is stopped.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.spinner_0),80);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.spinner_1),80);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.spinner_2),80);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.spinner_3),80);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.spinner_4),80);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.spinner_5),80);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.spinner_6),80);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.spinner_7),80);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.spinner_8),80);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.spinner_9),80);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.spinner_10),80);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.spinner_11),80);
        animationDrawable.setOneShot(false);
        // The frames are set as the background of img_loading, not its image source.
        loadingImage.setBackgroundDrawable(animationDrawable);

        TextView mTextView = (TextView) window.findViewById(R.id.tv_loading);
        // The message is shown as given; a null msg is simply passed on to setText.
        mTextView.setText(msg);

        // The animation starts only after it has been attached to the view.
        animationDrawable.start();
    }
}
