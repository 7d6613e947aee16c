/*
 * Robolectric tests for SettingActivity, opened with the OpenFrom extra that MainActivity's drawer
 * passes. They cover logout, changing the nickname through ChangeNameActivity, the push switch,
 * and clearing Glide's disk cache. Before each test a BackendServer starts, an account logs in
 * through StandIn, and the stored notify state is set to 1, so every test begins signed in with
 * push on. open() builds a fresh visible activity on each call, and confirm() taps the confirm
 * button of the newest dialog, which must be showing. The assertions check both the screen and the
 * server or stored state the action should change.
 */
package com.zendara.cinema.core.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.application.ZendaRaGlideModule;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CommonUtil;
import com.zendara.cinema.core.views.ZendaRaSwitch;
import com.zendara.cinema.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21 log out, J22 nickname, J24 push switch, J25 clear cache, all on SettingActivity as the drawer opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static final String PHONE = "13800006666";
    private BackendServer server;
    private Context app;

    @Before
    public void setUp() {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        StandIn.logIn(server, PHONE);
        // Set on every run because AuthUtils state carries over between tests, and the push test
        // expects the switch to start open.
        AuthUtils.setNotifySwitchState(1);
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    private SettingActivity open() {
        Intent intent = new Intent(app, SettingActivity.class).putExtra("OpenFrom", "MainActivity");
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().visible().get();
    }

    /**
     * Fails when the latest dialog is not showing, so a tap that opened no dialog is caught here
     * rather than by a later, less clear assertion.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
    }

    @Test
    public void logoutEndsTheTokenAndClearsTheStoredAccount() {
        // The token is taken before logout so the server can be asked afterwards whether it still
        // accepts it.
        String token = AuthUtils.getToken();
        SettingActivity activity = open();
        assertEquals(PHONE, ((TextView) activity.findViewById(R.id.tv_setting_phone)).getText().toString());
        activity.findViewById(R.id.tv_logout).performClick();
        confirm();
        // Logout completes later, so the test waits until the activity is finishing before it
        // checks stored state.
        assertTrue("logout did not finish", StandIn.waitUntil(activity::isFinishing));
        assertFalse(server.tokenValid(token));
        assertTrue(AuthUtils.isLogout());
        assertEquals("", AuthUtils.getPhoneNum());
        assertEquals("", AuthUtils.getNickname());
        // Logout must also clear the push alias, read back through JPushInterface.aliasOf.
        assertEquals("", JPushInterface.aliasOf(app));
    }

    @Test
    public void emptyNicknameIsRefusedAndANewOneIsSavedAndShown() {
        SettingActivity setting = open();
        setting.findViewById(R.id.ll_setting_userName).performClick();
        // Robolectric only records the started activity, so ChangeNameActivity is built by hand
        // from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(ChangeNameActivity.class.getName(), started.intent.getComponent().getClassName());
        ChangeNameActivity change = Robolectric.buildActivity(ChangeNameActivity.class, started.intent)
                .setup().visible().get();
        EditText input = change.findViewById(R.id.et_changeName);
        String before = server.nickname(PHONE);

        // A blank name must be refused: the expected toast appears, the field is emptied, the
        // screen stays open, and the server nickname is unchanged.
        input.setText("   ");
        change.findViewById(R.id.topBar_menu).performClick();
        StandIn.settle(300);
        assertEquals("您输入的用户名不正确，请重新输入", StandIn.lastToast());
        assertEquals("", input.getText().toString());
        assertFalse(change.isFinishing());
        assertEquals(before, server.nickname(PHONE));

        // Leading and trailing spaces must be trimmed before saving, since the asserts below
        // expect the bare name on the server and in AuthUtils.
        input.setText(" 新昵称 ");
        change.findViewById(R.id.topBar_menu).performClick();
        assertTrue("the nickname was not saved", StandIn.waitUntil(change::isFinishing));
        assertEquals("新昵称", server.nickname(PHONE));
        assertEquals("新昵称", AuthUtils.getNickname());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The result is handed back by hand: the intent ChangeNameActivity set is fed to
        // SettingActivity, which must then show the new name in tv_setting_name.
        shadowOf(setting).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        assertEquals("新昵称", ((TextView) setting.findViewById(R.id.tv_setting_name)).getText().toString());
    }

    @Test
    public void pushSwitchStopsAfterConfirmAndResumesAtOnce() {
        SettingActivity activity = open();
        ZendaRaSwitch sw = activity.findViewById(R.id.v_setting_switch);
        assertFalse(sw.isClosed());
        assertFalse(JPushInterface.isPushStopped(app));

        // Turning push off asks first, so push must still be running until the dialog is
        // confirmed.
        activity.findViewById(R.id.ll_setting_notify).performClick();
        assertFalse("turning off must wait for the confirmation", JPushInterface.isPushStopped(app));
        confirm();
        assertTrue(sw.isClosed());
        assertTrue(JPushInterface.isPushStopped(app));
        // Off is stored locally as 0, and the server receives it as the string "0".
        assertEquals(0, AuthUtils.getNotifySwitchState());
        assertTrue(StandIn.waitUntil(() -> "0".equals(server.notifySwitch(PHONE))));

        // The stored state is applied again when the screen opens.
        SettingActivity again = open();
        // A new SettingActivity reads the stored 0, shows the switch closed and keeps push
        // stopped.
        assertTrue(((ZendaRaSwitch) again.findViewById(R.id.v_setting_switch)).isClosed());
        assertTrue(JPushInterface.isPushStopped(app));

        // Turning push on needs no confirmation: a single tap resumes push and stores 1.
        again.findViewById(R.id.ll_setting_notify).performClick();
        assertFalse(JPushInterface.isPushStopped(app));
        assertFalse(((ZendaRaSwitch) again.findViewById(R.id.v_setting_switch)).isClosed());
        assertEquals(1, AuthUtils.getNotifySwitchState());
        assertTrue(StandIn.waitUntil(() -> "1".equals(server.notifySwitch(PHONE))));
    }

    @Test
    public void clearCacheEmptiesTheGlideDiskCache() throws Exception {
        // Glide 3 keeps one instance and one disk cache per process; drop those an earlier test
        // built on its own storage folder, so they are built from the manifest's module anew.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        // Glide.tearDown is not public, so it is called through reflection on the class, with no
        // instance.
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // DiskLruCacheWrapper keeps its cache in the static field wrapper; setting it to null
        // makes the next use build a new cache.
        Field wrapper = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        wrapper.setAccessible(true);
        wrapper.set(null, null);
        // The folder ZendaRaGlideModule reports is the one measured before and after clearing.
        final File dir = new File(ZendaRaGlideModule.getDiskCachePath());
        // The avatar shown on a first visit fills the cache; the next visit offers to clear it.
        AuthUtils.setUserIcon(server.baseUrl() + "/img/avatar-cache.png");
        // The first visit only has to load the avatar into the cache, so the activity it returns
        // is not kept.
        open();
        assertTrue("Glide cached nothing in " + dir, StandIn.waitUntil(() -> CommonUtil.getDirSize(dir) > 0));

        SettingActivity activity = open();
        final TextView size = activity.findViewById(R.id.tv_setting_cache);
        activity.findViewById(R.id.ll_setting_clearCache).performClick();
        confirm();
        assertTrue("the disk cache was not emptied", StandIn.waitUntil(() -> CommonUtil.getDirSize(dir) == 0));
        // Extra settling so the size label, which updates after the files are gone, shows its new
        // value.
        StandIn.settle(900);
        // "0.00M" is the label expected for an empty cache folder.
        assertEquals("0.00M", size.getText().toString());
        // Nothing left to clear: a further tap opens no dialog.
        Dialog cleared = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.ll_setting_clearCache).performClick();
        // The latest dialog is the same object as before the tap, so the tap created no new
        // dialog.
        assertEquals(cleared, ShadowDialog.getLatestDialog());
    }
}
