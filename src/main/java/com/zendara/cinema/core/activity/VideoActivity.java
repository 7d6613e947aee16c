/*
 * Plays one video in ZendaRaPlayer above a two-tab pager holding a detail fragment and a comment
 * fragment. The player is sized from the screen, loaded from intent extras, and started 300 ms
 * after setup. Its callbacks drive the next-video prompt, automatic advance through
 * detailFragment's related videos, full-screen toggling and the error dialog. Orientation changes
 * resize the player and switch full-screen mode, and lifecycle events are passed through to the
 * player.
 */
package com.zendara.cinema.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.fragment.CommentFragment;
import com.zendara.cinema.core.fragment.VideoDetailFragment;
import com.zendara.cinema.core.modle.VideoIntentBean;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.views.ZendaRaPlayer;
import com.zendara.cinema.core.views.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends BaseActivity {

    public int objId;
    /**
     * Because this is static, a false set by onClose carries over into later instances until
     * onNewIntent or onCompleted sets it back to true.
     */
    public static boolean autoPlayNext = true;

    private View topView;
    private ZendaRaPlayer player;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private VideoDetailFragment detailFragment;
    private CommentFragment commentFragment;

    private LinearLayout.LayoutParams playerParams;
    private int playerHeight;
    private String playKey, playTitle;
    private int filmId;
    /**
     * Read by onBackPressed: true lets back close the screen, while false makes back leave full
     * screen first. The onBack and onFillModeToggle callbacks overwrite it.
     */
    private boolean isPortraitMode = true;

    @Override
    protected void preInit() {
        super.preInit();
        ZendaRaPlayer.setVideoFullScreen(this);
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        hideTopBar();

        inflateContent(R.layout.activity_video);

        topView = findViewById(R.id.v_top);
        adjustStatusBar(topView);
        topView.setBackgroundColor(Color.parseColor("#000000"));
        player = (ZendaRaPlayer) findViewById(R.id.video_player);
        viewPager = (ViewPager) findViewById(R.id.viewpager_main);
        tabLayout = (TabLayout) findViewById(R.id.tab_main);

        int screenWidth = ViewUtils.getScreenWidth(this);
        int screenHeight = ViewUtils.getScreenHeight(this);

        // player keeps a 336:188 ratio based on the shorter screen side
        if (screenWidth < screenHeight) {
            // Example: a 1080 by 1920 portrait screen gives 1080 * 188 / 336 = 604 after integer
            // division; in landscape the same screen uses its 1080 height and also gets 604.
            playerHeight = screenWidth * 188 / 336;
        } else {
            playerHeight = screenHeight * 188 / 336;
        }

        // The params object is kept so that onConfigurationChanged can change its height later and
        // apply it again.
        playerParams = (LinearLayout.LayoutParams) player.getLayoutParams();
        playerParams.height = playerHeight;
        player.setLayoutParams(playerParams);

        playKey = getIntent().getStringExtra("play_key");
        playTitle = getIntent().getStringExtra("play_title");
        // Both ids fall back to -1 when the extra is missing.
        objId = getIntent().getIntExtra("OBJ_ID", -1);
        filmId = getIntent().getIntExtra("FilmId", -1);
        player.load(playTitle, playKey);
        player.setNextShow(false);
        player.setIsShow(false);

        initPager();
        initPlayer();
        // Playback starts 300 ms later, after the pager and the player callbacks have been set up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                player.play();
            }
        }, 300);
    }

    public static void start(Context context, VideoIntentBean intent, int FilmId) {
        Intent play = new Intent(context, VideoActivity.class);
        play.putExtra("play_key", intent.getPlay_key());
        play.putExtra("play_title", intent.getPlay_title());
        play.putExtra("OBJ_ID", intent.getObj_id());
        play.putExtra("FilmId", FilmId);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            play.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(play);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the key and title are read here. The player switches source in place, the prompt is
        // hidden, and autoPlayNext is re-enabled.
        super.onNewIntent(intent);
        playKey = intent.getStringExtra("play_key");
        playTitle = intent.getStringExtra("play_title");

        player.changeSource(playTitle, playKey);
        player.setNextShow(false);
        player.setIsShow(false);
        autoPlayNext = true;
    }

    private void initPager() {
        detailFragment = new VideoDetailFragment();
        commentFragment = new CommentFragment();
        commentFragment.setFilmIdAndRefresh(filmId);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(detailFragment);
        fragments.add(commentFragment);
        // With two fragments the limit is 2, so both pages stay attached whichever tab is
        // selected.
        viewPager.setOffscreenPageLimit(fragments.size());
        PlayPagerAdapter adapter = new PlayPagerAdapter(fragments);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initPlayer() {
        player.setFullScreenMode(false);
        player.enableOrientationListener(this);
        player.setCallback(new ZendaRaPlayer.PlayerCallback() {
            @Override
            public void onBack(View view, boolean isMax) {
                // With isMax true the player drops out of full screen and the activity stays open;
                // with false the activity finishes.
                isPortraitMode = isMax;

                if (isMax) {
                    player.setFullScreenMode(false);
                } else {
                    finish();
                }
            }

            @Override
            public void onShare(View view) {
            }

            @Override
            public void onProgress(int totalTime, int position) {
                // Nothing changes when there are no related videos or the prompt was closed.
                // totalTime 0 never shows the prompt. Example: totalTime 120000 with position
                // 113000 leaves 7000 ms, so the prompt shows; position 118000 leaves 2000 ms, so
                // it hides.
                if (detailFragment.hasRelatedVideos() && autoPlayNext) {
                    // offer the next video between 9 and 3 seconds before the end
                    if (totalTime != 0 &&
                            (totalTime - position) < 9000
                            && (totalTime - position) > 3000) {
                        player.setNextShow(true);
                        player.setIsShow(true);
                        player.showNextFilm(VideoActivity.this,
                                detailFragment.getVideoCover(detailFragment.getNextIndex()),
                                detailFragment.getVideoDesc(detailFragment.getNextIndex()));
                    } else {
                        player.setNextShow(false);
                        player.setIsShow(false);
                    }
                }
            }

            @Override
            public void onCompleted() {
                // The next related video plays. Its title and key are read for the next index
                // before setCurrentIndex records that index as current, and autoPlayNext is
                // restored so the prompt can return.
                if (detailFragment.hasRelatedVideos()) {
                    detailFragment.switchVideo(detailFragment.getNextIndex());
                    playTitle = detailFragment.getVideoTitle(detailFragment.getNextIndex());
                    playKey = detailFragment.getPlayKey(detailFragment.getNextIndex());
                    detailFragment.setCurrentIndex(detailFragment.getNextIndex());
                    player.changeSource(playTitle, playKey);
                    player.setNextShow(false);
                    player.setIsShow(false);
                    autoPlayNext = true;
                }
            }

            @Override
            public void onClose(View view) {
                // Closing the prompt turns it off for the rest of this video and, because the flag
                // is static, also beyond it until the flag is reset.
                autoPlayNext = false;
                player.setNextShow(autoPlayNext);
                player.setIsShow(autoPlayNext);
            }

            @Override
            public void onFillModeToggle(View view, boolean isLock) {
                // isLock true keeps the normal layout, while false switches to full screen.
                isPortraitMode = isLock;
                if (isLock) {
                    player.setFullScreenMode(false);
                } else {
                    player.setFullScreenMode(true);
                }
            }

            @Override
            public void onError() {
                // The player is released before the dialog opens. The dialog cannot be dismissed
                // except through its button, and confirming closes the activity.
                player.release();
                MessageDialog dialog = new MessageDialog(VideoActivity.this);
                dialog.setContent("网络连接异常")
                        .setConfirmText("确定")
                        .setDismissible(false)
                        .setConfirmListener(new MessageDialog.ButtonClickListener() {
                            @Override
                            public void click(View v) {
                                finish();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait restores the computed height and reruns adjustStatusBar on the top view that
        // landscape collapsed to zero height; landscape fills the screen height.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            player.setFullScreenMode(false);
            playerParams.height = playerHeight;
            adjustStatusBar(topView);
            topView.setBackgroundColor(Color.parseColor("#000000"));
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            player.setFullScreenMode(true);
            playerParams.height = ViewUtils.getScreenHeight(this);
            topView.getLayoutParams().height = 0;
        }
        // playerParams is the player's own params object, so both branches apply it again after
        // changing its height.
        player.setLayoutParams(playerParams);
    }

    @Override
    public void onBackPressed() {
        // In full screen, back first returns to the normal layout, and only the next press
        // finishes the activity.
        if (isPortraitMode) {
            finish();
        } else {
            player.setFullScreenMode(false);
            isPortraitMode = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback follows the activity lifecycle: it resumes here, pauses in onPause and is
        // released in onDestroy.
        player.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    /**
     * Titles are listed in the same order as the fragments, detail then comment, so each page
     * title matches its page.
     */
    private class PlayPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private List<String> titles;

        public PlayPagerAdapter(List<Fragment> fragments) {
            super(VideoActivity.this.getSupportFragmentManager());
            this.fragments = fragments;
            titles = new ArrayList<>();
            titles.add(getString(R.string.video_detail));
            titles.add(getString(R.string.video_comment));
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
