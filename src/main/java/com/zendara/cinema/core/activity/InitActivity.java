/*
 * Splash screen that shows its layout and counts down five seconds before opening MainActivity. A
 * skip label shows the seconds left and can be tapped to go on at once. The timer is a field so
 * both the skip tap and onDestroy can cancel it, and back does nothing here.
 */
package com.zendara.cinema.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.utils.CacheUtils;

public class InitActivity extends BaseActivity implements View.OnClickListener {
    private CountDownTimer countDownTimer;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        hideTopBar();
        String ifFirstEnter = (String) CacheUtils.get("IsFirstEnter", String.class);

        setContentView(R.layout.activity_init_advert);
        startCountDown();
    }

    private void openMainActivity() {
        startActivity(new Intent(InitActivity.this, MainActivity.class));
        overridePendingTransition(R.anim.alpha_enter, R.anim.activity_default);
        finish();
    }


    private void startCountDown() {

        ImageView imgInitAdv = (ImageView) findViewById(R.id.img_init_adv);
        final TextView tvInitIgnore = (TextView) findViewById(R.id.tv_init_ignore);
        tvInitIgnore.setOnClickListener(this);
        // Runs for 5000 ms with a tick every 1000 ms; the label uses integer division, so 4,999 ms
        // left shows "4 跳过".
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvInitIgnore.setText(millisUntilFinished / 1000 + " 跳过");
            }

            @Override
            public void onFinish() {
                // Starts MainActivity with a fade-in and then finishes, so the splash is gone from
                // the back stack.
                openMainActivity();
            }
        }.start();
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_init_ignore:
                // Cancelled first, so onFinish cannot start MainActivity again; a second quick tap
                // finds the activity already finishing.
                countDownTimer.cancel();
                if (!isFinishing()) {
                    openMainActivity();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from starting MainActivity after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
