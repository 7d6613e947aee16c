/*
 * Runs the startup screen. It either forwards to cinema selection after two seconds, or fetches
 * the notice, optionally fetches ticket-score data, and then shows a cached advert with a skip
 * countdown before launching MainActivity. The network callbacks fill filmScoring and ticketScore,
 * and those values are read only when MainActivity.launch is called, so each path sets them before
 * calling showAdvertThenMain. Each showAdvertThenMain call also refreshes the advert cache from
 * the server, and a crash report saved in CacheUtils is uploaded on each start.
 */
package com.zendara.cinema.core.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.AdvertBean;
import com.zendara.cinema.core.modle.NoticePullBean;
import com.zendara.cinema.core.modle.TicketScoreBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CacheUtils;
import com.zendara.cinema.core.utils.CommonUtil;
import com.zendara.cinema.core.utils.ImageDownloadUtil;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.GetRequest;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.PostRequest;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.TimeFontTextView;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created only when a cached advert is shown and stays null otherwise, which both onClick and
     * onDestroy check for.
     */
    private CountDownTimer countDownTimer;
    /**
     * Runs the delayed launches of SelectCinemaActivity and MainActivity; onDestroy clears
     * everything queued on it.
     */
    private final Handler handler = new Handler();

    private ImageView advertImage;
    private TimeFontTextView ignoreText;
    /**
     * Passed to MainActivity along with ticketScore. It is true only after the ticket-score
     * request succeeds and is reset to false on every other path.
     */
    private boolean filmScoring = false;
    private TicketScoreBean ticketScore;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // When this activity is not the first in its task, it closes at once without setting a
        // layout, calling the network or uploading crash data.
        if (!isTaskRoot()) {
            finish();
        } else {
            hideTopBar();
            ViewUtils.fullscreen(this);
            setContentView(R.layout.activity_init_advert);

            initViews();
            // Cinema selection takes priority: the notice, score and advert steps are skipped, and
            // the splash closes itself right after opening SelectCinemaActivity two seconds later.
            if (AuthUtils.isMultiCinema() && AuthUtils.isSelectCinema()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SplashActivity.this, SelectCinemaActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.alpha_enter, R.anim.activity_default);
                    }
                }, 2000);
            } else {
                pullNotice();
            }
            // Runs in both branches and does not wait for either of the flows above.
            uploadCrashInfo();
        }
    }

    private void pullNotice() {
        GetRequest request = HttpUtils.get("https://api.cinema.example/api/notice/pull");
        request.tag(this);
        request.execute(new ResponseCallBack<NoticePullBean>() {
            @Override
            public void success(NoticePullBean response) {
                handleNotice(response);
            }


            // The notice is saved before branching. When film scoring is on, showAdvertThenMain is
            // deferred until the score request returns, whether it succeeds or fails.
            public void handleNotice(NoticePullBean noticePullBean) {
                AuthUtils.saveNotice(noticePullBean);
                if (noticePullBean.isFilm_scoring()) {
                    loadTicketScore();
                } else {
                    filmScoring = false;
                    ticketScore = null;
                    showAdvertThenMain();
                }
            }

            @Override
            public void error(com.zendara.cinema.core.utils.http.Error error) {
                // A failed notice request still goes on to the advert step with scoring off, so
                // startup continues without notice data.
                filmScoring = false;
                ticketScore = null;
                showAdvertThenMain();
            }
        });
    }

    private void loadAdvert() {
        GetRequest request = HttpUtils.get("https://api.cinema.example/api/advert");
        request.tag(this);
        request.execute(new ResponseCallBack<AdvertBean>() {
            @Override
            public void success(AdvertBean response) {
                handleAdvert(response);
            }

            // Times are stored on every response, but the image is fetched only when the served
            // src differs from the stored URL and is not empty. Example: no stored URL and src
            // a.jpg saves and downloads it; stored a.jpg with src a.jpg does nothing; stored a.jpg
            // with an empty src stores the empty value, so the next showAdvertThenMain skips the
            // advert.
            void handleAdvert(AdvertBean bean) {
                AuthUtils.saveAdvertImgTime(bean.getTime(), bean.getEnd_time());
                if ("".equals(AuthUtils.getAdvertImgUrl())) {
                    AuthUtils.saveAdvertImgUrl(bean.getSrc());
                    if (!"".equals(bean.getSrc())) {
                        downloadAdvert(bean);
                    }
                } else {
                    if (!AuthUtils.getAdvertImgUrl().equals(bean.getSrc())) {
                        AuthUtils.saveAdvertImgUrl(bean.getSrc());
                        if (!"".equals(bean.getSrc())) {
                            downloadAdvert(bean);
                        }
                    }
                }
            }

            @Override
            public void error(com.zendara.cinema.core.utils.http.Error error) {
                // Errors are only logged, and the stored advert settings stay as they were.
                Log.i("advert_error", error.info);
            }
        });
    }

    private void downloadAdvert(AdvertBean bean) {
        ImageDownloadUtil file = new ImageDownloadUtil(SplashActivity.this);
        file.setFileName("advert", true);
        file.download(bean.getSrc(), true);
    }

    private void loadTicketScore() {
        GetRequest request = HttpUtils.get("https://api.cinema.example/api/ticket-score");
        request.tag(this);
        request.execute(new ResponseCallBack<TicketScoreBean>() {
            @Override
            public void success(TicketScoreBean response) {
                handleTicketScore(response);
            }

            void handleTicketScore(TicketScoreBean scoreBean) {
                ticketScore = scoreBean;
                filmScoring = true;
                showAdvertThenMain();
            }

            @Override
            public void error(com.zendara.cinema.core.utils.http.Error error) {
                ticketScore = null;
                filmScoring = false;
                showAdvertThenMain();
            }
        });
    }


    private void initViews() {
        //广告图片
        advertImage = (ImageView) findViewById(R.id.img_init_adv);
        // The height is 1.4 times the screen width, so a screen 1080 pixels wide gets a 1080 by
        // 1512 image area.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewUtils.getScreenWidth(this),
                (int) (ViewUtils.getScreenWidth(this) * 1.4));
        advertImage.setLayoutParams(params);
        ignoreText = (TimeFontTextView) findViewById(R.id.tv_init_ignore);
        // Both stay hidden until showAdvertThenMain finds a usable cached advert, so neither
        // appears on the no-advert path.
        advertImage.setVisibility(View.INVISIBLE);
        ignoreText.setVisibility(View.INVISIBLE);
        ignoreText.setOnClickListener(this);
    }


    private void showAdvertThenMain() {
        // The advert is skipped when the stored URL is empty, the local file path is empty, or the
        // stored time at index 1 gives zero or less through CommonUtil.getDateTime; in that case
        // MainActivity opens after one second.
        if ("".equals(AuthUtils.getAdvertImgUrl())
                || "".equals(AuthUtils.getAdvertImgPath())
                || CommonUtil.getDateTime(AuthUtils.getAdvertImgTime(1)) <= 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.launch(SplashActivity.this, ticketScore, filmScoring);
                }
            }, 1000);
        } else {
            advertImage.setVisibility(View.VISIBLE);
            ignoreText.setVisibility(View.VISIBLE);

            advertImage.setImageBitmap(BitmapFactory.decodeFile(AuthUtils.getAdvertImgPath()));
            // The stored value at index 0 is treated as seconds and converted to milliseconds,
            // ticking once a second. A stored 5 gives a 5000 ms timer whose label counts down from
            // about 5.
            countDownTimer = new CountDownTimer(AuthUtils.getAdvertImgTime(0) * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    ignoreText.setText((int) millisUntilFinished / 1000 + " 跳过");
                }

                @Override
                public void onFinish() {
                    // Reached only if the skip text was not tapped, because onClick cancels the
                    // timer before launching.
                    MainActivity.launch(SplashActivity.this, ticketScore, filmScoring);
                }
            };
            countDownTimer.start();
        }
        // Called after the display decision has been made, so a newly downloaded advert is used on
        // a later start rather than this one.
        loadAdvert();
    }

    /**
     * Back presses are ignored while the splash is showing.
     */
    @Override
    public void onBackPressed() {
    }

    private void uploadCrashInfo() {
        // The crash report is cached in CacheUtils under crashInfo, and nothing is sent when it is
        // absent.
        final String string = (String) CacheUtils.get("crashInfo", String.class);
        Log.i("info", "" + string);
        if (string != null) {
            // sign = md5(data + secret)
            String sign = CommonUtil.md5(String.format("%s%s", string, "YOUR_SIGN_SECRET"));
            PostRequest request = HttpUtils.post("https://api.cinema.example/api/collapse/record");
            request.param("data", string);
            request.param("sign", sign);
            request.execute(new ResponseCallBack<String>() {
                @Override
                public void success(String response) {
                    handleCrashResult(response);
                }

                // The cached report is deleted only after a successful upload. On error it stays
                // cached and is sent again on the next start.
                private void handleCrashResult(String string) {
                    CacheUtils.remove("crashInfo");
                    Log.i("xxx", "crash:  " + string);
                }

                @Override
                public void error(com.zendara.cinema.core.utils.http.Error error) {
                    Log.i("xxx", "error");
                }
            });
        }
    }

    /**
     * A destroyed splash opens nothing: the pending wait and the countdown end with it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_init_ignore:
                // Cancel first, so onFinish cannot launch MainActivity a second time. A second quick
                // tap finds the timer already gone and does nothing.
                if (countDownTimer == null) {
                    break;
                }
                countDownTimer.cancel();
                countDownTimer = null;
                MainActivity.launch(SplashActivity.this, ticketScore, filmScoring);
                break;
            default:
                break;
        }
    }
}
