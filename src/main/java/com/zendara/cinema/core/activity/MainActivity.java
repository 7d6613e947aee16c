/*
 * Hosts the home screen: a ViewPager with three tab fragments, a side drawer whose rows open other
 * screens, and red dots that flag new notices. initContent builds everything in order and
 * registers a login/cinema broadcast receiver, a push receiver and an app-foreground listener,
 * which onDestroy removes again. Login, logout, cinema changes and each return to the foreground
 * lead to fetchNotice, which saves the pulled notice and redraws the dots; a cinema change while
 * logged in first goes through switchCinema on the server. At start-up checkUpgrade pulls the same
 * notice endpoint to decide whether to offer a newer APK.
 */
package com.zendara.cinema.core.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.MainTabAdapter;
import com.zendara.cinema.core.application.ActivityStack;
import com.zendara.cinema.core.application.App;
import com.zendara.cinema.core.application.LifecycleCallbacks;
import com.zendara.cinema.core.fragment.DailyUpdateFragment;
import com.zendara.cinema.core.fragment.HotLineFragment;
import com.zendara.cinema.core.fragment.WillPlayFragment;
import com.zendara.cinema.core.modle.AccountInfoBean;
import com.zendara.cinema.core.modle.NoticePullBean;
import com.zendara.cinema.core.modle.TicketScoreBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CacheUtils;
import com.zendara.cinema.core.utils.CommonUtil;
import com.zendara.cinema.core.utils.FileDownloadUtil;
import com.zendara.cinema.core.utils.GlideUtils;
import com.zendara.cinema.core.utils.GuideUtil;
import com.zendara.cinema.core.utils.JPushManager;
import com.zendara.cinema.core.utils.ToastSingleton;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.AbsCallBack;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.MessageDialog;
import com.zendara.cinema.core.views.ScoreDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown or hidden by the has_red flag of a notice and hidden when the message center is
     * opened; it is public so code outside this class can set it too.
     */
    public RelativeLayout labelBgLayout;

    private DrawerLayout drawerLayout;
    private WillPlayFragment willPlayFragment;
    private HotLineFragment hotLineFragment;
    private DailyUpdateFragment dailyUpdateFragment;

    private TextView userNameText, settingText;
    private ImageView userIcon, prevueDot, messageDot;

    private ViewPager viewPager;

    private boolean guideShown = false;
    /**
     * Time of the last back press that showed the exit toast; it is 0 until then, so the first
     * press always shows the toast.
     */
    private long lastBackPressTime;
    private PushMessageReceiver pushReceiver;
    /**
     * Kept so onDestroy can remove this same listener instance from App's callbacks.
     */
    private LifecycleCallbacks.AppForegroundListener appListener;

    private GuideUtil guideUtil = null;

    /**
     * Starts the home screen and finishes the caller, passing show and the fields of bean as
     * extras that showTicketDialogFromIntent reads back into a ScoreDialog. With bean null and
     * show true the dialog still opens, built from the defaults: order id -1 and null strings.
     */
    public static void launch(Activity activity, TicketScoreBean bean, boolean show) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("is_show", show);
        if (bean != null) {
            intent.putExtra("order_id", bean.getOrder_id());
            intent.putExtra("film_name", bean.getFilm_name());
            intent.putExtra("film_cover", bean.getFilm_cover());
            intent.putExtra("seat_info", bean.getSeat_info());
            intent.putExtra("time_info", bean.getTime_info());
        }
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.alpha_enter,
                R.anim.activity_default);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        hideTopBar();
        inflateContent(R.layout.activity_main);
        // Needs only the intent, so it can run before any view is looked up.
        showTicketDialogFromIntent();
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);

        // The drawer must be found before this, since both guide callbacks open it; either
        // callback clears the first-run flag so the guide is not shown on the next start.
        if (AuthUtils.isFirst()) {
            showGuide();
        }
        Log.i("w_h", "width = " + ViewUtils.getScreenWidth(this) + "Height = " + ViewUtils.getScreenHeight(this));
        viewPager = (ViewPager) findViewById(R.id.viewpager_main);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_main);

        userIcon = (ImageView) findViewById(R.id.mainMenu_userIcon);
        userNameText = (TextView) findViewById(R.id.mainMenu_userName);
        settingText = (TextView) findViewById(R.id.tv_menu_setting);
        labelBgLayout = (RelativeLayout) findViewById(R.id.rl_label_bg);
        prevueDot = (ImageView) findViewById(R.id.iv_prevue_dot);
        messageDot = (ImageView) findViewById(R.id.iv_message_dot);

        View userView = findViewById(R.id.mainMenu_user);
        View menuView = findViewById(R.id.menu_main);
        View aboutView = findViewById(R.id.mainMenu_about);
        View openMenu = findViewById(R.id.mainTopBar_icon);
        View closeMenu = findViewById(R.id.mainTopBar_menu);
        View orderView = findViewById(R.id.mainMenu_order);
        View moneyView = findViewById(R.id.mainMenu_money);
        View statueBarView = findViewById(R.id.mainTopBar_status);
        View messageView = findViewById(R.id.mainMenu_message);
        View achievementView = findViewById(R.id.mainMenu_achievement);
        View suggesView = findViewById(R.id.mainMenu_suggest);
        View settingView = findViewById(R.id.mainMenu_setting);
        View vipView = findViewById(R.id.mainMenu_vip);
        View testView = findViewById(R.id.mainMenu_test);


        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) menuView.getLayoutParams();
        // The drawer menu takes 0.618 of the screen width, truncated by the int cast: a 1080 px
        // wide screen gives 667 px.
        params.width = (int) (ViewUtils.getScreenWidth(this) * 0.618f);
        menuView.setLayoutParams(params);

        adjustStatusBar(statueBarView);

        // One receiver serves both the login and the cinema broadcasts and tells them apart by
        // action.
        AuthUtils.registerLogin(loginReceiver);
        AuthUtils.registerCinema(loginReceiver);

        updateUserInfo();

        userView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        openMenu.setOnClickListener(this);
        closeMenu.setOnClickListener(this);
        orderView.setOnClickListener(this);
        moneyView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        suggesView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        achievementView.setOnClickListener(this);
        vipView.setOnClickListener(this);
        testView.setOnClickListener(this);

        hotLineFragment = new HotLineFragment();
        willPlayFragment = new WillPlayFragment();
        dailyUpdateFragment = new DailyUpdateFragment();

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(hotLineFragment);
        fragmentList.add(willPlayFragment);
        fragmentList.add(dailyUpdateFragment);

        MainTabAdapter tabAdapter = new MainTabAdapter(this, getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(tabAdapter);
        // A limit equal to the page count keeps all three fragments alive, so clearCachedData and
        // the scroll-to-top handler can call any of them whatever page is showing.
        viewPager.setOffscreenPageLimit(fragmentList.size());

        tabLayout.setupWithViewPager(viewPager);
        // Registered on the activity's context and unregistered in onDestroy; it reacts only to
        // the custom push action.
        pushReceiver = new PushMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("zendara_push_name");
        registerReceiver(pushReceiver, intentFilter);
        // Sets dot visibility from stored values, so the dots appear before the first notice
        // pull returns.
        showStoredRedDots();
        registerAppListener();

        checkUpgrade();

        Log.i("别名", JPushManager.getInstance().getAlias());
    }

    /**
     * Within this class the prevue dot is made visible again only by showStoredRedDots, so notices
     * fetched later do not bring it back.
     */
    public void hidePrevueDot() {
        prevueDot.setVisibility(View.INVISIBLE);
    }

    /**
     * Slot 0 drives labelBgLayout and slot 3 drives messageDot, any nonzero stored value showing
     * its dot; the prevue dot follows its own stored flag.
     */
    private void showStoredRedDots() {
        if (AuthUtils.getRedDot(0) != 0) {
            labelBgLayout.setVisibility(View.VISIBLE);
        } else {
            labelBgLayout.setVisibility(View.INVISIBLE);
        }
        if (AuthUtils.getRedDot(3) != 0) {
            messageDot.setVisibility(View.VISIBLE);
        } else {
            messageDot.setVisibility(View.INVISIBLE);
        }
        if (AuthUtils.is_prevue_show()) {
            prevueDot.setVisibility(View.VISIBLE);
        } else {
            prevueDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates the two dots from a fresh notice: has_red drives labelBgLayout and message_center
     * drives messageDot, any nonzero value showing it; the prevue dot is left as it is.
     */
    private void showRedDots(NoticePullBean bean) {

        if (bean.getRed_dot().getHas_red() != 0) {
            labelBgLayout.setVisibility(View.VISIBLE);
        } else {
            labelBgLayout.setVisibility(View.INVISIBLE);
        }
        if (bean.getRed_dot().getMessage_center() != 0) {
            messageDot.setVisibility(View.VISIBLE);
        } else {
            messageDot.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * GuideUtil is a shared instance; the listener added here ends the first run on either a click
     * on the guide image or a touch on the view.
     */
    private void showGuide() {
        guideUtil = GuideUtil.getInstance();
        guideUtil.initGuide(MainActivity.this);
        guideUtil.addSelectListener(new GuideUtil.SelectListener() {
            @Override
            public void OnClickImage() {
                AuthUtils.setFirst(false);
                drawerLayout.openDrawer(Gravity.START);
            }

            @Override
            public void OnTouchView() {
                AuthUtils.setFirst(false);
                drawerLayout.openDrawer(Gravity.START);
            }
        });

    }

    private void showTicketDialogFromIntent() {
        boolean show = getIntent().getBooleanExtra("is_show", false);
        if (show) {
            TicketScoreBean bean = new TicketScoreBean();
            bean.setOrder_id(getIntent().getIntExtra("order_id", -1));
            bean.setFilm_name(getIntent().getStringExtra("film_name"));
            bean.setFilm_cover(getIntent().getStringExtra("film_cover"));
            bean.setSeat_info(getIntent().getStringExtra("seat_info"));
            bean.setTime_info(getIntent().getStringExtra("time_info"));
            new ScoreDialog(MainActivity.this, bean).show();
        }
    }

    /**
     * Refreshes all three tabs and drops the four cache entries so other screens fetch again;
     * MessageCenterActivity reads MessageCenterCacheData on start, so after this it finds no
     * cached list until its own refresh stores one.
     */
    private void clearCachedData() {
        hotLineFragment.scrollToTop();
        hotLineFragment.refresh();
        willPlayFragment.beginRefresh();
        dailyUpdateFragment.beginRefresh();
        CacheUtils.remove("AchievementCacheData");
        CacheUtils.remove("MyOrdersCacheData");
        CacheUtils.remove("RecordsCacheData");
        CacheUtils.remove("MessageCenterCacheData");
    }

    /**
     * Asks the server to move the session from old_id to new_id with the current token, with head
     * code 0 where the notice pulls use 1. On success the caches and tabs are reset, the returned
     * account is saved, push alias and tags are set from it and notices are pulled again; on error
     * nothing changes locally.
     */
    private void switchCinema(int old_id, int new_id) {
        AuthUtils.setHeadCode(0);
        HttpUtils.post("https://api.cinema.example/api/cinema")
                .tag(MainActivity.this)
                .param("now_token", AuthUtils.getToken())
                .param("now_cinema_id", String.valueOf(old_id))
                .param("next_cinema_id", String.valueOf(new_id))
        .execute(new ResponseCallBack<AccountInfoBean>() {
            @Override
            public void success(AccountInfoBean bean) {
                clearCachedData();
                AuthUtils.saveAccount(bean);
                JPushManager.getInstance().setAliasAndTags(bean.jpush_alias, bean.getJpush_tags());
                fetchNotice();
            }

            @Override
            public void error(com.zendara.cinema.core.utils.http.Error error) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AuthUtils.unRegister(loginReceiver);
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
        }
        App.getCallbacks().removeForegroundListener(appListener);
    }

    /**
     * Login action: the header is redrawn, and on an actual login or logout extra the notices and
     * the first two tabs reload. Cinema action: logged-out users only get a local reset and a
     * notice pull, while logged-in users go through switchCinema first, with missing ids read as
     * 0.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.product.login".equals(intent.getAction())) {
                updateUserInfo();
                if (AuthUtils.LOGIN.equals(intent.getStringExtra(AuthUtils.IS_LOGIN))
                        || AuthUtils.LOGOUT.equals(intent.getStringExtra(AuthUtils.IS_LOGIN))) {
                    fetchNotice();
                    hotLineFragment.beginRefresh();
                    willPlayFragment.beginRefresh();
                }
            }
            if ("action.product.cinema".equals(intent.getAction())) {
                if (AuthUtils.isLogout()) {
                    clearCachedData();
                    fetchNotice();
                } else {
                    int nowCinemaId = intent.getIntExtra("now_cinema_id", 0);
                    int nextCinemaId = intent.getIntExtra("next_cinema_id", 0);
                    switchCinema(nowCinemaId, nextCinemaId);
                }
            }
        }
    };

    /**
     * Logged out shows the login prompt and the default icon and hides the settings label;
     * otherwise the nickname and avatar from AuthUtils are shown.
     */
    private void updateUserInfo() {
        if (AuthUtils.isLogout()) {
            userNameText.setText("点击登录");
            userIcon.setImageResource(R.mipmap.login_false);
            settingText.setVisibility(View.GONE);
        } else {
            userNameText.setText(AuthUtils.getNickname());
            GlideUtils.showImage(MainActivity.this, AuthUtils.getUserIcon(), userIcon);
            settingText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The menu button opens the drawer, a fast double tap on the top-bar icon scrolls the
        // visible tab to the top, and every other registered view is treated as a drawer row.
        if (v.getId() == R.id.mainTopBar_menu) {
            drawerLayout.openDrawer(Gravity.START);
        } else if (v.getId() == R.id.mainTopBar_icon && ViewUtils.isFastDoubleClick()) {
            // Page index follows the order of fragmentList: 0 hot line, 1 will play, anything else
            // daily update.
            if (viewPager.getCurrentItem() == 0) {
                hotLineFragment.scrollToTop();
            } else if (viewPager.getCurrentItem() == 1) {
                willPlayFragment.scrollToTop();
            } else {
                dailyUpdateFragment.scrollToTop();
            }
        } else if (v.getId() == R.id.mainTopBar_icon && !ViewUtils.isFastDoubleClick()) {
        } else {
            // The drawer closes now and the screen opens 300 ms later, so the close animation runs
            // first; the id is copied to a final local for the Runnable.
            final int menuId = v.getId();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    navigateTo(menuId);
                }
            }, 300);
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Logged-out users are sent to AuthActivity for every row except About. Each started screen
     * gets OpenFrom=MainActivity, which MessageCenterActivity uses to pick its close icon and
     * bottom exit animation.
     */
    private void navigateTo(int menuId) {
        Intent intent = new Intent();
        if (AuthUtils.isLogout() && menuId != R.id.mainMenu_about) {
            AuthActivity.start(MainActivity.this);
        } else {
            switch (menuId) {
                case R.id.mainMenu_user:
                    intent.setClass(this, SettingActivity.class);
                    break;
                case R.id.mainMenu_vip:
                    intent.setClass(this, RechargeActivity.class);
                    break;
                case R.id.mainMenu_achievement:
                    intent.setClass(this, AchievementActivity.class);
                    break;
                case R.id.mainMenu_order:
                    intent.setClass(this, MyOrdersActivity.class);
                    break;
                case R.id.mainMenu_money:
                    intent.setClass(this, RecordsActivity.class);
                    break;
                case R.id.mainMenu_message:
                    // Opening the message center clears both dots at once, without waiting for a
                    // new notice pull.
                    messageDot.setVisibility(View.INVISIBLE);
                    labelBgLayout.setVisibility(View.INVISIBLE);
                    intent.setClass(this, MessageCenterActivity.class);
                    break;
                case R.id.mainMenu_suggest:
                    intent.setClass(this, FeedbackActivity.class);
                    break;
                case R.id.mainMenu_setting:
                    intent.setClass(this, SettingActivity.class);
                    break;
                case R.id.mainMenu_about:
                    intent.setClass(this, AboutActivity.class);
                    break;
                case R.id.mainMenu_test:
                    intent.setClass(this, TestActivity.class);
                    break;
                default:
                    break;
            }
            intent.putExtra("OpenFrom", "MainActivity");
            startActivity(intent);
            overridePendingTransition(R.anim.enter_bottom, R.anim.activity_default);
        }
    }

    /**
     * First back closes an open drawer. Otherwise a press more than 2000 ms after the last toast
     * shows the toast again and restarts the window, while one within it finishes every activity
     * in ActivityStack: toast at t=10000, a press at 11500 exits, a press at 12500 would toast
     * again.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                ToastSingleton.getSingleton().showToast(getString(R.string.exit_press_again));
            } else {
                ActivityStack.getInstance().finishAll();
            }
        }
    }

    private void registerAppListener() {
        // Pulls notices each time the app returns to the foreground, until onDestroy removes it.
        appListener = new LifecycleCallbacks.AppForegroundListener() {
            @Override
            public void onForegroundChanged(boolean isForeground) {
                if (isForeground) {
                    fetchNotice();
                }
            }
        };
        App.getCallbacks().addForegroundListener(appListener);
    }


    private void fetchNotice() {
        // The result is stored through AuthUtils.saveNotice before the dots are redrawn; only
        // success is handled, so a failure leaves the dots as they were.
        AuthUtils.setHeadCode(1);
        HttpUtils.get("https://api.cinema.example/api/notice/pull")
                .execute(new AbsCallBack<NoticePullBean>() {
                    @Override
                    public void success(NoticePullBean bean) {
                        AuthUtils.saveNotice(bean);
                        showRedDots(bean);
                    }
                });
    }

    //    版本更新
    private void checkUpgrade() {
        // Pulls the same notice endpoint as fetchNotice but tagged with this activity, and uses
        // only the upgrade section of the reply.
        AuthUtils.setHeadCode(1);
        HttpUtils.get("https://api.cinema.example/api/notice/pull")
                .tag(this)
                .execute(new AbsCallBack<NoticePullBean>() {
                    @Override
                    public void success(NoticePullBean bean) {
                        // Version strings are compared part by part as numbers. The dialog appears
                        // only when the local version is different and lower, e.g. "1.9.0" vs
                        // "1.10.0" gives a negative result.
                        if (!CommonUtil.getVersion().equals(bean.getUpgrade().getAndroid())
                                && compareVersion(CommonUtil.getVersion(), bean.getUpgrade().getAndroid()) < 0) {
                            showUpgradeDialog(bean);
                        }
                    }
                });
    }

    /**
     * Negative when local is the lower version. Missing parts, and parts that are not a number,
     * count as 0, so "1.0" equals "1.0.0".
     */
    private static int compareVersion(String local, String server) {
        // Splits on a literal dot, so "1.9.0" gives the parts 1, 9 and 0; the loop runs to the
        // length of the longer array.
        String[] a = local.split("\\."), b = server.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // The pattern \d{1,9} admits at most nine digits, so parseInt stays inside int range,
            // and a part of ten or more digits counts as 0. Tracing "1.9.0" against "1.10.0":
            // index 0 gives 1 and 1, index 1 gives 9 and 10, and Integer.compare returns -1.
            int x = i < a.length && a[i].matches("\\d{1,9}") ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && b[i].matches("\\d{1,9}") ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    /**
     * Confirm downloads the APK at the upgrade url through FileDownloadUtil, named from the common
     * file name and the server version, so a version 2.1.0 ends in _2.1.0.apk; no cancel listener
     * is set here.
     */
    private void showUpgradeDialog(final NoticePullBean bean) {
        new MessageDialog(this)
                .setContent(bean.getUpgrade().getMessage())
                .setConfirmText("抢先体验")
                .setCancelText("留在旧版")
                .setConfirmColor("#0076FF")
                .setCancelColor("#0076FF")
                .setConfirmListener(new MessageDialog.ButtonClickListener() {
                    @Override
                    public void click(View view) {
                        new FileDownloadUtil(getApplicationContext())
                                .download(
                                        bean.getUpgrade().getUrl(),
                                        String.format("%s_%s.apk", CommonUtil.getCommonFileName(), bean.getUpgrade().getAndroid()));
                    }
                })
                .show();
    }


    /**
     * Only logs the message and extras of the custom push broadcast; it changes no state or view.
     */
    private class PushMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("zendara_push_name".equals(intent.getAction())) {
                String message = intent.getStringExtra("message");
                String extras = intent.getStringExtra("extras");
                intent.getStringExtra("title");
                Log.i("xxx", "来自极光推送的自定义消息：\nmessage:  " + message +
                        "\n" + "extras:  " + extras
                );
            }
        }
    }


}
