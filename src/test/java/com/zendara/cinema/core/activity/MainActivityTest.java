package com.zendara.cinema.core.activity;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.backend.BackendServer;
import com.zendara.cinema.core.modle.HotLineBannerBean;
import com.zendara.cinema.core.modle.HotLineBean;
import com.zendara.cinema.core.utils.AuthUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5: the home tab of MainActivity shows the films now showing that the backend stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        System.setProperty("cinema.api.base", server.baseUrl());
        AuthUtils.setFirst(false);
    }

    @After
    public void tearDown() {
        System.clearProperty("cinema.api.base");
        server.stop();
    }

    @Test
    public void homeTabShowsTheFilmsNowShowing() throws Exception {
        List<HotLineBean> hots = fetchHotFilms();
        assertFalse("the stand-in serves no films now showing", hots.isEmpty());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();

        List<String> shown = new ArrayList<>();
        long end = System.currentTimeMillis() + 15000;
        while (!shown.contains(hots.get(0).getName()) && System.currentTimeMillis() < end) {
            settle(100);
            shown.clear();
            collectTexts(activity.getWindow().getDecorView(), R.id.tv_hotLine_filmName, shown);
        }
        assertTrue("shown: " + shown, shown.contains(hots.get(0).getName()));
        for (String name : shown) {
            boolean served = false;
            for (HotLineBean hot : hots) {
                served |= hot.getName().equals(name);
            }
            assertTrue(name + " is not one of the stand-in's films", served);
        }
    }

    @Test
    public void upcomingTabShowsFilmsWhenFirstShown() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((ViewPager) activity.findViewById(R.id.viewpager_main)).setCurrentItem(1);

        List<String> shown = new ArrayList<>();
        long end = System.currentTimeMillis() + 15000;
        while (shown.isEmpty() && System.currentTimeMillis() < end) {
            settle(100);
            collectTexts(activity.getWindow().getDecorView(), R.id.tv_willPlay_filmName, shown);
        }
        assertFalse("no upcoming film shown", shown.isEmpty());
    }

    /** What the stand-in answers for the home tab's first page, read without the app. */
    private List<HotLineBean> fetchHotFilms() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/api/index?type=0&page=1").openConnection();
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, HotLineBannerBean.class).getFilm_hots();
        } finally {
            connection.disconnect();
        }
    }

    private static void collectTexts(View view, int id, List<String> out) {
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), id, out);
            }
        }
    }

    private static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
