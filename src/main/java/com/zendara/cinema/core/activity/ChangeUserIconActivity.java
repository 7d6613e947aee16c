/*
 * Crops the image whose path arrives in the "image_path" extra, shrinks it to about 1 MB of JPEG
 * when it is larger, and uploads it as the user's avatar. The crop view holds the image from
 * initContent until the menu button takes the crop. The upload carries this activity as its tag.
 * On success the returned avatar URL is stored, a broadcast is sent and SettingActivity is brought
 * forward with the URL; on failure only a toast appears.
 */
package com.zendara.cinema.core.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.IconBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CommonUtil;
import com.zendara.cinema.core.utils.ToastSingleton;
import com.zendara.cinema.core.utils.http.Error;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ImageClip.ClipImageLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ChangeUserIconActivity extends BaseActivity {

    ClipImageLayout clipImageLayout;


    @Override
    protected void initContent(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_change_user_icon);
        clipImageLayout = (ClipImageLayout) findViewById(R.id.img_clipImage);
        setTopBarTitle("选择头像");
        showMenuText("完成");
        String imgPath = getIntent().getStringExtra("image_path");
        clipImageLayout.setClipImage(imgPath);
    }

    @Override
    public void OnBaseMenuClick(View v) {
        super.OnBaseMenuClick(v);
        Bitmap bitmap = clipImageLayout.clip();
        Bitmap iconBitmap = compressBitmap(bitmap);
        Map<String, File> map = new HashMap<>();
        map.put("img", CommonUtil.bitmap2File(iconBitmap));
        HttpUtils.post("https://api.filmhall.example/api/change-avatar")
                .tag(this)
                .files(map)
                .loading(this)
                .execute(new ResponseCallBack<IconBean>() {
                    private void onIconChanged(IconBean bean) {
                        AuthUtils.setUserIcon(bean.getAvatar());
                        AuthUtils.sendBroadcast();
                        // SINGLE_TOP with CLEAR_TOP hands the intent to an existing
                        // SettingActivity on the back stack and closes the screens above it, this
                        // one included, instead of stacking a new copy. The URL travels in the
                        // "UserIcon" extra.
                        Intent intent = new Intent(ChangeUserIconActivity.this, SettingActivity.class);
                        intent.putExtra("UserIcon", bean.getAvatar());
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }

                    @Override
                    public void success(IconBean result) {
                        onIconChanged(result);
                    }

                    @Override
                    public void error(Error error) {
                        ToastSingleton.getSingleton().showToast("更换头像失败，请稍后重试！");
                    }
                });
    }

    /**
     * Encodes as JPEG at quality 100. While the output is over 1024 KB it lowers quality by 10 and
     * encodes again; integer division means anything under 1,049,600 bytes passes. For example,
     * 1,500 KB at quality 100 and 900 KB at quality 90 stops at 90, and those bytes are decoded
     * into a new bitmap. If the first pass already fits, the original bitmap is returned.
     */
    private Bitmap compressBitmap(Bitmap image) {
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        if (baos.toByteArray().length / 1024 > 1024) {
            while (baos.toByteArray().length / 1024 > 1024) {
                // reset empties the stream, so the next compress writes a fresh encoding instead
                // of appending to the old one.
                baos.reset();
                options -= 10;
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
            return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
        }

        return image;
    }
}
