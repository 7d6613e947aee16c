/*
 * Shows an about screen with the cinema account, app version and contact number, and lets the user
 * dial that number or open the service agreement. When the launching intent carries an "OpenFrom"
 * extra, the back icon becomes a close icon and both back paths leave with the exit_bottom
 * animation.
 */
package com.zendara.cinema.core.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CommonUtil;
import com.zendara.cinema.core.utils.http.HttpUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    private TextView versionText;
    private TextView hotLineText;
    private TextView cinemaText;

    private String openFrom;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_about);
        setTopBarTitle("关于");
        cinemaText = (TextView) findViewById(R.id.tv_about_cinema);
        versionText = (TextView) findViewById(R.id.tv_about_vision);
        hotLineText = (TextView) findViewById(R.id.tv_about_hotLine);
        LinearLayout hotLineItem = (LinearLayout) findViewById(R.id.ll_about_hotLine);
        LinearLayout protool = (LinearLayout) findViewById(R.id.ll_about_protocol);
        hotLineItem.setOnClickListener(this);
        protool.setOnClickListener(this);
        // Only whether the extra is present matters; its value is never read, so any non-null
        // string switches to the close icon and the bottom exit animation.
        openFrom = getIntent().getStringExtra("OpenFrom");
        if (openFrom != null) {
            setBackIcon(R.mipmap.close);
        }
        fillData();
    }

    /**
     * 填充数据
     */
    private void fillData() {
        cinemaText.setText(AuthUtils.getWeiXinAccount());
        // The version from CommonUtil gets a "v" prefix, so a version "2.1" shows as "v2.1".
        versionText.setText("v" + CommonUtil.getVersion());
        hotLineText.setText(AuthUtils.getCinema_contact());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_about_hotLine:
                // ACTION_DIAL with a "tel:" URI opens the dialer with the number filled in and
                // leaves placing the call to the user.
                Uri uri = Uri.parse("tel:" + AuthUtils.getCinema_contact());
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
                break;
            case R.id.ll_about_protocol:
                startActivity(new Intent(AboutActivity.this, ServiceAgreementActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any HTTP requests tagged with this activity, so no callback arrives after the
        // screen is gone.
        HttpUtils.cancelRequest(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base back handling so exit_bottom replaces the closing transition;
        // without the extra the default transition is kept.
        if (openFrom != null) {
            overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // The top-bar back button follows the same rule as the system back key, so both ways out
        // look alike.
        if (openFrom != null) {
            overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
        }
    }
}
