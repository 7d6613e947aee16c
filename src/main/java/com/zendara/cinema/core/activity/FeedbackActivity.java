/*
 * Collects feedback text together with images chosen on SelectImgActivity and posts both in one
 * request. The chosen paths live in the static SelectImgAdapter.selectedImages list, which this
 * screen reads on creation and again on every resume to switch between the single add button and
 * the image grid. onDestroy clears that list and SelectImgActivity.checkedMap, so a later feedback
 * screen starts empty. A receiver registered in initContent closes the screen on logout. When the
 * "OpenFrom" extra is present, the back icon becomes a close icon and leaving uses a slide-down
 * exit animation.
 */
package com.zendara.cinema.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.SelectImageAdapter;
import com.zendara.cinema.core.selectImg.SelectImgAdapter;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.ToastSingleton;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.Error;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.MyGridView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {
    private ImageView addImageView;
    private MyGridView imageGrid;
    private EditText contentInput;
    private TextView textCount;
    private SelectImageAdapter imageAdapter;
    private String openFrom;
    /**
     * Finishes only for the login action whose IS_LOGIN extra equals AuthUtils.LOGOUT, using the
     * same slide-down exit as the other close paths here.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.product.login".equals(intent.getAction()) && AuthUtils.LOGOUT.equals(intent.getStringExtra(AuthUtils.IS_LOGIN))) {
                finish();
                overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
            }
        }
    };

    @Override
    protected void initContent(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_feedback);
        setTopBarTitle("意见反馈");
        openFrom = getIntent().getStringExtra("OpenFrom");
        if (openFrom != null) {
            setBackIcon(R.mipmap.close);
        }
        showMenuText("完成");
        initViews();
        AuthUtils.registerLogin(loginReceiver);
    }

    private void initViews() {
        imageGrid = (MyGridView) findViewById(R.id.gv_img);
        addImageView = (ImageView) findViewById(R.id.iv_addimg);
        contentInput = (EditText) findViewById(R.id.et_publish);
        textCount = (TextView) findViewById(R.id.tv_text_count);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                // Counts untrimmed characters, spaces included, and shows them against 140, e.g.
                // "12/140".
                textCount.setText(content.length() + "/140");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Makes the add button a square a third of the screen wide, less 10 dp; on a 1080 px
        // screen where 10 dp is 30 px that gives 360 - 30 = 330 px per side.
        addImageView.getLayoutParams().width = ViewUtils.getScreenWidth(this) / 3 - ViewUtils.dip2px(this, 10f);
        addImageView.getLayoutParams().height = ViewUtils.getScreenWidth(this) / 3 - ViewUtils.dip2px(this, 10f);

        // Uses the same selection check as onResume, so the grid appears only when at least one
        // path is already selected.
        if (SelectImgAdapter.selectedImages.size() > 0) {
            addImageView.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);
            imageAdapter = new SelectImageAdapter(this);
            imageGrid.setAdapter(imageAdapter);
        } else {
            addImageView.setVisibility(View.VISIBLE);
            imageGrid.setVisibility(View.GONE);
        }

        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only a tap on the last grid cell opens the picker; taps on other cells do
                // nothing here.
                if (position == parent.getCount() - 1) {
                    Intent i = new Intent(FeedbackActivity.this, SelectImgActivity.class);
                    startActivity(i);
                }
            }
        });

        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FeedbackActivity.this, SelectImgActivity.class);
                startActivity(i);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on returning from SelectImgActivity, which may have changed the shared list,
        // so visibility and a new adapter are rebuilt from it.
        if (SelectImgAdapter.selectedImages.size() > 0) {
            addImageView.setVisibility(View.GONE);
            imageGrid.setVisibility(View.VISIBLE);
            imageAdapter = new SelectImageAdapter(this);
            imageGrid.setAdapter(imageAdapter);
        } else {
            addImageView.setVisibility(View.VISIBLE);
            imageGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnBaseMenuClick(View v) {
        super.OnBaseMenuClick(v);
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastSingleton.getSingleton().showToast("请输入您的意见");
        } else {
            submitFeedback(content);
        }
    }

    /**
     * 提交反馈
     */
    private void submitFeedback(String content) {
        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        Map<String, File> files = new HashMap<>();
        // Files are keyed picture1, picture2, … in selection order, so two paths give picture1 and
        // picture2; with no selection only the text is sent.
        for (int i = 0; i < SelectImgAdapter.selectedImages.size(); i++) {
            files.put("picture" + (i + 1), new File(SelectImgAdapter.selectedImages.get(i)));
        }
        HttpUtils.post("https://api.filmhall.example/api/suggestions")
                .tag(this)
                .params(params)
                .files(files)
                .loading(this)
                .execute(new ResponseCallBack<String>() {

                    // The reply string is not used; every success shows the same thank-you toast
                    // and closes with the slide-down exit.
                    private void onSubmitSuccess(String msg) {
                        ToastSingleton.getSingleton().showToast("谢谢您对影城的大力支持");
                        finish();
                        overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
                    }

                    @Override
                    public void success(String result) {
                        onSubmitSuccess(result);
                    }

                    @Override
                    public void error(Error error) {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The slide-down exit applies only when "OpenFrom" was given, matching the close icon
        // chosen in initContent.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        AuthUtils.unRegister(loginReceiver);
        HttpUtils.cancelRequest(this);
        // These are static, so without this clear the selection would outlive the activity and
        // reappear on the next feedback screen.
        SelectImgAdapter.selectedImages.clear();
        SelectImgActivity.checkedMap.clear();
    }
}
