/*
 * Opens screens reached from MainActivity's drawer, and SelectCinemaActivity, comparing what they
 * show with the StandIn server's seed data. fromDrawer builds MainActivity, waits until the cinema
 * contact is stored, empties the queue of started activities, clicks one drawer item and returns
 * the intent that click started. Each test then builds that screen from the returned intent. setUp
 * sets AuthUtils' first flag to false before any activity is built.
 */
package com.zendara.cinema.core.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.modle.WillPlayBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36 about / hotline, the drawer "test" item (TestActivity), and J37 the first choice of cinema. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        AuthUtils.setFirst(false);
    }

    @After
    public void tearDown() {
        StandIn.stop(server);
    }

    /** Clicks a drawer item of MainActivity and gives the Intent of the screen it opens. */
    private Intent fromDrawer(int itemId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // MainActivity stores the cinema contact once its startup request answers, so the drawer
        // is clicked only after that request has finished.
        assertTrue("no notice pulled", StandIn.waitUntil(() -> !AuthUtils.getCinema_contact().isEmpty()));
        // Each call removes one recorded intent, so the loop leaves the queue empty and the intent
        // read after the click can only be the drawer's.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started before the click are not the drawer's
        }
        main.findViewById(itemId).performClick();
        // Gives the click's work 500 ms before the started intent is read.
        StandIn.settle(500);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aboutDialsTheHotlineAndOpensTheAgreement() {
        Intent intent = fromDrawer(R.id.mainMenu_about);
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().visible().get();
        // The hotline text must equal the seed cinema's contact, and the dial intent carries the
        // same number as a tel URI.
        String contact = server.seed().getAsJsonObject("cinema").get("contact").getAsString();
        assertEquals(contact, ((TextView) about.findViewById(R.id.tv_about_hotLine)).getText().toString());

        about.findViewById(R.id.ll_about_hotLine).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + contact), dial.getData());

        about.findViewById(R.id.ll_about_protocol).performClick();
        Intent agreement = shadowOf(about).getNextStartedActivity();
        assertEquals(ServiceAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        // its text at 80 percent, whatever the screen density
        ServiceAgreementActivity page = Robolectric.buildActivity(ServiceAgreementActivity.class, agreement).setup().get();
        // The WebView is expected as the first child of fl_baseContentView.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.fl_baseContentView)).getChildAt(0);
        assertEquals(80, web.getSettings().getTextZoom());
    }

    @Test
    public void testItemShowsTheUpcomingFilms() throws Exception {
        StandIn.logIn(server, "13800000041");
        List<WillPlayBean> served;
        // Reads page one of type 1 straight from the server to learn the expected groups.
        try (Reader r = new InputStreamReader(new URL(server.baseUrl() + "/api/index?type=1&page=1").openStream(), StandardCharsets.UTF_8)) {
            served = new Gson().fromJson(r, new TypeToken<List<WillPlayBean>>() {}.getType());
        }
        Intent intent = fromDrawer(R.id.mainMenu_test);
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
        TestActivity test = Robolectric.buildActivity(TestActivity.class, intent).setup().visible().get();
        RecyclerView list = test.findViewById(R.id.test_RecyclerView);
        assertTrue(StandIn.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0));

        List<String> names = new ArrayList<>();
        for (TextView v : AccountListsTest.views(list, R.id.tv_willPlay_filmName)) names.add(v.getText().toString());
        List<TextView> sections = AccountListsTest.views(list, R.id.tv_willPlay_section);
        assertEquals(served.get(0).getRelease_date(), sections.get(0).getText().toString());
        assertEquals(served.get(0).getFilm_info().get(0).getName(), names.get(0));
        int rows = 0;
        // Each group adds one section row plus one row per film. For example, two groups of 3 and
        // 2 films give 2 + 5 = 7 adapter items.
        for (WillPlayBean group : served) rows += 1 + group.getFilm_info().size();
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    @Test
    public void choosingTheCinemaSavesItAndOpensMain() {
        // Built without extras, as for a first choice.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCinemaActivity.class);
        SelectCinemaActivity select = Robolectric.buildActivity(SelectCinemaActivity.class, intent).setup().visible().get();
        RecyclerView list = AccountListsTest.list(select).getRecyclerView();
        assertTrue(StandIn.waitUntil(() -> list.getChildCount() > 0));
        // Back before a choice must keep the screen open and show the toast.
        select.onBackPressed();
        assertFalse("back left before a cinema was chosen", select.isFinishing());
        assertEquals("请选择影院后进入APP", StandIn.lastToast());

        // The first row is the seed cinema. Its id and name must be saved and the selection flag
        // cleared before MainActivity starts and this screen finishes.
        list.getChildAt(0).performClick();
        assertEquals(server.seed().getAsJsonObject("cinema").get("id").getAsInt(), AuthUtils.getCinemaId());
        assertEquals(server.seed().getAsJsonObject("cinema").get("name").getAsString(), AuthUtils.getCinema_name());
        assertFalse(AuthUtils.isSelectCinema());
        assertEquals(MainActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertTrue(select.isFinishing());
    }
}
