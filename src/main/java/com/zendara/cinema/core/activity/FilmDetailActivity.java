/*
 * Shows one film's detail page. A loading overlay is filled from the launch extras and shown
 * first. A GET request for the film's detail then fills a header view, which is handed to a
 * CommentHeaderFragment together with the comments. The overlay and the header use the same view
 * ids, so overlay views are found through the activity and header views through headerView. Once
 * the response arrives, the sections are shown or hidden, the overlay is removed, the cover is
 * blurred in the background and faded in, and scrolling fades in the status bar and title.
 */
package com.zendara.cinema.core.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.ActorsAdapter;
import com.zendara.cinema.core.adapter.HeaderFooterAdapter;
import com.zendara.cinema.core.adapter.StagePhotoAdapter;
import com.zendara.cinema.core.fragment.CommentHeaderFragment;
import com.zendara.cinema.core.modle.FilmDetailBean;
import com.zendara.cinema.core.modle.FilmDetailHeadBean;
import com.zendara.cinema.core.modle.TrailerBean;
import com.zendara.cinema.core.modle.VideoIntentBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.BitmapUtils;
import com.zendara.cinema.core.utils.CommonUtil;
import com.zendara.cinema.core.utils.GlideUtils;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.GetRequest;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.PostRequest;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ElasticInterpolator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns both the overlay views (the *Main fields and the loading views) and the header views. It
 * handles every click through its single onClick switch on view id.
 */
public class FilmDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Inflated from filmdetail_header without being attached. Its views are filled after the
     * detail request succeeds, and then it is passed to commentFragment as the list header.
     */
    private View headerView;
    private ImageView iconImage;
    private RecyclerView actorsList;
    private RecyclerView stillsList;
    private LinearLayout trailerContainer;
    private TextView videoExpandText;
    private TextView directorText;
    private TextView writerText;
    private TextView weekBoxOffice;
    private TextView rankName;
    private TextView rank;
    private TextView weekBoxOfficeName;
    private TextView allBoxOffice;
    private TextView allBoxOfficeName;
    private TextView scanAllImageText;
    private TextView buyButton;
    /**
     * The last successful detail response, stored in onDetailLoaded. The buy, play, stills,
     * trailer and praise handlers read their ids and status from it.
     */
    private FilmDetailBean filmDetail;
    private TextView praiseText;
    private TextView dislikeText;
    private ImageView praiseIcon;
    private ImageView dislikeIcon;
    private View dislikeLayout;
    private View praiseLayout;
    /**
     * Read from the "FilmId" extra on each request, defaulting to 0 when the extra is absent. It
     * is also sent as film_id when posting a vote.
     */
    private int filmId;
    private ImageView infoExpandIcon;
    private TextView filmInfoText;
    private boolean infoExpanded = false;
    private boolean trailersExpanded = false;
    private View coverView;
    private View filmHeaderLayout;
    private View filmInfoLayout;
    private ImageView normalBg;
    private ValueAnimator blurAnimator;
    private BlurTask blurTask;
    private TextView titleText;
    private ImageView blurBg;
    private View statusBarView;
    /**
     * Running sum of the dy values reported by the fragment's scroll listener. It drives the fade
     * of the status bar and the title.
     */
    private int scrollOffset;
    private CommentHeaderFragment commentFragment;
    private ImageView playingIcon;

    private Animation rotateAnimation; //首次进入的加载动画
    private View trailerLayout;
    private View stillsLayout;
    private View commentLayout;
    private View actorsLayout;
    private View boxOfficeLayout;
    private View scoreLayout;
    private TextView scoreText;
    private RatingBar scoreStar;
    private TextView filmDateText;
    private TextView filmCountryText;
    private TextView filmTypeText;
    private TextView englishNameText;
    private TextView filmNameText;
    private View includeLayout;
    private View scoreMainLayout;
    /**
     * The intent* fields hold the launch extras from startWithHead. fillHeader shows them on the
     * overlay before the request returns; intentCover is later overwritten with the response's
     * cover.
     */
    private String intentCover;
    private String intentFilmName;
    private String intentEnglishName;
    private String intentCategory;
    private String intentRegionDuration;
    private String intentReleaseDate;
    /**
     * -1 when no "score" extra was given, as with start(). fillHeader hides the overlay score row
     * in that case.
     */
    private float intentScore;
    private ImageView normalBgMain;
    private ImageView blurBgMain;
    private View coverMainView;
    private TextView countryTextMain;
    private TextView dateTextMain;
    private TextView englishNameTextMain;
    private TextView nameTextMain;
    private TextView typeTextMain;
    private ImageView iconImageMain;
    private TextView scoreTextMain;
    private RatingBar scoreStarMain;
    private View filmHeaderMainLayout;
    private ImageView loadingImage;
    private TextView loadingText;
    private View loadingPanel;
    private View loadingContainer;
    private ImageView loadingIcon;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_film_detail);

        hideTopBar();
        // Must run before initOverlay, because fillHeader reads the intent fields it
        // stores.
        readIntentExtras();

        // The fragment is declared in the layout, so it must exist once inflateContent has run.
        // Its recyclerView hosts headerView and the comments.
        commentFragment = (CommentHeaderFragment) getSupportFragmentManager().findFragmentById(R.id.filmDetail_fragment);

        commentFragment.setHeaderColor("#00000000");
        commentFragment.setLoadMoreEnabled(false);

        // The fragment's recyclerView is passed as parent so the root's layout params are
        // resolved. Passing false keeps the view detached until setHeaderView attaches it.
        headerView = LayoutInflater.from(this).inflate(R.layout.filmdetail_header, commentFragment.recyclerView, false);

        buyButton = headerView.findViewById(R.id.tv_forthwith_buy);
        allBoxOffice = headerView.findViewById(R.id.tv_filmDetail_allBoxOffice);
        weekBoxOffice = headerView.findViewById(R.id.tv_filmDetail_weekBoxOffice);
        rankName = headerView.findViewById(R.id.tv_filmDetail_rankName);
        weekBoxOfficeName = headerView.findViewById(R.id.tv_filmDetail_weekBoxOfficeName);
        allBoxOfficeName = headerView.findViewById(R.id.tv_filmDetail_allBoxOfficeName);
        normalBg = headerView.findViewById(R.id.img_filmDetail_normalBg);
        blurBg = headerView.findViewById(R.id.img_filmDetail_blurBg);
        playingIcon = headerView.findViewById(R.id.iv_playing);
        rank = headerView.findViewById(R.id.tv_filmDetail_rank);
        stillsList = headerView.findViewById(R.id.rv_filmDetail_picture);
        scanAllImageText = headerView.findViewById(R.id.tv_filmDetail_scanAllImage);
        videoExpandText = headerView.findViewById(R.id.tv_filmDetail_videoExpand);
        trailerContainer = headerView.findViewById(R.id.ll_filmDetail_aboutVideo);
        writerText = headerView.findViewById(R.id.rv_filmDetail_writer);
        directorText = headerView.findViewById(R.id.rv_filmDetail_director);
        actorsList = headerView.findViewById(R.id.rv_filmDetail_actors);
        infoExpandIcon = headerView.findViewById(R.id.img_filmDetail_infoExpand);
        filmInfoText = headerView.findViewById(R.id.tv_filmDetail_filmInfo);
        dislikeLayout = headerView.findViewById(R.id.ll_filmDetail_dislike);
        dislikeText = headerView.findViewById(R.id.tv_filmDetail_dislike);
        dislikeIcon = headerView.findViewById(R.id.img_filmDetail_dislike);
        praiseLayout = headerView.findViewById(R.id.ll_filmDetail_praise);
        praiseText = headerView.findViewById(R.id.tv_filmDetail_praise);
        praiseIcon = headerView.findViewById(R.id.img_filmDetail_praise);
        scoreText = headerView.findViewById(R.id.tv_hotLine_score);
        scoreStar = headerView.findViewById(R.id.rb_hotLine_scoreStar);
        filmDateText = headerView.findViewById(R.id.tv_filmDetail_filmDate);
        filmCountryText = headerView.findViewById(R.id.tv_filmDetail_filmCountry);
        filmTypeText = headerView.findViewById(R.id.tv_filmDetail_filmType);
        englishNameText = headerView.findViewById(R.id.tv_filmDetail_filmEnglishName);
        filmNameText = headerView.findViewById(R.id.tv_filmDetail_filmName);
        filmHeaderLayout = headerView.findViewById(R.id.rl_filmDetail_filmHeader);
        boxOfficeLayout = headerView.findViewById(R.id.ll_box_office);
        filmInfoLayout = headerView.findViewById(R.id.ll_filmInfo);
        stillsLayout = headerView.findViewById(R.id.ll_stills);
        trailerLayout = headerView.findViewById(R.id.ll_trailer);
        commentLayout = headerView.findViewById(R.id.ll_comment);
        scoreLayout = headerView.findViewById(R.id.ll_filmDetail_score);
        actorsLayout = headerView.findViewById(R.id.ll_filmDetail_actors);
        View iconLayout = headerView.findViewById(R.id.fl_filmDetail_icon);
        View filmHeaderContent = headerView.findViewById(R.id.ll_filmDetail_filmHeaderContent);
        // headerView is not attached yet, so the activity's findViewById resolves the overlay's
        // views with the same id, not the header's. The same holds for every lookup in
        // initOverlay.
        View filmHeaderContentMain = findViewById(R.id.ll_filmDetail_filmHeaderContent);
        iconImage = headerView.findViewById(R.id.img_filmDetail_icon);
        coverView = headerView.findViewById(R.id.v_filmDetail_cover);
        ImageView backImage = findViewById(R.id.img_filmDetail_back);
        titleText = findViewById(R.id.tv_filmDetail_title);
        ImageView shareImage = findViewById(R.id.img_filmDetail_share);

        statusBarView = findViewById(R.id.v_filmDetail_status);

        // The value returned by adjustStatusBar plus 50dp in pixels. The same top padding is
        // applied to both header contents so the overlay and the real header line up when the
        // overlay is removed.
        int offset = adjustStatusBar(statusBarView) + ViewUtils.dip2px(this, 50);

        filmHeaderContent.setPadding(0, offset, 0, 0);
        filmHeaderContentMain.setPadding(0, offset, 0, 0);

        initOverlay();

        backImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        iconLayout.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        dislikeLayout.setOnClickListener(this);
        filmInfoLayout.setOnClickListener(this);
        videoExpandText.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        scanAllImageText.setOnClickListener(this);

        LinearLayoutManager actorLayoutManager = new LinearLayoutManager(this);
        actorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        actorsList.setLayoutManager(actorLayoutManager);

        LinearLayoutManager stageLayoutManager = new LinearLayoutManager(this);
        stageLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stillsList.setLayoutManager(stageLayoutManager);

        // 220dp converted to pixels. It is the scroll distance after which the status bar and
        // title start to fade in.
        final int filter = ViewUtils.dip2px(getApplicationContext(), 220);

        commentFragment.setScrollListener(new CommentHeaderFragment.OnHeaderScrollListener() {
            @Override
            public void onScrolled(int dy) {

                scrollOffset += dy;

                // Alpha stays 0 until scrollOffset passes filter, then reaches 1 after one third
                // of filter more. For example, with filter = 660px, offset 660 gives 0, offset 770
                // gives 110*3/660 = 0.5, and offset 880 gives 1.
                float alpha = ((float) (scrollOffset - filter) * 3) / (float) filter;

                if (alpha > 1) {
                    alpha = 1;
                }
                if (alpha < 0) {
                    alpha = 0;
                }

                statusBarView.setAlpha(alpha);
                titleText.setAlpha(alpha);
            }
        });

        // Runs last, after the views, listeners and overlay are ready, because the callbacks write
        // into all of them.
        requestFilmDetail();
    }

    /**
     * Stores the head fields put by startWithHead. When the activity is opened through start(),
     * the strings are null and the score is -1.
     */
    private void readIntentExtras() {

        intentCover = getIntent().getStringExtra("cover");
        intentFilmName = getIntent().getStringExtra("name");
        intentEnglishName = getIntent().getStringExtra("english_name");
        intentCategory = getIntent().getStringExtra("category");
        intentRegionDuration = getIntent().getStringExtra("region_duration");
        intentReleaseDate = getIntent().getStringExtra("release_date_location");
        intentScore = getIntent().getFloatExtra("score", -1);

    }

    /**
     * Passes the head data already known to the caller, so the overlay can show the cover, names
     * and score while the detail loads.
     */
    public static void startWithHead(Context context, FilmDetailHeadBean headBean, int filmId) {
        Intent starter = new Intent(context, FilmDetailActivity.class);
        starter.putExtra("cover", headBean.getCover());
        starter.putExtra("name", headBean.getName());
        starter.putExtra("english_name", headBean.getEnglish_name());
        starter.putExtra("category", headBean.getCategory());
        starter.putExtra("region_duration", headBean.getRegion_duration());
        starter.putExtra("release_date_location", headBean.getRelease_date_location());
        starter.putExtra("score", headBean.getScore());
        starter.putExtra("FilmId", filmId);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because
        // there is no task to join.
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    /**
     * Passes only the id, so the overlay shows empty texts and no score row until the response
     * arrives.
     */
    public static void start(Context context, int FilmId) {
        Intent starter = new Intent(context, FilmDetailActivity.class);
        starter.putExtra("FilmId", FilmId);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    /**
     * Every lookup here goes through the activity, so it finds the overlay copy of ids that the
     * header also uses. It then starts the spinner and fills the overlay from the intent fields.
     */
    private void initOverlay() {

        includeLayout = findViewById(R.id.ll_include);
        scoreMainLayout = findViewById(R.id.ll_filmDetail_score);
        filmHeaderMainLayout = findViewById(R.id.rl_filmDetail_filmHeader);
        loadingPanel = findViewById(R.id.rl_loading);
        loadingImage = (ImageView) findViewById(R.id.img_loading);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);

        normalBgMain = (ImageView) findViewById(R.id.img_filmDetail_normalBg);
        blurBgMain = (ImageView) findViewById(R.id.img_filmDetail_blurBg);
        coverMainView = findViewById(R.id.v_filmDetail_cover);

        loadingContainer = findViewById(R.id.ll_Loading);
        loadingText = (TextView) findViewById(R.id.tv_loading);

        countryTextMain = (TextView) findViewById(R.id.tv_filmDetail_filmCountry);
        dateTextMain = (TextView) findViewById(R.id.tv_filmDetail_filmDate);
        englishNameTextMain = (TextView) findViewById(R.id.tv_filmDetail_filmEnglishName);
        nameTextMain = (TextView) findViewById(R.id.tv_filmDetail_filmName);
        typeTextMain = (TextView) findViewById(R.id.tv_filmDetail_filmType);
        iconImageMain = (ImageView) findViewById(R.id.img_filmDetail_icon);
        scoreTextMain = (TextView) findViewById(R.id.tv_hotLine_score);
        scoreStarMain = (RatingBar) findViewById(R.id.rb_hotLine_scoreStar);

        startLoadingAnimation();
        fillHeader();

        // After a failed load this container shows the error. Tapping it is handled by the
        // ll_Loading case in onClick, which retries.
        loadingContainer.setOnClickListener(this);
    }

    /**
     * Each call loads a new Animation, replacing rotateAnimation, and starts it on loadingImage.
     */
    private void startLoadingAnimation() {
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotate);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        //设置匀速旋转
        rotateAnimation.setInterpolator(linearInterpolator);
        loadingImage.startAnimation(rotateAnimation);
    }

    /**
     * Stops the spinner at once but hides the whole overlay 400 ms later, on a Handler bound to
     * the main thread's looper.
     */
    private void hideLoading() {

        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                includeLayout.setVisibility(View.GONE);
            }
        }, 400);
    }

    /**
     * Swaps the loading panel for the error container at once and cancels the spinner 350 ms
     * later. With a null message, the icon and text are chosen by CommonUtil.isNetworkAvailable,
     * and only the offline case sets the text height to 40dp. A non-null message replaces only the
     * text.
     */
    private void showDetailLoadError(String message) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                }
            }
        }, 350);

        loadingPanel.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);

        if (message == null) {
            if (CommonUtil.isNetworkAvailable()) {
                loadingIcon.setImageResource(R.mipmap.ws_no_content_img);
                loadingText.setText("在这个星球中找不到");
            } else {
                loadingIcon.setImageResource(R.mipmap.ws_no_wifi_img);
                loadingText.setText("获取数据失败，请检查网络后刷新");
                loadingText.getLayoutParams().height = ViewUtils.dip2px(this, 40);
            }
        } else {
            loadingText.setText(message);
        }
    }

    /**
     * Posting defers sizing until filmHeaderMainLayout has been laid out, so getHeight returns its
     * real height. The backgrounds and cover are then stretched to that height, plus 17dp below
     * KitKat.
     */
    private void fillHeader() {

        filmHeaderMainLayout.post(new Runnable() {
            @Override
            public void run() {

                int padding = 0;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    padding = ViewUtils.dip2px(getApplicationContext(), 17);
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, padding + filmHeaderMainLayout.getHeight());

                normalBgMain.setLayoutParams(layoutParams);
                blurBgMain.setLayoutParams(layoutParams);
                coverMainView.setLayoutParams(layoutParams);
            }
        });

        GlideUtils.showImage(getApplicationContext(), intentCover, iconImageMain);

        // Loads the cover as a Bitmap so it can be set directly as the overlay background. The
        // icon above is loaded through GlideUtils.
        Glide.with(this).load(intentCover).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                normalBgMain.setImageBitmap(bitmap);
            }
        });

        // -1 is the default from getFloatExtra, so only a launch without a score hides the row.
        if (intentScore == -1) {
            scoreMainLayout.setVisibility(View.GONE);
        } else {
            scoreMainLayout.setVisibility(View.VISIBLE);
        }

        nameTextMain.setText(intentFilmName);
        englishNameTextMain.setText(intentEnglishName);
        typeTextMain.setText(intentCategory);
        countryTextMain.setText(intentRegionDuration);
        dateTextMain.setText(intentReleaseDate);
        // The bar is given half the score, so a score of 8.4 shows as 4.2 stars.
        scoreStarMain.setRating(intentScore / 2);
        scoreTextMain.setText(String.valueOf(intentScore));
    }

    private void requestFilmDetail() {

        // Reread on each call, including a retry from the error view.
        filmId = getIntent().getIntExtra("FilmId", 0);

        // Tagging with the activity lets onDestroy cancel this request through
        // HttpUtils.cancelRequest(this).
        GetRequest getRequest = HttpUtils.get("https://api.filmapp.example/api/film-detail?film_id=" + filmId).tag(this);

        getRequest
                .execute(new ResponseCallBack<FilmDetailBean>() {
                    @Override
                    public void success(FilmDetailBean response) {
                        onDetailLoaded(response);
                    }

                    @Override
                    public void error(com.zendara.cinema.core.utils.http.Error e) {
                        // On failure the list is hidden and its refresh stopped, so the error
                        // container in the overlay is what remains visible.
                        commentFragment.recyclerView.setVisibility(View.GONE);
                        commentFragment.recyclerView.stopRefreshing();
                        showDetailLoadError(null);
                    }

                    // Order matters: filmDetail is stored before anything reads it, sections are
                    // shown or hidden before being filled, and the overlay is removed last.
                    public void onDetailLoaded(FilmDetailBean response) {

                        filmDetail = response;
                        updateSectionVisibility(response);
                        fillDetail(response);
                        hideLoading();
                    }
                });
    }

    /**
     * Each section is shown only when its data is non-empty. The box office row also needs
     * is_ticket and a non-empty ranking, the buy button needs only is_ticket, and the score row
     * needs is_score equal to 1.
     */
    private void updateSectionVisibility(FilmDetailBean response) {

        if (response.getTeam().getActors().size() != 0) {
            actorsLayout.setVisibility(View.VISIBLE);
        } else {
            actorsLayout.setVisibility(View.GONE);
        }

        if (response.getInfo().is_ticket()) {
            if (response.getTotal_price().getRanking().equals("")) {
                boxOfficeLayout.setVisibility(View.GONE);
            } else {
                boxOfficeLayout.setVisibility(View.VISIBLE);
            }

            buyButton.setVisibility(View.VISIBLE);
        } else {
            boxOfficeLayout.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
        }

        Log.i("is_score", "is_score_filmDetail = " + response.getInfo().getIs_score());

        if (response.getInfo().getIs_score() == 1) {
            scoreLayout.setVisibility(View.VISIBLE);
        } else {
            scoreLayout.setVisibility(View.GONE);
        }

        if (response.getComments().size() != 0) {
            commentLayout.setVisibility(View.VISIBLE);
        } else {
            commentLayout.setVisibility(View.GONE);
        }

        if (response.getTrailer().size() != 0) {
            trailerLayout.setVisibility(View.VISIBLE);
        } else {
            trailerLayout.setVisibility(View.GONE);
        }

        if (response.getStage_photo().size() != 0) {
            stillsLayout.setVisibility(View.VISIBLE);
        } else {
            stillsLayout.setVisibility(View.GONE);
        }

    }

    private void fillDetail(FilmDetailBean response) {

        // Runs after layout for two reasons: the backgrounds need the header's measured height,
        // and getLineCount is 0 before the text is laid out. The expand icon is hidden when the
        // profile fits in 4 lines or fewer.
        filmHeaderLayout.post(new Runnable() {
            @Override
            public void run() {

                int padding = 0;

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    padding = ViewUtils.dip2px(getApplicationContext(), 17);
                }

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, padding + filmHeaderLayout.getHeight());

                normalBg.setLayoutParams(layoutParams);
                blurBg.setLayoutParams(layoutParams);
                coverView.setLayoutParams(layoutParams);

                if (filmInfoText.getLineCount() <= 4) {
                    infoExpandIcon.setVisibility(View.GONE);
                }
            }
        });

        // A non-zero play_obj_id means the film has a playable video. The same test gates the icon
        // click in onClick.
        if (response.getInfo().getPlay_obj_id() != 0) {
            playingIcon.setVisibility(View.VISIBLE);
        } else {
            playingIcon.setVisibility(View.GONE);
        }

        titleText.setText(response.getInfo().getName());
        filmNameText.setText(response.getInfo().getName());
        englishNameText.setText(response.getInfo().getEnglish_name());
        filmTypeText.setText(response.getInfo().getCategory());
        filmCountryText.setText(response.getInfo().getRegion_duration());
        filmDateText.setText(response.getInfo().getRelease_date_location());
        scoreStar.setRating(response.getInfo().getScore() / 2.0F);
        scoreText.setText(String.valueOf(response.getInfo().getScore()));

        // Praise status 0 highlights dislike and 1 highlights praise. Any status other than 2
        // disables both buttons, so a film can only be voted on once.
        if (response.getInfo().getPraise_status() == 0) {

            dislikeIcon.setImageResource(R.mipmap.disloke_true);
            dislikeText.setTextColor(getResources().getColor(R.color.app_text_color));

        } else if (response.getInfo().getPraise_status() == 1) {

            praiseIcon.setImageResource(R.mipmap.praise_true);
            praiseText.setTextColor(getResources().getColor(R.color.app_text_color));
        }

        if (response.getInfo().getPraise_status()!=2){
            praiseLayout.setClickable(false);
            dislikeLayout.setClickable(false);
        }

        // The response's cover replaces the intent cover, so the header shows the server's image
        // even after a launch through start().
        intentCover = response.getInfo().getCover();
        GlideUtils.showImage(getApplicationContext(), intentCover, iconImage);

        // Once the bitmap arrives, it becomes the sharp background and is handed to a new
        // BlurTask. The blurred copy fades in over it when the task finishes.
        Glide.with(getApplicationContext()).load(intentCover).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                normalBg.setImageBitmap(bitmap);
                blurTask = new BlurTask();
                blurTask.execute(bitmap);
            }
        });
        filmInfoText.setText(response.getInfo().getProfile());

        ActorsAdapter actorsAdapter = new ActorsAdapter(this, response.getTeam().getActors(), R.layout.item_acotrs);
        actorsList.setAdapter(actorsAdapter);
        actorsAdapter.inflateHeader(this, R.layout.actors_rv_header);
        directorText.setText(response.getTeam().getDirector());
        writerText.setText(response.getTeam().getScenarist());

        addTrailerViews(response.getTrailer());

        StagePhotoAdapter stagePhotoAdapter = new StagePhotoAdapter(this, response.getStage_photo(), R.layout.item_trailer);
        stillsList.setAdapter(stagePhotoAdapter);
        stagePhotoAdapter.inflateHeader(this, R.layout.actors_rv_header);
        rank.setText(response.getTotal_price().getRanking());
        rankName.setText(response.getTotal_price().getRank_info());
        weekBoxOffice.setText(response.getTotal_price().getWeek_tic_pri());
        weekBoxOfficeName.setText(response.getTotal_price().getWtp_info());
        allBoxOffice.setText(response.getTotal_price().getTotal_tic_pri());
        allBoxOfficeName.setText(response.getTotal_price().getTtp_info());

        commentFragment.setComments(response.getComments());
        // This attaches headerView to the fragment's list. Every header field must be set before
        // this call or alongside it.
        commentFragment.setHeaderView(headerView, response.getInfo().getID());

        // Captured for the click listener below, which sends every stage photo's URL with the
        // tapped position to the preview screen.
        final List<FilmDetailBean.StagePhotoBean> photos = response.getStage_photo();

        stagePhotoAdapter.setItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                ArrayList<String> photoUrls = new ArrayList<>();

                for (int i = 0; i < photos.size(); i++) {
                    photoUrls.add(photos.get(i).getPhoto());
                }

                Intent intent = new Intent(FilmDetailActivity.this, ImagePreview2Activity.class);
                intent.putStringArrayListExtra("url_list", photoUrls);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_filmDetail_back:
                finish();
                break;

            // Retry after a failed load: restarts the spinner, swaps the error container back for
            // the loading panel, shows the list again and repeats the request.
            case R.id.ll_Loading:

                if (rotateAnimation != null) {
                    rotateAnimation.cancel();
                }
                startLoadingAnimation();
                loadingContainer.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.VISIBLE);

                commentFragment.recyclerView.setVisibility(View.VISIBLE);

                requestFilmDetail();

                break;

            case R.id.tv_forthwith_buy:
                SelectionNumberActivity.start(this, filmDetail.getInfo().getID());
                break;

            case R.id.fl_filmDetail_icon:

                // Tapping the cover plays the film's video only when play_obj_id is non-zero. The
                // video's id, key and title are passed through a VideoIntentBean.
                if (filmDetail.getInfo().getPlay_obj_id() != 0) {
                    VideoIntentBean videoIntentBean = new VideoIntentBean();
                    videoIntentBean.setObj_id(filmDetail.getInfo().getPlay_obj_id());
                    videoIntentBean.setPlay_key(filmDetail.getInfo().getPlay_key());
                    videoIntentBean.setPlay_title(filmDetail.getInfo().getPlay_title());
                    VideoActivity.start(this, videoIntentBean, filmDetail.getInfo().getID());
                }
                break;

            // A logged-out user is sent to AuthActivity instead. The vote itself is only posted
            // when the stored status is 2.
            case R.id.ll_filmDetail_praise:

                if (AuthUtils.isLogout()) {
                    AuthActivity.start(this);
                } else {
                    sendPraise(true);
                }

                break;

            case R.id.ll_filmDetail_dislike:
                if (AuthUtils.isLogout()) {
                    AuthActivity.start(this);
                } else {
                    sendPraise(false);
                }
                break;

            case R.id.ll_filmInfo:
                ViewUtils.expandTextView(filmInfoText);

                // Tracks the expanded state only to pick the arrow icon. The text itself is
                // toggled by ViewUtils.expandTextView.
                infoExpanded = !infoExpanded;

                if (infoExpanded) {
                    infoExpandIcon.setImageResource(R.mipmap.expand_true);
                } else {
                    infoExpandIcon.setImageResource(R.mipmap.expand_false);
                }

                break;

            case R.id.tv_filmDetail_videoExpand:
                // The animation direction is taken from the container's current height, not from
                // trailersExpanded. Once expanded, the "view all" text is hidden.
                toggleTrailerExpand();
                trailersExpanded = !trailersExpanded;

                if (trailersExpanded) {
                    videoExpandText.setVisibility(View.GONE);
                } else {
                    videoExpandText.setText("查看全部");
                }
                break;

            case R.id.tv_filmDetail_scanAllImage:
                AllImageviewActivity.start(this, filmDetail.getInfo().getID());
                break;

            default:
                break;
        }
    }

    /**
     * Height of one trailer row in pixels. It is only set, in the post below, when there are more
     * than 3 trailers; until then it is 0.
     */
    private int trailerItemHeight;

    /**
     * Inflates one row per trailer into trailerContainer and hides the divider of the last row.
     * Each row opens VideoActivity with that trailer's id, key and title, captured through index.
     */
    private void addTrailerViews(final List<TrailerBean> trailers) {

        for (int i = 0; i < trailers.size(); i++) {

            View view = LayoutInflater.from(this).inflate(R.layout.item_related_video, trailerContainer, false);

            ImageView icon = view.findViewById(R.id.img_filmComment_videoIcon);
            TextView time = view.findViewById(R.id.tv_filmDetail_videoTime);
            TextView title = view.findViewById(R.id.tv_filmDetail_videoTitle);
            TextView createdAt = view.findViewById(R.id.tv_filmDetail_videoPlayTimes);
            View line = view.findViewById(R.id.v_filmDetail_line);

            if (i == trailers.size() - 1) {
                line.setVisibility(View.GONE);
            }

            GlideUtils.showImage(getApplicationContext(), trailers.get(i).getCover(), icon);
            time.setText(trailers.get(i).getDuration());
            title.setText(trailers.get(i).getDesc());
            createdAt.setText(trailers.get(i).getPlay_count());

            trailerContainer.addView(view);

            final int index = i;

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoIntentBean videoIntentBean = new VideoIntentBean();
                    videoIntentBean.setObj_id(trailers.get(index).getTrailer_id());
                    videoIntentBean.setPlay_key(trailers.get(index).getPlay_key());
                    videoIntentBean.setPlay_title(trailers.get(index).getPlay_title());
                    VideoActivity.start(FilmDetailActivity.this, videoIntentBean, filmDetail.getInfo().getID());
                }
            });
        }

        // With more than 3 trailers, the container is clipped to 3 rows after layout. For example,
        // 6 trailers measuring 600px give 100px per row and a 300px container. With 3 or fewer,
        // the expand text is hidden.
        if (trailers.size() > 3) {
            trailerContainer.post(new Runnable() {
                @Override
                public void run() {
                    trailerItemHeight = trailerContainer.getMeasuredHeight() / trailers.size();
                    Log.i("mAboutVideo", trailerItemHeight + "");
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) trailerContainer.getLayoutParams();
                    layoutParams.height = trailerItemHeight * 3;
                    trailerContainer.setLayoutParams(layoutParams);
                }
            });
        } else {
            videoExpandText.setVisibility(View.GONE);
        }

    }

    /**
     * If the container is shorter than every row together, it animates open from 3 rows to the
     * full height plus (count / 3) dp. Otherwise it animates closed. For example, 6 trailers at
     * 100px each grow from 300 to 600px plus 2dp.
     */
    private void toggleTrailerExpand() {

        int start;
        int end;

        if (trailerContainer.getMeasuredHeight() < trailerItemHeight * filmDetail.getTrailer().size()) {
            start = trailerItemHeight * 3;
            end = trailerItemHeight * filmDetail.getTrailer().size() + ViewUtils.dip2px(this, filmDetail.getTrailer().size() / 3);
        } else {
            start = trailerItemHeight * filmDetail.getTrailer().size() + ViewUtils.dip2px(this, filmDetail.getTrailer().size() / 3);
            end = trailerItemHeight * 3;
        }

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        // Fewer than 5 trailers take 100 ms. Longer lists take (count / 4) * 100 ms with integer
        // division, so 9 trailers take 200 ms.
        if (filmDetail.getTrailer().size() < 5) {
            animator.setDuration(100);
        } else {
            animator.setDuration((filmDetail.getTrailer().size() / 4) * 100);
        }

        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) trailerContainer.getLayoutParams();
                // Each animated value becomes the container's layout height, which moves the
                // header content below it.
                layoutParams.height = (int) animation.getAnimatedValue();
                trailerContainer.setLayoutParams(layoutParams);
            }
        });

    }

    /**
     * Acts only while the status is 2, meaning no vote yet. The chosen icon is highlighted and
     * both buttons are disabled before the POST, with praise_status 1 for praise and 0 for
     * dislike.
     */
    private void sendPraise(final boolean praise) {
        if (filmDetail.getInfo().getPraise_status() == 2) {
            updatePraiseState(praise, false, false);

            PostRequest postRequest = HttpUtils.post("https://api.filmapp.example/api/film-praise-step").tag(this)

                    .param("praise_status", String.valueOf((praise ? 1 : 0)))

                    .param("film_id", String.valueOf(filmId));

            postRequest.execute(new ResponseCallBack<String>() {

                @Override
                public void success(String response) {
                    onPraiseSaved(response);
                }

                @Override
                public void error(com.zendara.cinema.core.utils.http.Error e) {
                    // On failure, the chosen icon is reset to its unselected look and both buttons
                    // are enabled again, so the user can retry.
                    updatePraiseState(praise, true, true);
                }

                public void onPraiseSaved(String response) {
                    // Storing the new status makes later calls to sendPraise do nothing. The
                    // buttons stay disabled after success.
                    filmDetail.getInfo().setPraise_status(praise ? 1 : 0);
                }
            });
        }
    }

    /**
     * clickable is set from buttonEnabled. failed picks the unselected resources for the chosen
     * button, and otherwise its selected ones. Only a non-failed update plays the scale animation.
     */
    private void updatePraiseState(boolean praise, boolean failed, boolean buttonEnabled) {
        praiseLayout.setClickable(buttonEnabled);
        dislikeLayout.setClickable(buttonEnabled);

        if (failed) {
            if (praise) {
                praiseIcon.setImageResource(R.mipmap.praise_false);
                praiseText.setTextColor(getResources().getColor(R.color.praise_false));
            } else {
                dislikeIcon.setImageResource(R.mipmap.dislike_false);
                dislikeText.setTextColor(getResources().getColor(R.color.praise_false));
            }
        } else if (praise) {
            praiseIcon.setImageResource(R.mipmap.praise_true);
            praiseText.setTextColor(getResources().getColor(R.color.app_text_color));
        } else {
            dislikeIcon.setImageResource(R.mipmap.disloke_true);
            dislikeText.setTextColor(getResources().getColor(R.color.app_text_color));
        }

        if (!failed) {
            // animate
            ImageView icon = praise ? praiseIcon : dislikeIcon;
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(icon, "ScaleX", 0.5f, 1.0f),
                    ObjectAnimator.ofFloat(icon, "ScaleY", 0.5f, 1.0f)
            );
            // Both axes scale from half size to full over 800 ms with ElasticInterpolator, so the
            // icon bounces back to size.
            animatorSet.setDuration(800).setInterpolator(new ElasticInterpolator());
            animatorSet.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, both the detail load and any vote, so
        // no callback touches views after destruction.
        HttpUtils.cancelRequest(this);

        // Only a task still running is cancelled. A finished task has already set the blurred
        // bitmap.
        if (blurTask != null && blurTask.getStatus() == AsyncTask.Status.RUNNING) {
            blurTask.cancel(true);
        }

        if (blurAnimator != null && blurAnimator.isRunning()) {
            blurAnimator.cancel();
        }

        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            loadingImage.clearAnimation();
        }
    }

    /**
     * Blurs the cover off the main thread, then shows it on blurBg and fades it in. The task is
     * inner, not static, so it can reach blurBg and blurAnimator.
     */
    class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            return blur(bitmaps);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBlurred(result);
        }

        protected Bitmap blur(Bitmap... bitmaps) {
            // Blurs only the first bitmap passed to execute. fillDetail always passes exactly one.
            return BitmapUtils.doBlur(bitmaps[0], 50, false);
        }

        protected void showBlurred(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            blurBg.setImageBitmap(bitmap);

            // The alpha of blurBg goes from 0 to 1 over 800 ms. Storing the animator in
            // blurAnimator lets onDestroy cancel it.
            blurAnimator = ValueAnimator.ofFloat(0, 1);
            blurAnimator.setDuration(800).start();
            blurAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float factor = (float) valueAnimator.getAnimatedValue();
                    blurBg.setAlpha(factor);
                }
            });
        }
    }


}
