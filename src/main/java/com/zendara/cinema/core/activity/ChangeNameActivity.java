/*
 * Lets the user type a new nickname, post it to the server and, on success, store it locally and
 * close with the new name as the result. initContent shows the current nickname as the input hint
 * and opens the keyboard shortly afterwards. The menu button checks the trimmed text and sends the
 * request with this activity as its tag, so onDestroy can cancel it if the screen goes away first.
 * On success the local nickname is updated and a broadcast goes out before the screen finishes; on
 * failure only a toast appears and the screen stays open.
 */
package com.zendara.cinema.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.ToastSingleton;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.Error;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;

import java.util.HashMap;
import java.util.Map;

public class ChangeNameActivity extends BaseActivity {
    private EditText nicknameInput;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_change_name);
        setTopBarTitle("昵称");
        showMenuText("完成");
        nicknameInput = (EditText) findViewById(R.id.et_changeName);
        // The current nickname is a hint rather than text, so a field the user never touches reads
        // as empty and the menu handler rejects it.
        nicknameInput.setHint(AuthUtils.getNickname());
        showKeyboard();
    }

    @Override
    public void OnBaseMenuClick(View v) {
        super.OnBaseMenuClick(v);
        String newName = nicknameInput.getText().toString().trim();
        // Input made only of spaces trims to an empty string and counts as empty; the field is
        // cleared so those spaces disappear.
        if (TextUtils.isEmpty(newName)) {
            ToastSingleton.getSingleton().showToast("您输入的用户名不正确，请重新输入");
            nicknameInput.setText("");
        } else {
            hideKeyboard();
            Map<String, Object> params = new HashMap<>();
            params.put("new_name", nicknameInput.getText().toString().trim());
            HttpUtils.post("https://api.filmhall.example/api/change-nickname")
                    .loading(this)
                    .params(params)
                    .tag(this)
                    .execute(new ResponseCallBack<String>() {
                        // The name that is saved and returned is read again from the input field,
                        // not from the server's reply string; the "user_name" extra goes to
                        // whichever activity started this one for a result.
                        private void saveNickname(String nickname) {
                            Intent intent = new Intent();
                            intent.putExtra("user_name", nicknameInput.getText().toString().trim());
                            setResult(RESULT_OK, intent);
                            AuthUtils.setNickname(nicknameInput.getText().toString().trim());
                            AuthUtils.sendBroadcast();
                            finish();
                        }

                        @Override
                        public void success(String result) {
                            saveNickname(result);
                        }

                        @Override
                        public void error(Error error) {
                            ToastSingleton.getSingleton().showToast("昵称修改失败，请稍后重试");
                        }
                    });
        }
    }

    private void showKeyboard() {
        // Opening the keyboard is posted 20 ms later on the main thread instead of running inside
        // initContent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.openKeyboard(nicknameInput, ChangeNameActivity.this);
            }
        }, 20);
    }

    private void hideKeyboard() {
        ViewUtils.closeKeyboard(nicknameInput, this);
    }

    @Override
    public void onBackClick() {
        hideKeyboard();
        super.onBackClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests sent with tag(this), so their callbacks do not touch a destroyed
        // screen.
        HttpUtils.cancelRequest(this);
    }
}
