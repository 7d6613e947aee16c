/*
 * Keeps login, account, notice, advert and cinema settings in one private SharedPreferences file
 * behind static getters and setters, and sends or registers local broadcasts for login,
 * cinema-switch and want events. init must run before any member that touches storage, since it
 * creates the preferences and the single editor every setter reuses; each setter commits
 * synchronously. Login state comes solely from the stored token: saveAccount writes it, logout
 * blanks it and isLogout tests for the empty string. Broadcasts go through LocalBroadcastManager
 * with the application context, so they stay within the app process.
 */
package com.zendara.cinema.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.zendara.cinema.core.application.App;
import com.zendara.cinema.core.modle.AccountInfoBean;
import com.zendara.cinema.core.modle.NoticePullBean;

import java.math.BigDecimal;

public class AuthUtils {

    private static final String app_auth = "ZendaRa_Auth";
    /**
     * Action names for the three local broadcasts. registerLogin, registerCinema and registerWant
     * filter on exactly these.
     */
    public static final String CINEMA_BROAD = "action.product.cinema";

    public static final String LOGIN_BROAD = "action.product.login";
    public static final String WANT_BROAD = "action.product.want";
    /**
     * Extra keys and values. A login broadcast from sendBroadcast(boolean) carries IS_LOGIN set to
     * LOGIN or LOGOUT, and a want broadcast carries IS_WANT as 1 or 0.
     */
    public static String IS_LOGIN = "is_login";
    public static String LOGIN = "login";
    public static String LOGOUT = "logout";
    public static String IS_WANT = "is_want";

    private static SharedPreferences mPerferences;
    /**
     * One editor shared by all setters, so a put left pending by one method is saved by whichever
     * commit runs next.
     */
    private static SharedPreferences.Editor editor;

    public static void init(Context context) {
        // Only the first call creates the preferences. Later calls, with any context, keep the
        // first instance.
        if (mPerferences == null) {
            mPerferences = context.getSharedPreferences(
                    app_auth, Context.MODE_PRIVATE);
            editor = mPerferences.edit();
        }
    }

    /**
     * 判断用户是否退出
     */
    public static boolean isLogout() {
        // An empty or missing token means logged out, as after logout(), which writes an empty
        // token.
        String token = mPerferences.getString("token", "");
        if ("".equals(token)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 存储账号信息
     */
    public static void saveAccount(AccountInfoBean accountInfoBean) {
        editor.putInt("ID", accountInfoBean.ID);
        editor.putString("nickname", accountInfoBean.nickname);
        editor.putString("phone_num", accountInfoBean.phone_num);
        editor.putString("token", accountInfoBean.token);
        editor.putString("avatar", accountInfoBean.avatar);
        editor.commit();
    }

    /**
     * 存储通知信息
     */
    public static void saveNotice(NoticePullBean pullBean) {
        editor.putString("cinema_contact", pullBean.getCinema_contact());
        editor.putString("bind_card_tips", pullBean.getBind_card_tips());
        editor.putString("weixin_account", pullBean.getWeixin_account());
        editor.putString("cinema_name", pullBean.getCinema_name());
        editor.putString("cinema_addrs", pullBean.getCinema_addrs());
        editor.putInt("cinema_card", pullBean.getRed_dot().getCinema_card());
        editor.putInt("message_center", pullBean.getRed_dot().getMessage_center());
        editor.putInt("order_list", pullBean.getRed_dot().getOrder_list());
        editor.putInt("has_red", pullBean.getRed_dot().getHas_red());
        // Reads the stored prevue count before it is overwritten below, and raises is_prevue when
        // the count changed. A stored 3 and a new 4 set the flag, while an equal count leaves the
        // flag as it was; only setPrevueFalse clears it. The pending puts above do not affect this
        // read because nothing is committed yet.
        if (getRedDot(4) != pullBean.getRed_dot().getPrevue()) {
            editor.putBoolean("is_prevue", true);
        }
        editor.putInt("prevue", pullBean.getRed_dot().getPrevue());
        editor.commit();
    }

    /**
     * 清除预告更新标记
     */
    public static void setPrevueFalse() {
        editor.putBoolean("is_prevue", false);
        editor.commit();
    }

    public static boolean is_prevue_show() {
        return mPerferences.getBoolean("is_prevue", false);
    }

    /**
     * 获取小红点
     */
    public static int getRedDot(int num) {
        // The index selects the counter: 0 has_red, 1 cinema_card, 2 order_list, 3 message_center,
        // 4 prevue. Any other index, or a key never saved, gives 0.
        int redDot = 0;
        switch (num) {
            case 0:
                redDot = mPerferences.getInt("has_red", 0);
                break;
            case 1:
                redDot = mPerferences.getInt("cinema_card", 0);
                break;
            case 2:
                redDot = mPerferences.getInt("order_list", 0);
                break;
            case 3:
                redDot = mPerferences.getInt("message_center", 0);
                break;
            case 4:
                redDot = mPerferences.getInt("prevue", 0);
                break;
        }
        return redDot;
    }

    /**
     * 存储广告的URL
     */
    public static void saveAdvertImgUrl(String url) {
        editor.putString("advert_img_url", url);
        editor.commit();
    }

    public static String getAdvertImgUrl() {
        return mPerferences.getString("advert_img_url", "");
    }

    /**
     * 存储广告的Path
     */
    public static void saveAdvertImgPath(String path) {
        editor.putString("advert_img_path", path);
        editor.commit();
    }

    public static String getAdvertImgPath() {
        return mPerferences.getString("advert_img_path", "");
    }

    /**
     * 存储广告显示时间
     */
    public static void saveAdvertImgTime(int time, int end_time) {
        editor.putInt("advert_img_time", time);
        editor.putInt("advert_img_end_time", end_time);
        editor.commit();
    }

    public static int getAdvertImgTime(int num) {
        // Index 0 gives the display time, 5 when never saved; index 1 gives the end time, 0 when
        // never saved. Any other index gives 0.
        int advert_img_time = 0;
        switch (num) {
            case 0:
                advert_img_time = mPerferences.getInt("advert_img_time", 5);
                break;
            case 1:
                advert_img_time = mPerferences.getInt("advert_img_end_time", 0);
                break;
        }
        return advert_img_time;
    }

    /**
     * 退出登陆，数据置空
     */
    public static void logout() {
        ToastSingleton.getSingleton().showToast("已退出当前帐号");
        // ID -1 and empty strings replace the account. The empty token is what makes isLogout
        // return true afterwards.
        editor.putInt("ID", -1);
        editor.putString("nickname", "");
        editor.putString("phone_num", "");
        editor.putString("token", "");
        editor.putString("avatar", "");
        editor.commit();
        // Drops the cache entries stored under these four keys so they are not read under the next
        // account.
        CacheUtils.remove("AchievementCacheData");
        CacheUtils.remove("MyOrdersCacheData");
        CacheUtils.remove("RecordsCacheData");
        CacheUtils.remove("MessageCenterCacheData");
        //退出时取消绑定极光Alias
        JPushManager.getInstance().setAliasAndTags("",null);

    }

    /**
     * 关于App引导图片的存储
     */
    public static boolean isFirst() {
        // True until setFirst(false) is stored.
        return mPerferences.getBoolean("guide_isFirst", true);
    }

    public static void setFirst(boolean isFirst) {
        editor.putBoolean("guide_isFirst", isFirst);
        editor.commit();
    }

    /**
     * 获取是否选择影院
     */
    public static boolean isSelectCinema() {
        // True when never set.
        return mPerferences.getBoolean("select_cinema", true);
    }

    public static void setSelectCinema(boolean selectCinema) {
        editor.putBoolean("select_cinema", selectCinema);
        editor.commit();
    }

    /**
     * 获取影院联系方式、名称、地址
     */
    public static String getCinema_contact() {
        return mPerferences.getString("cinema_contact", "");
    }

    public static String getCinema_name() {
        return mPerferences.getString("cinema_name", "");
    }

    public static void setCinemaName(String name) {
        editor.putString("cinema_name", name);
        editor.commit();
    }

    public static void setCinema_addrs(String addrs) {
        editor.putString("cinema_addrs", addrs);
        editor.commit();
    }

    public static String getCinema_addrs() {
        return mPerferences.getString("cinema_addrs", "");
    }

    /**
     * 获取影卡绑定描述、微信账号
     */
    public static String getBindCardTips() {
        return mPerferences.getString("bind_card_tips", "");
    }

    public static String getWeiXinAccount() {
        return mPerferences.getString("weixin_account", "");
    }

    /**
     * 用户Token
     */
    public static String getToken() {
        return mPerferences.getString("token", "");
    }

    /**
     * ----------------------------------------------------------------------------------
     * 获取用户信息
     */

    public static String getNickname() {
        return mPerferences.getString("nickname", "");
    }

    public static void setNickname(String nickname) {
        editor.putString("nickname", nickname);
        editor.commit();
    }

    public static String getPhoneNum() {
        return mPerferences.getString("phone_num", "");
    }

    public static void setPhoneNum(String phoneNum) {
        editor.putString("phone_num", phoneNum);
        editor.commit();
    }

    public static String getUserIcon() {
        return mPerferences.getString("avatar", "");
    }

    public static void setUserIcon(String icon) {
        editor.putString("avatar", icon);
        editor.commit();
    }

    public static float getUserMoney() {
        // The balance is stored as a string, and a missing value reads as 0.
        String money = mPerferences.getString("user_money", null);
        if (money == null) {
            return 0;
        } else {
            return Float.valueOf(money).floatValue();
        }
    }

    /**
     * 通知开关
     */
    public static void setNotifySwitchState(int state) {
        editor.putInt("notify_switch", state);
        editor.commit();
    }

    public static int getNotifySwitchState() {

        // 1 when never set.
        return mPerferences.getInt("notify_switch", 1);
    }

    public static void setUserMoney(float money) {
        editor.putString("user_money",
                String.valueOf(money));
        editor.commit();
    }

    public static float updateUserMoney(float fromMoney) {
        float toMoney = getUserMoney();
        // A zero amount skips the arithmetic and returns the stored balance unchanged.
        if (fromMoney != 0) {
            // Builds each BigDecimal from the float's decimal text, so the arithmetic uses the
            // shown digits: a balance of 10.1 plus 0.2 gives 10.3 before converting back to float.
            BigDecimal from = new BigDecimal(Float.toString(fromMoney));
            BigDecimal to = new BigDecimal(Float.toString(toMoney));
            if (fromMoney > 0) {
                toMoney = to.add(from).floatValue();
            } else {
                // A negative amount is subtracted by its magnitude: a balance of 10.1 and an
                // amount of -3 give 7.1.
                toMoney = to.subtract(from.abs()).floatValue();
            }
            // A negative result is returned but not stored: a balance of 2 with an amount of -5
            // returns -3 and leaves 2 saved.
            if (toMoney >= 0) {
                editor.putString("user_money",
                        String.valueOf(toMoney));
                editor.commit();
            }
        }
        return toMoney;
    }

    /**
     * -----------------------------------------------------------------------------------------------------------------------------------
     * <p>
     * 切换影院的广播
     */

    public static void sendBroadcastCinema(int nowCinema_id, int nextCinema_id) {
        Intent intent = new Intent();
        intent.putExtra("now_cinema_id", nowCinema_id);
        intent.putExtra("next_cinema_id", nextCinema_id);

        intent.setAction(AuthUtils.CINEMA_BROAD);

        // Only receivers registered in this process through registerCinema get it.
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
    }

    /**
     * 登陆退出状态的广播
     */
    public static void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction(AuthUtils.LOGIN_BROAD);

        // Carries no IS_LOGIN extra, unlike the overload below.
        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
    }

    public static void sendBroadcast(boolean isLogin) {
        // 发送本地广播给已注册监听该 action 的接收者
        Intent intent = new Intent();
        intent.putExtra(IS_LOGIN, isLogin ? LOGIN : LOGOUT);
        intent.setAction(AuthUtils.LOGIN_BROAD);

        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
    }

    public static void registerLogin(BroadcastReceiver broadcastReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AuthUtils.LOGIN_BROAD);

        LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(broadcastReceiver, intentFilter);
    }

    public static void registerCinema(BroadcastReceiver broadcastReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AuthUtils.CINEMA_BROAD);

        LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 我想要（需要）
     */
    public static void sendBroadcastWant(boolean isWant) {
        // 发送本地广播给已注册监听该 action 的接收者
        Intent intent = new Intent();
        intent.putExtra(IS_WANT, isWant ? 1 : 0);
        intent.setAction(AuthUtils.WANT_BROAD);

        LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
    }

    public static void registerWant(BroadcastReceiver broadcastReceiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AuthUtils.WANT_BROAD);

        LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 取消注册
     */
    public static void unRegister(BroadcastReceiver broadcastReceiver) {

        // Removes the receiver from every action it was registered for, whichever register method
        // added it.
        LocalBroadcastManager.getInstance(App.getContext()).unregisterReceiver(broadcastReceiver);
    }

    public static boolean isMultiCinema() {
        // Returns false unconditionally.
        return false;
    }

    /**
     * Head 里的code
     */
    public static void setAppCode(String code) {
        editor.putString("app_code", code);
        editor.commit();
    }

    public static String getAppCode() {
        // Head code 0 selects a fixed code. Any other value, including the default 1 when none is
        // stored, reads app_code with its built-in fallback.
        switch (getHeadCode()) {
            case 0:
                return "biquyun";
            default:
                return mPerferences.getString("app_code", "mangguoshidai");
        }
    }

    /**
     * Head 里的 Accept
     */
    public static String getAccept() {
        // Same head-code switch as getAppCode: 0 selects one vendor JSON media type for the Accept
        // header, and any other value selects the other.
        switch (getHeadCode()) {
            case 0:
                return "application/vnd.biquyun.v1+json";
            default:
                return "application/vnd.cinema.v1+json";
        }
    }

    public static void setHeadCode(int code) {
        editor.putInt("head_code", code);
        editor.commit();
    }

    public static int getHeadCode() {
        // Defaults to 1, so getAppCode and getAccept take their default branches until setHeadCode
        // stores another value.
        return mPerferences.getInt("head_code", 1);
    }

    public static void setCinemaId(int cinema_id) {
        editor.putInt("cinema_id", cinema_id);
        editor.commit();
    }

    public static int getCinemaId() {
        // -1 when no cinema has been saved.
        return mPerferences.getInt("cinema_id", -1);
    }
}
