/*
 * Runs a two-step phone login inside one dialog. The user types a phone number, which phoneWatcher
 * formats into groups of 3, 4 and 4 digits; Next strips the spaces, and requestCode asks the
 * server for a verification code. On success phoneMode turns false and showCodeInput brings the
 * code layout to the front, reusing the same EditText, so phoneWatcher now spreads typed
 * characters over four code boxes. The fourth character triggers login, whose success stores the
 * account, broadcasts it, sets the push alias and tags, and dismisses the dialog; onStop then
 * cancels the resend countdown.
 */
package com.zendara.cinema.core.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.AccountInfoBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.JPushManager;
import com.zendara.cinema.core.utils.ToastSingleton;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginDialog extends Dialog implements View.OnClickListener {

    /**
     * Also used as the tag of both requests, which lets cancelRequests cancel them together.
     */
    private Context context;

    private FrameLayout rootLayout;//根布局
    private LinearLayout loginLayout;//登录界面，包含输入框
    private LinearLayout codeLayout;//输入验证码界面
    private LinearLayout codeTextLayout;//点击弹出键盘
    private RelativeLayout nextLayout;//下一步按钮
    private TextView authTitle;//顶部标题
    private TextView resendText;//是否可以重新获取验证码
    private TextView phoneHint;//验证码界面显示的手机号
    private TextView codeOne;//四个输入框
    private TextView codeTwo;
    private TextView codeThree;
    private TextView codeFour;
    private EditText phoneInput;//输入框
    private TextView nextButton;//下一步按钮
    private ImageView closeButton;//关闭按钮
    private ImageView loadingIcon;//加载动画
    /**
     * Set to false once a code has been sent and never set back in this class; phoneWatcher
     * chooses between number formatting and code entry on it.
     */
    private boolean phoneMode = true;//输入手机号模式
    /**
     * Holds the trimmed but still spaced text captured on Next. The spaced form is shown in
     * phoneHint, and spaces are stripped before each request.
     */
    private String phoneNumber = "";//获取请求验证码手机号
    private ResendTimer resendTimer;
    private AnimationDrawable loadingAnimation;

    public LoginDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_auth);
        setCanceledOnTouchOutside(false);

        rootLayout = (FrameLayout) findViewById(R.id.fl_auth);
        loginLayout = (LinearLayout) findViewById(R.id.ll_login);
        codeLayout = (LinearLayout) findViewById(R.id.ll_code);
        codeTextLayout = (LinearLayout) findViewById(R.id.ll_code_text);
        nextLayout = (RelativeLayout) findViewById(R.id.rl_next);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        authTitle = (TextView) findViewById(R.id.tv_auth_type);
        resendText = (TextView) findViewById(R.id.tv_code);
        phoneHint = (TextView) findViewById(R.id.tv_phone);
        nextButton = (TextView) findViewById(R.id.tv_next);
        codeOne = (TextView) findViewById(R.id.tv_code_one);
        codeTwo = (TextView) findViewById(R.id.tv_code_two);
        codeThree = (TextView) findViewById(R.id.tv_code_three);
        codeFour = (TextView) findViewById(R.id.tv_code_four);
        closeButton = (ImageView) findViewById(R.id.iv_auth_close);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        initViews();

    }

    private void initViews() {


        //默认显示的是登录界面
        rootLayout.bringChildToFront(loginLayout);
        authTitle.setText("登录");
        nextButton.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.GONE);


        // Opens the keyboard after a short delay. The filter and watcher below are installed
        // before setText, so the stored number passes through both and comes back formatted.
        showKeyboard();
        //过滤特殊符号
        setupPhoneFilter();
        //添加监听
        phoneInput.addTextChangedListener(phoneWatcher);
        //设置内容
        phoneInput.setText(AuthUtils.getPhoneNum());
        if (AuthUtils.getPhoneNum().length() != 0) {
            // If the stored number is 11 digits without spaces, formatting adds two, so length + 2
            // puts the cursor at the end: 12345678901 (11) becomes 123 4567 8901 (13).
            phoneInput.setSelection(AuthUtils.getPhoneNum().length() + 2);
        }

        nextLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        resendText.setOnClickListener(this);
        codeTextLayout.setOnClickListener(this);

    }

    /**
     * 获取验证码请求接口
     */
    private void requestCode(final String phone) {

        //get请求后面是请求地址
        HttpUtils.get("https://api.service.example/api/identity-code/create?phone=" + phone)
                .tag(context)
                .execute(new ResponseCallBack<String>() {
                    @Override
                    public void success(String data) {
                        // success forwards the response to onRequested, which performs the switch
                        // to the code step.
                        onRequested(data);
                    }

                    //请求成功
                    public void onRequested(final String json) {

                        hideLoading();
                        // From here on, phoneWatcher treats input as code characters; the number
                        // saved is the space-free one passed in.
                        phoneMode = false;
                        AuthUtils.setPhoneNum(phone);
                        //展示验证码输入框
                        showCodeInput();
                    }

                    //请求失败
                    @Override
                    public void error(com.zendara.cinema.core.utils.http.Error error) {
                        // Re-enables Next, shows its button and hides the loading icon so the user
                        // can retry after a failed request.
                        nextLayout.setClickable(true);
                        hideLoading();
                        nextButton.setVisibility(View.VISIBLE);
                        loadingIcon.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 展示验证码输入界面
     */
    private void showCodeInput() {

        // Called after every successful code request, resends included.
        rootLayout.bringChildToFront(codeLayout);
        authTitle.setText("输入验证码");
        phoneHint.setText(phoneNumber);
        // phoneMode is already false here, so clearing the text goes through phoneWatcher to
        // showCodeDigits with an empty string.
        phoneInput.setText("");
        updateCodeBoxes(-1);
        //防止多次点击
        nextLayout.setClickable(false);
        //重发倒计时按钮
        resendTimer = new ResendTimer(30000, 1000);
        // Each call makes and starts a new 30-second timer ticking every second; onStop cancels
        // the one held in resendTimer.
        resendTimer.start();
        // Installs the same symbol filter again on the now empty input.
        setupPhoneFilter();
    }

    /**
     * 去空格
     */
    private String stripSpaces(String str) {
        // replaceAll takes a regex; a single space matches every space, so 123 4567 8901 becomes
        // 12345678901.
        return str.replaceAll(" ", "");

    }

    private void login(String phone, String code) {

        // Sends the space-free phone number and the typed characters as the phone and code
        // parameters.
        HashMap<String, String> request = new HashMap<>();
        request.put("phone", phone);
        request.put("code", code);

        HttpUtils
                .post("https://api.service.example/api/auth").tag(context)
                .params(request)
                .loading(context)
                .execute(new ResponseCallBack<AccountInfoBean>() {
                    @Override
                    public void success(AccountInfoBean data) {
                        onLoggedIn(data);
                    }

                    public void onLoggedIn(final AccountInfoBean account) {
                        ToastSingleton.getSingleton().showToast("登录成功");
                        AuthUtils.saveAccount(account);
                        AuthUtils.sendBroadcast(true);
                        // The push alias and tags come from the returned account.
                        JPushManager.getInstance().setAliasAndTags(account.jpush_alias, account.getJpush_tags());
                        // Dismissing leads to onStop, which cancels the resend timer.
                        dismiss();
                    }

                    @Override
                    public void error(com.zendara.cinema.core.utils.http.Error error) {


                        showKeyboard();
                        // Clearing the input runs phoneWatcher in code mode, which empties all
                        // four boxes so a new code can be typed.
                        phoneInput.setText("");
                    }
                });
    }


    /**
     * 输入框输入验证码
     */
    private void showCodeDigits(String str) {

        // Rewrites the boxes from the whole current text each time. For 12, box one gets 1 and
        // updateCodeBoxes(0) clears boxes two to four, then box two gets 2 and updateCodeBoxes(1)
        // clears three and four, so a deleted character also vanishes from its box.
        char[] characters = str.toCharArray();
        // Empty input clears the text of every box; the loop then does nothing.
        if (characters.length == 0) {
            updateCodeBoxes(-1);
        }
        for (int i = 0; i < characters.length; i++) {

            if (i == 0) {
                codeOne.setText(String.valueOf(characters[0]));
                updateCodeBoxes(i);
            } else if (i == 1) {
                codeTwo.setText(String.valueOf(characters[1]));
                updateCodeBoxes(i);
            } else if (i == 2) {
                codeThree.setText(String.valueOf(characters[2]));
                updateCodeBoxes(i);
            } else if (i == 3) {
                codeFour.setText(String.valueOf(characters[3]));
                updateCodeBoxes(i);
                // A fourth character submits at once. A change that leaves more than four
                // characters sends nothing; characters past the fourth are not shown.
                if (characters.length == 4) {
                    // The code is read from the input rather than from the char array, and the
                    // phone number is the value captured on Next.
                    String code = phoneInput.getText().toString().trim();
                    closeKeyboard();
                    login(stripSpaces(phoneNumber), code);
                }
            }
        }
    }

    /**
     * 监听改变手机号
     */
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable editable = phoneInput.getText();
            int length = editable.length();
            // Caps the text at 13 characters, which is 11 digits plus the two inserted spaces; the
            // cut text keeps the cursor where it was, clamped to the new end.
            if (length > 13) {
                //得到当前EditText中游标的位置
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                String newStr = str.substring(0, 13);
                // This setText runs the watcher again on the shortened text.
                phoneInput.setText(newStr);
                editable = phoneInput.getText();
                if (selEndIndex > editable.length()) {
                    selEndIndex = editable.length();
                }
                //设置新的游标所在位置（与原来游标所在位置一致）
                Selection.setSelection(editable, selEndIndex);
            }

            // In phone mode the text is rebuilt: spaces are dropped except at indexes 3 and 8, and
            // a space is inserted before the fourth and ninth kept character when one is missing.
            // For example, s = 1234 becomes 123 4.
            if (phoneMode) {
                if (s == null || s.length() == 0) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    //第3个字符或者第8个字符都是空格
                    //append函数代表往stringbuilder里面添加字符串
                    if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                        sb.append(s.charAt(i));
                        if ((sb.length() == 4 || sb.length() == 9)//长度判断
                                && sb.charAt(sb.length() - 1) != ' ') {
                            //在最后一个字符前插入空格
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }
                }
                //格式化后的内容与当前内容不同
                if (!sb.toString().equals(s.toString())) {
                    //记录新的光标位置
                    int index = start + 1;
                    // By default the cursor goes just after the edited character. Typing the
                    // fourth digit into 123 gives s = 1234 with start 3 and before 0; the rebuilt
                    // 123 4 has a space at index 3, so the cursor moves to 5, after the 4. After a
                    // one-character deletion the cursor ends at start.
                    if (sb.charAt(start) == ' ') {
                        if (before == 0) {//before为0表示新增字符
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }
                    // setText re-enters this watcher, but formatted text formats to itself, so the
                    // nested call changes nothing.
                    phoneInput.setText(sb.toString());
                    phoneInput.setSelection(index);
                }
            } else {
                // In code mode every change redraws the four boxes from the full text.
                showCodeDigits(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 更新验证框
     */
    private void updateCodeBoxes(int index) {

        // index is the position of the last filled box. Boxes up to it get the text_password
        // background and the rest text_code, and boxes after it lose their text. A value of -1
        // clears all text but leaves the backgrounds as they are.
        if (index == -1) {
            codeOne.setText("");
            codeTwo.setText("");
            codeThree.setText("");
            codeFour.setText("");
        }
        if (index == 0) {
            codeTwo.setText("");
            codeThree.setText("");
            codeFour.setText("");
            codeOne.setBackgroundResource(R.drawable.text_password);
            codeTwo.setBackgroundResource(R.drawable.text_code);
            codeThree.setBackgroundResource(R.drawable.text_code);
            codeFour.setBackgroundResource(R.drawable.text_code);
        } else if (index == 1) {
            codeThree.setText("");
            codeFour.setText("");
            codeOne.setBackgroundResource(R.drawable.text_password);
            codeTwo.setBackgroundResource(R.drawable.text_password);
            codeThree.setBackgroundResource(R.drawable.text_code);
            codeFour.setBackgroundResource(R.drawable.text_code);
        } else if (index == 2) {
            codeFour.setText("");
            codeOne.setBackgroundResource(R.drawable.text_password);
            codeTwo.setBackgroundResource(R.drawable.text_password);
            codeThree.setBackgroundResource(R.drawable.text_password);
            codeFour.setBackgroundResource(R.drawable.text_code);
        } else if (index == 3) {
            codeOne.setBackgroundResource(R.drawable.text_password);
            codeTwo.setBackgroundResource(R.drawable.text_password);
            codeThree.setBackgroundResource(R.drawable.text_password);
            codeFour.setBackgroundResource(R.drawable.text_password);
        }
    }

    /**
     * 输入过滤特殊符号
     */
    private void setupPhoneFilter() {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(src.toString());
                // Each inserted chunk is checked whole. A lone space, a newline, or any chunk
                // containing a character from the bracketed set is replaced by nothing, and
                // returning null keeps the chunk as typed. A pasted string with one listed symbol
                // is therefore dropped entirely, while longer text containing spaces, such as the
                // watcher's formatted number, still passes.
                if (src.equals(" ") || src.toString().contentEquals("\n") || matcher.find()) {
                    return "";
                } else {
                    return null;
                }
            }
        };
        // setFilters replaces the whole filter array, so this becomes the input's only filter.
        phoneInput.setFilters(filters);
    }

    /**
     * 展示软键盘
     */
    private void showKeyboard() {
        // new Handler() binds to the calling thread's looper; the keyboard opens 20 ms later
        // rather than during the current call.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ViewUtils.openKeyboard(phoneInput, context);
            }
        }, 20);

    }

    /**
     * 关闭软键盘
     */
    private void closeKeyboard() {
        ViewUtils.closeKeyboard(phoneInput, context);
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * 监听点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_next:
                // Next stays unclickable until requestCode fails, which blocks repeated taps while
                // the request runs.
                nextLayout.setClickable(false);
                // Keeps the spaced form for phoneHint; each request gets it stripped.
                phoneNumber = phoneInput.getText().toString().trim();
                nextButton.setVisibility(View.GONE);
                loadingIcon.setVisibility(View.VISIBLE);
                showLoading();

                requestCode(stripSpaces(phoneNumber));
                break;
            case R.id.tv_code:
                // Requests a new code; its success shows the code step again and restarts the
                // countdown.
                requestCode(stripSpaces(phoneNumber));
                break;
            // Tapping the code boxes reopens the keyboard for phoneInput, whose text feeds the
            // boxes.
            case R.id.ll_code_text:
                showKeyboard();
                break;
            case R.id.iv_auth_close:
                closeKeyboard();
                dismiss();
                break;
        }
    }


    /**
     * Counts down the resend wait on resendText and makes it clickable again when time runs out.
     */
    class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            resendText.setText("重新验证");
            resendText.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            resendText.setClickable(false);
            // Integer division truncates, so 29999 ms left shows as 29.
            resendText.setText(millisUntilFinished / 1000 + "s后重发");
        }
    }


    /**
     * 开始白圈转动及背景变化
     */
    private void showLoading() {
        loadingIcon.setBackgroundResource(R.drawable.loading_animlist2);
        // The animation-list background is read back as an AnimationDrawable and kept so
        // hideLoading can stop it.
        loadingAnimation = (AnimationDrawable) loadingIcon.getBackground();
        loadingAnimation.start();
    }

    /**
     * 停止白圈转动及背景变化
     */
    private void hideLoading() {
        // Null until showLoading has run once.
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

    /**
     * Called on dismiss. The resend countdown ends with the dialog.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (resendTimer != null) {
            resendTimer.cancel();
        }
    }

    /**
     * 取消网络请求
     */
    public void cancelRequests() {
        // Cancels requests tagged with context, the tag used by both requestCode and login.
        HttpUtils.cancelRequest(context);
    }
}
