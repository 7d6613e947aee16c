/*
 * Collects a six-digit password, plus a card number in bind mode, and posts it either to open a
 * new member card or to bind an existing one. The mode comes from the status extra: 0 shows the
 * open layout and 1 the bind layout. start passes the same value as the request code. A successful
 * post returns RESULT_OK with an empty Intent so the caller can reload, then finishes. A failed
 * post only hides the keyboard and leaves the form open. The forgot-password link offers to open
 * the dialer with the cinema's contact number.
 */
package com.zendara.cinema.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.ToastSingleton;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.Error;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.PostRequest;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.MessageDialog;

import java.util.HashMap;
import java.util.Map;

public class OpenBindMemberActivity extends BaseActivity implements View.OnClickListener {
    private EditText cardEdit,passwordEdit;
    private TextView vipNumberText,forgetText,nextButton,bindTipsText;
    private RelativeLayout vipNumberLayout,vipCardLayout;
    /**
     * Is -1 when the extra is missing; then neither layout is configured and the next button does
     * nothing.
     */
    private int status=-1;
    /**
     * Launches for a result with status used both as the extra and as the request code, so the
     * caller's onActivityResult sees 0 for open and 1 for bind.
     */
    public static void start(Activity context, int status){
        Intent intent=new Intent(context,OpenBindMemberActivity.class);
        intent.putExtra("status",status);
        context.startActivityForResult(intent,status);
    }
    @Override
    protected void initContent(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_open_bind);
        // Must be read before showModeByStatus, which branches on it.
        status=getIntent().getIntExtra("status",-1);
        bindViews();
        showModeByStatus();
    }
    private void bindViews(){
        vipCardLayout=(RelativeLayout)findViewById(R.id.rl_vip_card);
        vipNumberLayout=(RelativeLayout)findViewById(R.id.rl_vip_number);
        nextButton=(TextView)findViewById(R.id.tv_vip_next);
        cardEdit=(EditText)findViewById(R.id.et_vip_card);
        vipNumberText=(TextView)findViewById(R.id.tv_vip_number);
        forgetText=(TextView)findViewById(R.id.tv_vip_forget);
        bindTipsText=(TextView)findViewById(R.id.tv_bind_card_tips);
        passwordEdit=(EditText)findViewById(R.id.et_vip_password);
        nextButton.setOnClickListener(this);
        forgetText.setOnClickListener(this);
    }
    /**
     * Only 0 and 1 are handled; any other value leaves the inflated layout as it is, with no title
     * set.
     */
    private void showModeByStatus(){
        switch (status){
            case 0:
                setTopBarTitle("开通会员卡");
                showOpenMode();
                break;
            case 1:
                setTopBarTitle("绑定会员卡");
                showBindMode();
                break;
        }
    }
    /**
     * Bind mode hides the member-number row and shows the card-number row, the forgot link and the
     * server-provided tips. It focuses the card field first and masks the numeric password.
     */
    private void showBindMode(){
        showKeyboard(cardEdit);
        vipNumberLayout.setVisibility(View.GONE);
        forgetText.setVisibility(View.VISIBLE);
        bindTipsText.setVisibility(View.VISIBLE);
        bindTipsText.setText(AuthUtils.getBindCardTips());
        nextButton.setText("绑定");
        vipCardLayout.setVisibility(View.VISIBLE);
        passwordEdit.setHint("请输入六位数字密码");
        passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
    /**
     * Open mode shows the account phone number instead of a card field and focuses the password
     * field directly.
     */
    private void showOpenMode(){
        showKeyboard(passwordEdit);
        vipNumberLayout.setVisibility(View.VISIBLE);
        forgetText.setVisibility(View.GONE);
        bindTipsText.setVisibility(View.GONE);
        vipNumberText.setText(AuthUtils.getPhoneNum());
        nextButton.setText("开通");
        vipCardLayout.setVisibility(View.GONE);
        passwordEdit.setHint("请设置六位数字密码");
        passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

    }
    /**
     * Posts only the password. On success it shows a toast, returns RESULT_OK and finishes.
     */
    private void openCard(String password){
        Map<String,String> parmas=new HashMap<>();
        parmas.put("password",password);
        hideKeyboard(passwordEdit);
        PostRequest postRequest= HttpUtils.post("https://api.cinema.example/api/cinema-card");
        postRequest.tag(this)
                .params(parmas)
                .loading(this)
                .execute(new ResponseCallBack<String>() {
                    @Override
                    public void success(String result) {
                        handleSuccess(result);
                    }
                    private void handleSuccess(String result){
                        ToastSingleton.getSingleton().showToast("开通成功");
                        setResult(RESULT_OK,new Intent());
                        finish();
                    }

                    @Override
                    public void error(Error error) {
                        hideKeyboard(passwordEdit);
                    }
                });
    }
    /**
     * Posts card_num and password. On success it also finishes SeatPayActivity.instance when one
     * is set, before returning RESULT_OK and finishing itself.
     */
    private void bindCard(String card,String password){
        Map<String,String> parmas=new HashMap<>();
        parmas.put("card_num",card);
        parmas.put("password",password);
        hideKeyboard(passwordEdit);
        PostRequest postRequest= HttpUtils.post("https://api.cinema.example/api/cinema-card/bind");
        postRequest.tag(this)
                .params(parmas)
                .loading(this)
                .execute(new ResponseCallBack<String>() {
                    @Override
                    public void success(String result) {
                        handleSuccess(result);
                    }
                    private void handleSuccess(String result){
                        ToastSingleton.getSingleton().showToast("绑定成功");
                        if (SeatPayActivity.instance!=null)
                            SeatPayActivity.instance.finish();
                        setResult(RESULT_OK,new Intent());
                        finish();
                    }

                    @Override
                    public void error(Error error) {
                        hideKeyboard(passwordEdit);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_vip_next:
                if (status==0){
                    // Input is trimmed before the length check, so surrounding spaces don't count
                    // toward the six characters: " 123456 " passes, while "12345" gets a toast and
                    // no request is sent.
                    String password=passwordEdit.getText().toString().trim();
                    int length=password.length();
                    if (length!=6){
                        ToastSingleton.getSingleton().showToast("请设置六位数字密码");
                        return;
                    }
                    openCard(password);
                }else if (status==1){
                    String card=cardEdit.getText().toString().trim();
                    String password=passwordEdit.getText().toString().trim();
                    int length=password.length();
                    // The card number is checked first, so an empty card with a short password
                    // reports only the missing card.
                    if ("".equals(card)){
                        ToastSingleton.getSingleton().showToast("请输入会员卡卡号");
                        return;
                    }
                    if (length!=6){
                        ToastSingleton.getSingleton().showToast("请输入六位数字密码");
                        return;
                    }
                    bindCard(card,password);
                }
                break;
            case R.id.tv_vip_forget:
                hideKeyboard(passwordEdit);
                new MessageDialog(this)
                        .setContent("是否呼叫前台找回密码？")
                        .setConfirmText("呼叫")
                        .setCancelText("取消")
                        .setConfirmListener(new MessageDialog.ButtonClickListener() {
                            @Override
                            public void click(View view) {
                                // ACTION_DIAL opens the dialer with the number filled in; the call
                                // is placed only if the user confirms it there.
                                Uri uri = Uri.parse("tel:" + AuthUtils.getCinema_contact());
                                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                startActivity(intent);
                            }
                        })
                        .show();
                break;
        }
    }
    /**
     * Opens the soft keyboard for the field after 20 ms, posted to a Handler on the calling
     * thread, which is the main thread for every caller here.
     */
    private void showKeyboard(final EditText editText){
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.openKeyboard(editText, OpenBindMemberActivity.this);
            }
        },20);

    }
    private void hideKeyboard(EditText editText){
        ViewUtils.closeKeyboard(editText,this);
    }

    @Override
    public void onBackClick() {
        // Hides the keyboard before the base back handling closes the screen.
        hideKeyboard(passwordEdit);
        super.onBackClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any open or bind post still tagged with this activity.
        HttpUtils.cancelRequest(this);
    }
}
