/*
 * Shows a daily list that mixes date rows and film rows. An item with a time is a date row using
 * the second layout; any other item is a film row with poster, video cover, title, info and
 * duration. The constructor converts poster and video sizes to pixels once, and
 * onItemHolderCreated applies them to new film rows. bindItem loads images at those sizes and
 * wires two clicks: the video frame opens VideoActivity, and the poster opens FilmDetailActivity
 * with a header bean built from the item.
 */
package com.zendara.cinema.core.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.activity.FilmDetailActivity;
import com.zendara.cinema.core.activity.VideoActivity;
import com.zendara.cinema.core.modle.DailyUpdateBean;
import com.zendara.cinema.core.modle.FilmDetailHeadBean;
import com.zendara.cinema.core.modle.VideoIntentBean;
import com.zendara.cinema.core.utils.GlideUtils;
import com.zendara.cinema.core.utils.ViewUtils;

import java.util.List;

/*
* 每日必播适配器
* */
public class DailyUpdateAdapter extends HeaderFooterAdapter {
    private Activity activity;
    private List<DailyUpdateBean> dailyUpdates;
    private int posterWidth, posterHeight, videoHeight, screenWidth;
    private DailyClickListener clickListener;

    /**
     * layoutIds must hold two ids, film row first and date row second, because createContentHolder
     * inflates the second one for type 1.
     */
    public DailyUpdateAdapter(Activity activity, List<DailyUpdateBean> items, int... layoutIds) {
        super(items, layoutIds);
        this.activity = activity;
        this.dailyUpdates = items;
        posterWidth = ViewUtils.dip2px(activity, 74);
        posterHeight = ViewUtils.dip2px(activity, 103);
        screenWidth = ViewUtils.getScreenWidth(activity);
        // The video cover height keeps a 470 by 750 ratio to the screen width: 1080 gives 1080 *
        // 470 / 750 = 676 after integer division.
        videoHeight = screenWidth * 470 / 750;
    }

    @Override
    public void onItemHolderCreated(ViewGroup parent, ViewHolder holder) {
        super.onItemHolderCreated(parent, holder);
        ImageView img_film_icon = holder.findImageView(R.id.img_film_icon);
        ImageView img_film_content = holder.findImageView(R.id.img_film_content);
        img_film_content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, videoHeight));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) img_film_icon.getLayoutParams();
        // Pulls the poster up over the video's lower edge: with videoHeight 676 and posterHeight
        // 309, 676 - 118.038 truncates to 557.
        params.topMargin = (int) (videoHeight - posterHeight * 0.382);
        img_film_icon.setLayoutParams(params);
    }

    @Override
    public void onSecondItemHolderCreated(ViewGroup parent, ViewHolder holder) {
        super.onSecondItemHolderCreated(parent, holder);
        // The font is loaded from assets each time a date row holder is created, not once per
        // adapter.
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "home_divid_title.otf");
        TextView timeText = holder.findTextView(R.id.tv_dailyUpdate_time);
        timeText.setTypeface(font);
    }

    @Override
    public void bindItem(ViewHolder holder, final int position) {
        ImageView imgFilmIcon = holder.findImageView(R.id.img_film_icon);
        ImageView imgContent = holder.findImageView(R.id.img_film_content);
        View layout = holder.findView(R.id.fl_video);
        GlideUtils.showImage(activity, dailyUpdates.get(position).getCover(), imgFilmIcon, posterWidth, posterHeight);
        GlideUtils.showImage(activity, dailyUpdates.get(position).getVideo_cover(), imgContent, screenWidth, videoHeight);
        // 设置影片名字
        holder.findTextView(R.id.tv_film_name).setText(dailyUpdates.get(position).getTitle());
        // 设置影片信息
        holder.findTextView(R.id.tv_film_info).setText(dailyUpdates.get(position).getName_count_release());
        // 设置影片播放时间
        holder.findTextView(R.id.tv_film_videoTime).setText(dailyUpdates.get(position).getDuration());

        // One listener serves every video frame; it finds its item through the position tag set
        // just below, read back as an Integer.
        if (clickListener == null)
            clickListener = new DailyClickListener();
        layout.setOnClickListener(clickListener);
        layout.setTag(position);

        Log.i("score", "score = " + dailyUpdates.get(position).getIs_score());

        // A new listener on each bind captures the data position passed to this bind, so the
        // poster click opens whatever item was at that index when the row was bound.
        imgFilmIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilmDetailActivity.startWithHead(activity,buildDetailBean(position),dailyUpdates.get(position).getFilm_id());
            }
        });
    }

    @Override
    public void bindSecondItem(ViewHolder holder, int position) {
        // 绑定顶部的日期信息
        holder.setText(R.id.tv_dailyUpdate_time, dailyUpdates.get(position).getTime());
    }

    // 没有日期的为影片item，有日期的为日期item
    @Override
    public int getContentType(int position) {
        // The position here is the one getItemViewType received, used directly as an index into
        // dailyUpdates.
        if (dailyUpdates.get(position).getTime() == null)
            return 0;
        return 1;
    }

    private class DailyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unboxes the Integer tag that bindItem set; the switch acts only on the video frame
            // id.
            int position = (int) v.getTag();
            switch (v.getId()) {
                case R.id.fl_video:
                    VideoIntentBean intentBean = new VideoIntentBean();
                    intentBean.setObj_id(dailyUpdates.get(position).getID());
                    intentBean.setPlay_key(dailyUpdates.get(position).getPlay_key());
                    intentBean.setPlay_title(dailyUpdates.get(position).getTitle());
                    VideoActivity.start(activity, intentBean, dailyUpdates.get(position).getFilm_id());
                    break;
            }
        }
    }

    /**
     * Copies the poster, names, category, region and release fields of one item into the
     * FilmDetailHeadBean passed to FilmDetailActivity.startWithHead. The score is copied only when
     * is_score is 1; otherwise -1 is stored.
     */
    private FilmDetailHeadBean buildDetailBean(int position)
    {
        FilmDetailHeadBean bean = new FilmDetailHeadBean();
        bean.setCover(dailyUpdates.get(position).getCover());
        bean.setName(dailyUpdates.get(position).getFilm_name());
        bean.setEnglish_name(dailyUpdates.get(position).getEnglish_name());
        bean.setCategory(dailyUpdates.get(position).getCategory());
        bean.setRegion_duration(dailyUpdates.get(position).getRegion_duration());
        bean.setRelease_date_location(dailyUpdates.get(position).getRelease_date_location());

        Log.i("is_score", "is_score = " + dailyUpdates.get(position).getIs_score());

        if(dailyUpdates.get(position).getIs_score() == 1)
        {
            bean.setScore(dailyUpdates.get(position).getScore());
        }
        else bean.setScore(-1);

        return bean;
    }
}
