/*
 * Shows a screen for picking a film's showings. initContent builds the views through initViews and
 * initHeaders, then calls requestScreens. On success requestScreens calls setupPager, which pages
 * through film covers in a list-header pager and calls showScreen for the starting film.
 * showScreen fills two copies of the film name, score, tips and date tabs: one set in the activity
 * layout and one in the second list header. showScreen and the date-tab clicks both call
 * showPlists, which creates the list adapter once and refreshes it after that. screenData, shows
 * and currentIndex are state shared by these steps.
 */
package com.zendara.cinema.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.DateTabAdapter;
import com.zendara.cinema.core.adapter.HeaderFooterAdapter;
import com.zendara.cinema.core.adapter.PhotoGridAdapter;
import com.zendara.cinema.core.adapter.SelectionNumberAdapter;
import com.zendara.cinema.core.modle.ChooseScreenBean;
import com.zendara.cinema.core.modle.FilmDetailHeadBean;
import com.zendara.cinema.core.modle.PlistBean;
import com.zendara.cinema.core.modle.SelectBean;
import com.zendara.cinema.core.modle.ShowsBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.ScalePageTransformer;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.GetRequest;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ClipViewPager;

import java.util.ArrayList;
import java.util.List;

public class SelectionNumberActivity extends BaseActivity {

    /**
     * Cover strings from screenData in the same order, so a pager position is also an index into
     * screenData.
     */
    private List<String> covers;

    private ClipViewPager viewPager;
    private ImageView blurBackground;
    private TextView cinemaName;
    private TextView cinemaAddress;

    private DateTabAdapter showTimeAdapter;
    private SelectionNumberAdapter listAdapter;

    private TextView filmNameText;
    private TextView scoreText;
    private TextView warmTipsText;
    private TextView introductionText;
    private LinearLayout noMovieLayout,scoreLayout;

    private TextView filmNameHead;
    private TextView scoreHead;
    private TextView warmTipsHead;
    private TextView introductionHead;
    private LinearLayout noMovieHeadLayout;

    private LinearLayout invisLayout;
    private LinearLayout cinemaNumLayout;
    private LinearLayout scoreLayoutHead;

    /**
     * Film chosen by the caller; -1 when the extra is missing, in which case no entry matches and
     * the pager starts at index 0.
     */
    private int filmId;
    private int currentIndex = 0;

    private RecyclerView timeRecycler;
    private RecyclerView timeRecyclerHead;
    private ListView listView;

    private PhotoGridAdapter coverAdapter;

    private List<ChooseScreenBean.Data> screenData;
    /**
     * Showing days of the film on display; the tab click handler and showPlists index into it with
     * the tab position.
     */
    private List<ShowsBean> shows;

    /**
     * Filled from the response, but handed to the list adapter only when that adapter is first
     * created.
     */
    private String tips = "";
    private String warmTips = "";

    @Override
    protected void initContent(Bundle savedInstanceState) {
        inflateContent(R.layout.activity_selection_number);

        setTopBarTitle("选择场次");
        showLoading();
        // The key must match the one start() writes.
        filmId = getIntent().getIntExtra("FilmId",-1);
        listView = (ListView) findViewById(R.id.lv_selection_number);
        invisLayout = (LinearLayout) findViewById(R.id.ll_invis);
        timeRecycler = (RecyclerView) findViewById(R.id.rv_selection_time);
        filmNameText = (TextView) findViewById(R.id.tv_selection_film);
        scoreText = (TextView) findViewById(R.id.tv_selection_score);
        warmTipsText = (TextView) findViewById(R.id.tv_selection_warm_tips);
        introductionText = (TextView) findViewById(R.id.tv_selection_introduction);
        noMovieLayout = (LinearLayout) findViewById(R.id.ll_no_movie);
        scoreLayout = (LinearLayout) findViewById(R.id.ll_selection_score);
        // initViews must run before requestScreens, because the header views it creates are used
        // by setupPager and showScreen.
        initViews();
        requestScreens();
    }

    public static void start(Activity activity,int filmId){
        Intent intent = new Intent(activity,SelectionNumberActivity.class);
        intent.putExtra("FilmId",filmId);
        activity.startActivity(intent);
    }

    private void initViews() {
        // 初始化recyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        timeRecycler.setLayoutManager(layoutManager);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts the two header views, so any value above 0 means the
                // pager header has scrolled off, and invisLayout is then shown.
                if (firstVisibleItem > 0){
                    invisLayout.setVisibility(View.VISIBLE);
                }else
                    invisLayout.setVisibility(View.GONE);
            }
        });
        initHeaders();
    }


    private void requestScreens() {
        // Tagged with the activity so onDestroy can cancel it with HttpUtils.cancelRequest(this).
        GetRequest request = HttpUtils.get("https://api.cinema.example/api/choose-screen").tag(this);
        request.execute(new ResponseCallBack<ChooseScreenBean>() {
            @Override
            public void success(ChooseScreenBean result) {
                handleResult(result);
            }

            public void handleResult(ChooseScreenBean data) {

                screenData = data.getData();
                tips = data.getTips();
                warmTips = data.getWarm_tips();
                // screenData must be set before setupPager reads it; the loading mask fades only
                // after the first film is shown.
                setupPager();
                fadeOutLoadingMask();
            }

            @Override
            public void error(com.zendara.cinema.core.utils.http.Error error) {
                // Shows the load error view; onRefreshCick sends this request again.
                showLoadError(null);
            }
        });

    }


    private void setupPager() {
        covers = new ArrayList<>();
        // If several entries share filmId, the last match wins, since the loop keeps overwriting
        // currentIndex.
        for (int i = 0; i < screenData.size(); i++) {
            covers.add(screenData.get(i).getCover());
            if (filmId == screenData.get(i).getFilm_id()){
                currentIndex = i;
            }
        }
        // The page listener is added after setCurrentItem below, so the jump to currentIndex does
        // not call showScreen a second time.
        showScreen(currentIndex);
        coverAdapter = new PhotoGridAdapter(this,covers,itemClickListener,currentIndex);
        viewPager.setAdapter(coverAdapter);
        // Sets the offscreen limit to the number of covers, so no cover page is dropped and
        // rebuilt while paging.
        updatePagerLimit();
        viewPager.setCurrentItem(currentIndex);
        viewPager.setPageTransformer(true, new ScalePageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex matched to the page on screen after each swipe.
                currentIndex = position;
                showScreen(currentIndex);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 创建 FilmDetailHeadBean 对象
     *
     * @param index 位置
     * @return 对象
     */
    private FilmDetailHeadBean createFilmDetailBean(int index) {
        ChooseScreenBean.Data film = screenData.get(index);
        FilmDetailHeadBean bean = new FilmDetailHeadBean();
        bean.setCover(film.getCover());
        bean.setName(film.getFilm_name());
        bean.setEnglish_name(film.getEnglish_name());
        bean.setCategory(film.getCategory());
        bean.setRegion_duration(film.getRegion_duration());
        bean.setRelease_date_location(film.getRelease_date_location());
        // A film whose is_score is not 1 gets a score of -1 in the detail bean.
        if (film.getIs_score() == 1){
            bean.setScore(film.getScore());
        } else {
            bean.setScore(-1F);
        }
        return bean;
    }

    private void updatePagerLimit() {
        viewPager.setOffscreenPageLimit(covers.size());
        coverAdapter.notifyDataSetChanged();
    }

    private void showScreen(int position) {
        // is_score 1 shows both score rows and any other value hides them; the score text is still
        // set below either way.
        if (screenData.get(position).getIs_score() == 1){
            scoreLayout.setVisibility(View.VISIBLE);
            scoreLayoutHead.setVisibility(View.VISIBLE);
        } else {
            scoreLayout.setVisibility(View.GONE);
            scoreLayoutHead.setVisibility(View.GONE);
        }
        filmNameText.setText(screenData.get(position).getFilm_name());
        scoreText.setText(String.valueOf(screenData.get(position).getScore()));

        filmNameHead.setText(screenData.get(position).getFilm_name());
        scoreHead.setText(String.valueOf(screenData.get(position).getScore()));

        warmTipsHead.setText(warmTips);
        warmTipsText.setText(warmTips);
        introductionText.setText(screenData.get(position).getIntroduction());
        introductionHead.setText(screenData.get(position).getIntroduction());

        shows = screenData.get(position).getShows();

        // 设置时间tab
        showTimeAdapter = new DateTabAdapter(SelectionNumberActivity.this,shows,R.layout.item_selection_time,0);
        // One adapter instance backs both tab rows, so a selection made through it applies to
        // both.
        timeRecycler.setAdapter(showTimeAdapter);
        timeRecyclerHead.setAdapter(showTimeAdapter);
        // 设置时间tab点击事件
        bindShowTimeClicks(showTimeAdapter, screenData.get(position).getFilm_name());

        //设置 listView
        if (shows.size() != 0){
            // Each newly shown film starts on the first date tab (index 0); a film with no showing
            // days gets an empty plist.
            showPlists(shows.get(0).getPlist(), screenData.get(position).getFilm_name(), 0);
        } else {
            showPlists(new ArrayList<PlistBean>(), screenData.get(position).getFilm_name(), 0);
        }

        // 设置无电影布局显示
        if (shows.size() != 0 && shows.get(0).getPlist().size() != 0){
            // The no-movie views appear when there are no days or the first day has no plist
            // entries. For example, two days whose first plist is empty still show them.
            noMovieLayout.setVisibility(View.GONE);
            noMovieHeadLayout.setVisibility(View.GONE);
        } else {
            noMovieLayout.setVisibility(View.VISIBLE);
            noMovieHeadLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds the list adapter once and refreshes it afterwards. tips is handed over only at
     * creation. position must be a valid index into shows unless shows is empty.
     */
    private void showPlists(List<PlistBean> plist, String name, int position){
        // A new SelectBean is built on each call with the film name, the whole show list and the
        // chosen day's date, or null as the date when shows is empty.
        SelectBean selectBean = new SelectBean();

        if (listAdapter != null) {
            selectBean.setName(name);
            selectBean.setmBeanList(shows);
            selectBean.setShowDate(shows.isEmpty() ? null : shows.get(position).getShowDate());

            // The existing adapter is refreshed, so the tips value it got at creation is not
            // updated here.
            listAdapter.refresh(this, plist, selectBean);
        } else {

                selectBean.setName(name);
                selectBean.setmBeanList(shows);
                selectBean.setShowDate(shows.isEmpty() ? null : shows.get(position).getShowDate());

            // First call only: the adapter is created with tips and attached to the list.
            listAdapter = new SelectionNumberAdapter(this, plist, selectBean,tips);
            listView.setAdapter(listAdapter);
        }
    }

    // 初始化头部
    private void initHeaders() {
        // head 1
        View head = View.inflate(this, R.layout.selection_number_head, null);
        // Added first, so this pager header is list position 0, which the scroll listener checks.
        listView.addHeaderView(head);
        viewPager = (ClipViewPager) head.findViewById(R.id.viewpager);
        blurBackground = (ImageView) head.findViewById(R.id.iv_bg_blur);
        cinemaName = (TextView) head.findViewById(R.id.tv_cinema_name);
        cinemaAddress = (TextView) head.findViewById(R.id.tv_cinema_addrs);
        cinemaNumLayout = (LinearLayout) head.findViewById(R.id.ll_cinema_num);
        // 设置 ViewPager 宽高
        int width = ViewUtils.getScreenWidth(this) / 4;
        int height = width *7/5;
        viewPager.getLayoutParams().width = width;
        viewPager.getLayoutParams().height = height;
        blurBackground.getLayoutParams().height = height + ViewUtils.dip2px(this,30);
        // Touches anywhere on the page container are passed on to the narrower pager, so swipes
        // beside the centre cover still move it.
        head.findViewById(R.id.page_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        cinemaNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the cinema number filled in and does not place
                // the call.
                Uri uri = Uri.parse("tel:" + AuthUtils.getCinema_contact());
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
        });
        cinemaName.setText(AuthUtils.getCinema_name());
        cinemaAddress.setText(AuthUtils.getCinema_addrs());
        Log.i("cinema", AuthUtils.getCinema_name() + " = " + AuthUtils.getCinema_addrs());
        // head 2
        View action = View.inflate(this,R.layout.selection_number_action,null);
        // Second header, at list position 1; tab clicks scroll back to it with setSelection(1).
        listView.addHeaderView(action);
        timeRecyclerHead = (RecyclerView) action.findViewById(R.id.rv_selection_time_head);
        filmNameHead = (TextView) action.findViewById(R.id.tv_selection_film_head);
        scoreHead = (TextView) action.findViewById(R.id.tv_selection_score_head);
        warmTipsHead = (TextView) action.findViewById(R.id.tv_selection_warm_tips_head);
        introductionHead = (TextView) action.findViewById(R.id.tv_selection_introduction_head);
        scoreLayoutHead = (LinearLayout) action.findViewById(R.id.ll_selection_score_head);
        noMovieHeadLayout = (LinearLayout) action.findViewById(R.id.ll_no_movie_head);
        // 初始化recyclerView
        LinearLayoutManager layoutManagerHead = new LinearLayoutManager(this);
        layoutManagerHead.setOrientation(LinearLayoutManager.HORIZONTAL);
        timeRecyclerHead.setLayoutManager(layoutManagerHead);
    }

    /**
     * 设置时间tab点击事件
     *
     * @param adapter 时间适配器
     * @param name 影片名称
     */
    private void bindShowTimeClicks(final DateTabAdapter adapter, final String name) {

        adapter.setItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 进一步筛选数据，并显示到 ListView 上
                adapter.setSelectedIndex(position);
                // Passing the tab position lets showPlists take the date of the tapped day.
                if (shows.size() != 0) {
                    showPlists(shows.get(position).getPlist(),name,position);
                } else {
                    List<PlistBean> plistBeans = new ArrayList<>();
                    showPlists(plistBeans,name,position);
                }

                // 设置无电影布局显示
                if (shows.get(position).getPlist().size() != 0){
                    noMovieLayout.setVisibility(View.GONE);
                    noMovieHeadLayout.setVisibility(View.GONE);
                } else {
                    noMovieLayout.setVisibility(View.VISIBLE);
                    noMovieHeadLayout.setVisibility(View.VISIBLE);
                }
                // If the list has been scrolled, it jumps back to the tab header so the new day's
                // rows start in view.
                if (listView.getFirstVisiblePosition() != 0)
                    listView.setSelection(1);
            }
        });
    }

    @Override
    public void onRefreshCick(View view) {
        super.onRefreshCick(view);
        // Sends the same request again; a success runs setupPager again.
        requestScreens();
    }

    private PhotoGridAdapter.PhotoClickListener itemClickListener = new PhotoGridAdapter.PhotoClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            Log.i("position",position + "--" + currentIndex);
            // Opens the detail screen only when viewPager.isTap() returns true; the bean and film
            // id come from the tapped position, not from currentIndex.
            if (viewPager.isTap())
                FilmDetailActivity.startWithHead(SelectionNumberActivity.this, createFilmDetailBean(position),screenData.get(position).getFilm_id());
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // These checks skip resumes that come before the request has filled screenData and created
        // listAdapter.
        if (listAdapter != null && screenData != null && viewPager != null) {
            for (int i = 0; i < screenData.size(); i++) {
                // Moves the pager to the film whose name the list adapter recorded, then replaces
                // that name with an empty string so the jump is not repeated.
                if (listAdapter.getSelectedName().equals(screenData.get(i).getFilm_name())) {
                    viewPager.setCurrentItem(i);
                    listAdapter.setSelectedName("");
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this activity, so their callbacks do not reach views
        // after destruction.
        HttpUtils.cancelRequest(this);
    }

}
