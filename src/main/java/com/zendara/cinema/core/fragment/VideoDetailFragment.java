/*
 * Shows the detail tab for a playing video: a list of related trailers under a header with film
 * info, a profile text and either a ticket-buy button or a want-to-see toggle. A refresh started
 * in onCreateChild loads the detail for the hosting VideoActivity's objId. On success it stores
 * detailInfo and filmInfo, refills relatedVideos and builds the header once; later loads only
 * rebind the header's text. Picking another item launches VideoActivity again and reloads the
 * detail for that trailer, while the activity reads titles, play keys and covers through the
 * public index getters. currentIndex is shared with the activity and marks the playing item.
 */
package com.zendara.cinema.core.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.activity.AuthActivity;
import com.zendara.cinema.core.activity.FilmDetailActivity;
import com.zendara.cinema.core.activity.SelectionNumberActivity;
import com.zendara.cinema.core.activity.VideoActivity;
import com.zendara.cinema.core.adapter.HeaderFooterAdapter;
import com.zendara.cinema.core.adapter.RelatedVideoAdapter;
import com.zendara.cinema.core.modle.FilmDetailHeadBean;
import com.zendara.cinema.core.modle.TrailerBean;
import com.zendara.cinema.core.modle.VideoDetailBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.GlideUtils;
import com.zendara.cinema.core.utils.ToastSingleton;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.Error;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ZendaRaRecyclerView;
import com.zendara.cinema.core.views.CircleImageView;
import com.zendara.cinema.core.views.ElasticInterpolator;

import java.util.ArrayList;
import java.util.List;

public class VideoDetailFragment extends LazyFragment implements View.OnClickListener {

    private ZendaRaRecyclerView recyclerView;
    private RelatedVideoAdapter adapter;

    // Header views
    private TextView filmDescText;
    private TextView playCountText;
    private TextView profileText;
    private CircleImageView avatarImage;
    private TextView nameText;
    private TextView buyButton;
    private ImageView expandIcon;
    private ImageView wantIcon;
    private LinearLayout filmHeadLayout;
    private LinearLayout wantLayout;
    private LinearLayout filmInfoLayout;

    /**
     * The single list instance handed to the adapter; it is cleared and refilled in place, so the
     * adapter keeps seeing the same object.
     */
    private List<TrailerBean> relatedVideos = new ArrayList<>();
    /**
     * Replaced on each successful detail load. buildHeader, bindHeaderInfo, onClick and
     * buildFilmHead all read these, so they must be set before the header exists.
     */
    private VideoDetailBean.DetailInfo detailInfo;
    private VideoDetailBean.FilmInfo filmInfo;

    /**
     * True until the first successful load, and only that load derives currentIndex from the
     * activity's objId.
     */
    private boolean firstLoad;
    /**
     * Position of the playing item in relatedVideos; it is public and is also set by
     * setCurrentIndex and playVideo.
     */
    public int currentIndex = 0;
    /**
     * Tracks the profile expand state only to choose the expand icon; it flips on each click of
     * the film info row.
     */
    private boolean descExpanded = false;

    // 0: 未想看 1: 想看
    private int wantState = 0;
    /**
     * False while a want request is in flight, so further taps are ignored until that request
     * succeeds or fails.
     */
    private boolean wantEnabled = true;

    @Override
    public void onCreateChild(ViewGroup container, Bundle savedInstanceState) {
        firstLoad = true;
        recyclerView = new ZendaRaRecyclerView(getActivity());
        setRootView(recyclerView);
        recyclerView.setLoadMoreEnable(false);
        recyclerView.setRefreshListener(new ZendaRaRecyclerView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Reads objId from the hosting activity on every refresh, so this fragment must
                // live inside VideoActivity or the cast fails.
                loadVideoDetail(((VideoActivity) VideoDetailFragment.this.getActivity()).objId);
            }
        });
        // Fires the listener above, so the first detail load starts here.
        recyclerView.startRefresh();
    }

    private void loadVideoDetail(int objId) {
        HttpUtils.get("https://api.cinema.example/api/video-detail?obj_id=" + objId)
                .tag(this).execute(new ResponseCallBack<VideoDetailBean>() {
            @Override
            public void success(VideoDetailBean response) {
                // On the first load, select the related video the activity was opened with
                if (firstLoad) {
                    // There is no break, so if several trailers match objId the last one wins, and
                    // with no match currentIndex stays 0. This runs before updateRelatedVideos so
                    // the adapter is created with the right selection.
                    for (int i = 0; i < response.getRelation_video().size(); i++) {
                        if (((VideoActivity) VideoDetailFragment.this.getActivity()).objId ==
                                response.getRelation_video().get(i).getTrailer_id()) {
                            currentIndex = i;
                        }
                    }
                    firstLoad = false;
                }
                detailInfo = response.getDetail_info();
                filmInfo = response.getFilm_info();
                // Must come after the two assignments above, since building the header reads
                // filmInfo and detailInfo.
                updateRelatedVideos(response.getRelation_video());
                finishLoading();
            }

            @Override
            public void error(Error error) {
                // Only stops the spinner; the earlier data and header stay as they were.
                recyclerView.stopRefreshing();
            }
        });
    }

    private void updateRelatedVideos(List<TrailerBean> response) {
        relatedVideos.clear();
        relatedVideos.addAll(response);
        // The adapter and header are created on the first success only. Later loads rebind just
        // the detailInfo text, so the name, avatar and buy/want views keep their first values.
        if (adapter == null) {
            adapter = new RelatedVideoAdapter(getActivity(), relatedVideos,
                    R.layout.item_related_video, currentIndex);
            recyclerView.setAdapter(adapter);
            buildHeader();
        } else {
            bindHeaderInfo();
        }
    }

    private void buildHeader() {
        View headerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.video_detail_head, recyclerView, false);
        adapter.setHeaderView(headerView);

        filmHeadLayout = (LinearLayout) headerView.findViewById(R.id.ll_film_head);
        filmInfoLayout = (LinearLayout) headerView.findViewById(R.id.ll_filmInfo_head);
        wantLayout = (LinearLayout) headerView.findViewById(R.id.ll_video_want);
        filmDescText = (TextView) headerView.findViewById(R.id.tv_film_desc_head);
        playCountText = (TextView) headerView.findViewById(R.id.tv_play_count_head);
        profileText = (TextView) headerView.findViewById(R.id.tv_profile_head);
        expandIcon = (ImageView) headerView.findViewById(R.id.tv_infoExpand_head);
        avatarImage = (CircleImageView) headerView.findViewById(R.id.civ_img_head);
        wantIcon = (ImageView) headerView.findViewById(R.id.img_video_want);
        nameText = (TextView) headerView.findViewById(R.id.tv_name_head);
        buyButton = (TextView) headerView.findViewById(R.id.tv_hotLine_filmBuy);

        filmHeadLayout.setOnClickListener(this);
        filmInfoLayout.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        wantLayout.setOnClickListener(this);

        // Films with ticketing show the buy button. Other films show the want toggle, seeded from
        // the server's interested flag: 0 shows the not-wanted icon, any other value the wanted
        // one.
        if (filmInfo.is_ticket()) {
            buyButton.setVisibility(View.VISIBLE);
            wantLayout.setVisibility(View.GONE);
        } else {
            buyButton.setVisibility(View.GONE);
            wantLayout.setVisibility(View.VISIBLE);
            wantState = filmInfo.getInterested();
            if (wantState == 0) {
                wantIcon.setImageResource(R.mipmap.want_false);
            } else {
                wantIcon.setImageResource(R.mipmap.want_true);
            }
        }

        GlideUtils.showImage(getActivity(), filmInfo.getImg(), avatarImage);
        nameText.setText(filmInfo.getName());

        adapter.setItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the item that is already playing only shows a toast instead of
                // restarting it.
                if (currentIndex == position) {
                    ToastSingleton.getSingleton().showToast("正在播放该视频，请选择其它视频");
                } else {
                    playVideo(position);
                }
            }
        });

        // bindHeaderInfo needs the text views found above, so it runs last.
        bindHeaderInfo();
    }

    private void bindHeaderInfo() {
        filmDescText.setText(detailInfo.getFilm_desc());
        playCountText.setText(detailInfo.getPlay_count());
        profileText.setText(detailInfo.getProfile());
        // The line count is only known after layout, hence post. A profile of more than 4 lines
        // shows the expand icon.
        profileText.post(new Runnable() {
            @Override
            public void run() {
                if (profileText.getLineCount() <= 4) {
                    expandIcon.setVisibility(View.GONE);
                } else {
                    expandIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * More than one entry means there is another video besides the current one.
     */
    public boolean hasRelatedVideos() {
        return relatedVideos.size() > 1;
    }

    public String getVideoDesc(int position) {
        return relatedVideos.get(position).getDesc();
    }

    public String getVideoCover(int position) {
        return relatedVideos.get(position).getCover();
    }

    /**
     * Wraps around: with 3 videos, index 2 gives 0 and index 1 gives 2.
     */
    public int getNextIndex() {
        return currentIndex == relatedVideos.size() - 1 ? 0 : currentIndex + 1;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public String getPlayKey(int position) {
        return relatedVideos.get(position).getPlay_key();
    }

    /**
     * Returns the same desc field as getVideoDesc.
     */
    public String getVideoTitle(int position) {
        return relatedVideos.get(position).getDesc();
    }

    public void playVideo(int position) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), VideoActivity.class);
        intent.putExtra("play_key", relatedVideos.get(position).getPlay_key());
        intent.putExtra("play_title", relatedVideos.get(position).getDesc());
        // With SINGLE_TOP, Android hands the intent to an existing VideoActivity at the top of the
        // task instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Set after starting the activity but before the reload, because switchVideo does not
        // change currentIndex itself.
        currentIndex = position;
        switchVideo(position);
    }

    public void switchVideo(int position) {
        // Shows the spinner by hand, because finishLoading turned pull-to-refresh off after the
        // first load.
        recyclerView.getRefresh().setRefreshing(true);
        adapter.setSelectedIndex(position);
        // firstLoad is already false here, so this response does not recompute currentIndex.
        loadVideoDetail(relatedVideos.get(position).getTrailer_id());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this fragment, which are the detail loads.
        HttpUtils.cancelRequest(this);
    }

    private void finishLoading() {
        recyclerView.stopRefreshing();
        // Pull-to-refresh is turned off after a success, so later reloads come only through
        // switchVideo.
        recyclerView.getRefresh().setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_hotLine_filmBuy:
                SelectionNumberActivity.start(getActivity(), filmInfo.getFilm_id());
                break;

            case R.id.ll_film_head:
                FilmDetailActivity.startWithHead(getActivity(), buildFilmHead(), filmInfo.getFilm_id());
                break;

            case R.id.ll_filmInfo_head:
                ViewUtils.expandTextView(profileText);
                // The flag is flipped apart from the view's own state, so the icon assumes that
                // each click toggles the text.
                descExpanded = !descExpanded;
                if (descExpanded) {
                    expandIcon.setImageResource(R.mipmap.expand_true);
                } else {
                    expandIcon.setImageResource(R.mipmap.expand_false);
                }
                break;

            case R.id.ll_video_want:
                // Logged-out users are sent to sign in with no state change. Logged-in taps are
                // ignored while wantEnabled is false.
                if (AuthUtils.isLogout()) {
                    AuthActivity.start(getActivity());
                } else if (wantEnabled) {
                    // The icon flips before the request is sent, and the error callback flips it
                    // back.
                    updateWantIcon(true);
                    sendWantRequest();
                }
                break;
        }
    }

    /**
     * Sends the opposite of wantState as interested, so 0 sends 1 and 1 sends 0. wantState itself
     * changes only on success, which also broadcasts the new value.
     */
    private void sendWantRequest() {
        wantEnabled = false;
        HttpUtils.post("https://api.cinema.example/api/index-want-see")
                .param("interested", String.valueOf(wantState == 0 ? 1 : 0))
                .param("film_id", String.valueOf(filmInfo.getFilm_id()))
                .execute(new ResponseCallBack<String>() {
                    @Override
                    public void success(String response) {
                        wantEnabled = true;
                        if (wantState == 0) {
                            wantState = 1;
                            AuthUtils.sendBroadcastWant(true);
                        } else {
                            wantState = 0;
                            AuthUtils.sendBroadcastWant(false);
                        }
                    }

                    @Override
                    public void error(Error error) {
                        // Re-enables taps and redraws the icon for the unchanged wantState.
                        wantEnabled = true;
                        updateWantIcon(false);
                    }
                });
    }

    // after == true shows the toggled state, false restores the current one
    private void updateWantIcon(boolean after) {
        if (after) {
            if (wantState == 0) {
                wantIcon.setImageResource(R.mipmap.want_true);
            } else {
                wantIcon.setImageResource(R.mipmap.want_false);
            }
        } else if (wantState == 0) {
            wantIcon.setImageResource(R.mipmap.want_false);
        } else {
            wantIcon.setImageResource(R.mipmap.want_true);
        }
        // In both cases the icon grows from half size to full size over 800 ms with an elastic
        // curve.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(wantIcon, "ScaleX", 0.5f, 1.0f)
                , ObjectAnimator.ofFloat(wantIcon, "ScaleY", 0.5f, 1.0f));
        animatorSet.setDuration(800).setInterpolator(new ElasticInterpolator());
        animatorSet.start();
    }

    private FilmDetailHeadBean buildFilmHead() {
        FilmDetailHeadBean bean = new FilmDetailHeadBean();
        bean.setCover(filmInfo.getPlay_cover());
        bean.setName(filmInfo.getName());
        bean.setEnglish_name(filmInfo.getEnglish_name());
        bean.setCategory(filmInfo.getCategory());
        bean.setRegion_duration(filmInfo.getRegion_duration());
        bean.setRelease_date_location(filmInfo.getRelease_date_location());
        // When is_score is anything other than 1, the server score is replaced with -1.0.
        if (filmInfo.getIs_score() == 1) {
            bean.setScore(filmInfo.getScore());
        } else {
            bean.setScore(-1.0f);
        }
        return bean;
    }

}
