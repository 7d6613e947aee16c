package com.zendara.cinema.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.views.LoginDialog;

public class AuthActivity extends BaseActivity {
    private LoginDialog authDialog;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // The activity only hosts LoginDialog, with no top bar, and dismissing the dialog finishes
        // it.
        hideTopBar();
        authDialog = new LoginDialog(this);
        authDialog.show();
        authDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal by any path closes the activity, using the enter_bottom animation.
                finish();
                overridePendingTransition(R.anim.enter_bottom, R.anim.activity_default);
            }
        });


    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AuthActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK. The
        // slide transition below applies only when the caller is an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.enter_bottom, R.anim
                    .activity_default);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard, cancels the dialog's requests and dismisses it as the activity goes
        // away, so its window does not outlive the activity. The listener is dropped first, so
        // this dismissal calls no finish on the destroyed activity.
        authDialog.hideSoftInput();
        authDialog.cancelRequests();
        authDialog.setOnDismissListener(null);
        authDialog.dismiss();
    }


}
