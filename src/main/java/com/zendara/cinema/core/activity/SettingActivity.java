/*
 * Shows the user's settings screen: avatar, nickname, phone number, the size of the image disk
 * cache, a push-notification switch and a logout button. Clicks on the rows go through one onClick
 * switch, and each confirmed action runs inside a MessageDialog listener. The notification switch
 * state is persisted through AuthUtils and mirrored to the push manager and to the server. A
 * login-state broadcast receiver, registered at setup and unregistered in onDestroy, closes the
 * screen when another part of the app logs out. When an OpenFrom extra is present, every exit path
 * uses the bottom-exit transition.
 */
package com.zendara.cinema.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.application.ZendaRaGlideModule;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CommonUtil;
import com.zendara.cinema.core.utils.GlideUtils;
import com.zendara.cinema.core.utils.JPushManager;
import com.zendara.cinema.core.utils.ToastSingleton;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ZendaRaSwitch;
import com.zendara.cinema.core.views.CircleImageView;
import com.zendara.cinema.core.views.MessageDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.text.DecimalFormat;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView cacheSizeView;

    /**
     * Last size read from the image disk cache directory, the number shown before the "M" suffix;
     * a value of exactly 0 makes the clear-cache row ignore taps, and the clear animation resets
     * it to 0 when it ends.
     */
    private double cacheSize;
    private TextView nameView;
    private TextView phoneView;
    private MessageDialog dialog;
    /**
     * Stays null until the first cache clear; its running state blocks repeated clear taps and is
     * checked again in onDestroy.
     */
    private AnimationDrawable cacheAnimation;
    private ImageView cacheAnimView;
    private CircleImageView avatarView;
    private ZendaRaSwitch notifySwitch;
    /**
     * Any non-null OpenFrom extra switches the back icon to a close icon and adds the bottom-exit
     * transition when the screen closes.
     */
    private String openFrom;

    /**
     * Reacts only to the login action whose IS_LOGIN extra equals LOGOUT, and always plays the
     * bottom-exit transition, even when OpenFrom was not given.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.product.login".equals(action)) {
                String isLogin = intent.getStringExtra(AuthUtils.IS_LOGIN);
                if (AuthUtils.LOGOUT.equals(isLogin)) {
                    SettingActivity.this.finish();
                    overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
                }
            }
        }
    };

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById call below, or every lookup returns
        // null.
        inflateContent(R.layout.activity_setting);
        setTopBarTitle("设置");

        View notifyView = findViewById(R.id.ll_setting_notify);
        View clearCache = findViewById(R.id.ll_setting_clearCache);
        View userPhone = findViewById(R.id.ll_setting_userPhone);
        phoneView = findViewById(R.id.tv_setting_phone);
        View userName = findViewById(R.id.ll_setting_userName);
        nameView = findViewById(R.id.tv_setting_name);
        View userIcon = findViewById(R.id.ll_setting_userIcon);
        avatarView = findViewById(R.id.img_setting_icon);
        TextView logout = findViewById(R.id.tv_logout);
        cacheSizeView = findViewById(R.id.tv_setting_cache);
        cacheAnimView = findViewById(R.id.img_setting_cache);
        notifySwitch = findViewById(R.id.v_setting_switch);
        notifyView.setOnClickListener(this);
        clearCache.setOnClickListener(this);
        userPhone.setOnClickListener(this);
        userName.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        logout.setOnClickListener(this);

        openFrom = getIntent().getStringExtra("OpenFrom");
        if (openFrom != null) {
            setBackIcon(R.mipmap.close);
        }
        // The receiver stays registered until onDestroy unregisters it.
        AuthUtils.registerLogin(logoutReceiver);
        showUserInfo();
        syncNotifySwitch();
    }

    // 显示头像、昵称、手机号和缓存大小
    private void showUserInfo() {
        GlideUtils.showImage(this, AuthUtils.getUserIcon(), avatarView);
        nameView.setText(AuthUtils.getNickname());
        phoneView.setText(AuthUtils.getPhoneNum());
        refreshCacheSize();
    }

    // 按保存的开关状态同步通知开关和推送服务
    private void syncNotifySwitch() {
        // Only a stored value of 0 counts as off; any other value turns the switch on and resumes
        // the push service.
        int switchState = AuthUtils.getNotifySwitchState();
        if (switchState == 0) {
            notifySwitch.setClose(true);
            JPushManager.getInstance().stopJPush();
        } else {
            notifySwitch.setClose(false);
            JPushManager.getInstance().resumeJPush();
        }

    }

    /**
     * Formats with two decimals, so 3.5 shows as "3.50M" and an empty directory as "0.00M"; it
     * runs only through showUserInfo, so a later clear does not re-measure the directory.
     */
    private void refreshCacheSize() {
        DecimalFormat df = new DecimalFormat("#0.00");
        File fileDir = new File(ZendaRaGlideModule.getDiskCachePath());
        cacheSize = CommonUtil.getDirSize(fileDir);
        cacheSizeView.setText(String.format("%sM", df.format(cacheSize)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_setting_userIcon:
                Intent intent = new Intent(this, SelectImgActivity.class);
                intent.putExtra("select_type", "ChangeUserIcon");
                startActivity(intent);
                break;
            case R.id.ll_setting_userName:
                intent = new Intent(this, ChangeNameActivity.class);
                // Request code 1 is not checked in onActivityResult; any OK result that carries
                // data updates the name.
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_setting_clearCache:
                // Ignores the tap when the cache already reads zero or a clear animation is still
                // running, so one clear cannot be started twice.
                if (cacheSize == 0 || (cacheAnimation != null && cacheAnimation.isRunning())) return;
                dialog = new MessageDialog(SettingActivity.this);
                dialog.setContent(getString(R.string.clear_cache))
                        .setConfirmListener(new MessageDialog.ButtonClickListener() {
                            @Override
                            public void click(View view) {
                                GlideUtils.clearCache(getApplicationContext());
                                startClearAnimation();
                            }
                        }).show();
                break;
            case R.id.ll_setting_notify:
                // Turning notifications on needs no confirmation, but turning them off asks first;
                // in both cases the push service and the stored flag change before toggleNotify
                // flips the view and reports to the server.
                if (notifySwitch.isClosed()) {
                    JPushManager.getInstance().resumeJPush();
                    AuthUtils.setNotifySwitchState(1);
                    toggleNotify();
                } else {
                    dialog = new MessageDialog(SettingActivity.this);
                    dialog.setContent(getString(R.string.close_notify_tips))
                            .setConfirmListener(new MessageDialog.ButtonClickListener() {
                                @Override
                                public void click(View view) {
                                    JPushManager.getInstance().stopJPush();
                                    AuthUtils.setNotifySwitchState(0);
                                    toggleNotify();
                                }
                            }).show();
                }
                break;
            case R.id.tv_logout:
                dialog = new MessageDialog(SettingActivity.this);
                dialog.setContent("退出帐号后将清除本地缓存，确认退出?")
                        .setConfirmListener(new MessageDialog.ButtonClickListener() {
                            @Override
                            public void click(View view) {
                                logout();
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    private void logout() {
        // Local data is cleared only after the server call succeeds. On error the user stays
        // logged in and is told so. The request is tagged with this activity so onDestroy can
        // cancel it.
        HttpUtils.get("https://api.movies.example/api/auth")
                .tag(this)
                .loading(this)
                .execute(new ResponseCallBack<String>() {
                    @Override
                    public void success(String value) {
                        // Success clears the image cache, broadcasts the logged-out state, drops
                        // local auth data and then finishes; the bottom transition applies only
                        // when the screen was opened with OpenFrom.
                        GlideUtils.clearCache(getApplicationContext());
                        AuthUtils.sendBroadcast(false);
                        AuthUtils.logout();
                        finish();
                        if (openFrom != null) {
                            overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
                        }
                    }

                    @Override
                    public void error(com.zendara.cinema.core.utils.http.Error err) {
                        ToastSingleton.getSingleton().showToast("退出失败，请稍后重试");
                    }
                });
    }

    /**
     * Flips the switch first, then derives the status from the new state: closed sends "0", open
     * sends "1". The request has no callback, so the view is not rolled back if it fails.
     */
    private void toggleNotify() {
        notifySwitch.setClose(!notifySwitch.isClosed());
        String status = String.valueOf(notifySwitch.isClosed() ? 0 : 1);
        HttpUtils.get("https://api.movies.example/api/notice/switch").param("status", status).execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Loads the UserIcon extra as a bitmap and puts it straight into the avatar view once
        // Glide delivers it.
        String userIcon = intent.getStringExtra("UserIcon");
        Glide.with(this).load(userIcon).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                avatarView.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Shows an 800 ms spinner in place of the size text. The text is set to "0.00M" while hidden,
     * so that value appears when the spinner ends. cacheSize becomes 0 only after the delay, so
     * until then the running check is what blocks another clear.
     */
    private void startClearAnimation() {
        cacheAnimView.setBackgroundResource(R.drawable.loading_animlist);
        cacheAnimation = (AnimationDrawable) (cacheAnimView.getBackground());
        cacheAnimation.start();
        cacheSizeView.setVisibility(View.GONE);
        cacheSizeView.setText(String.format("%sM", "0.00"));
        cacheAnimView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cacheAnimation.stop();
                cacheAnimView.clearAnimation();
                cacheAnimView.setVisibility(View.GONE);
                cacheSizeView.setVisibility(View.VISIBLE);
                cacheSize = 0;
            }
        }, 800);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or data-less results leave the displayed name unchanged.
        if (resultCode == RESULT_OK && data != null) {
            nameView.setText(data.getStringExtra("user_name"));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every request tagged with this activity, including a pending logout, so its
        // callbacks do not run on a destroyed screen.
        super.onDestroy();
        AuthUtils.unRegister(logoutReceiver);
        HttpUtils.cancelRequest(this);
        if (cacheAnimation != null && cacheAnimation.isRunning()) {
            cacheAnimation.stop();
        }
    }

    @Override
    public void onBackPressed() {
        // Back press and the top-bar back button share the same OpenFrom-only transition.
        super.onBackPressed();
        if (openFrom != null) {
            overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        if (openFrom != null) {
            overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
        }
    }
}
