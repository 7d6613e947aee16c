/*
 * Fills each row of a film list from HotLineBean data: cover, name, category, actors, and a price
 * whose amount before "元" is enlarged. Ticket status decides whether the row shows a buy button
 * with a star score or an advance button with an interest count. One shared HotLineClickListener
 * reads the row position from each view's tag. A cover tap opens VideoActivity, and a buy or
 * advance tap opens SelectionNumberActivity. An item click listener, set through
 * setItemClickListener on the first bind, opens FilmDetailActivity with a FilmDetailHeadBean built
 * from the same list entry.
 */
package com.zendara.cinema.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.activity.FilmDetailActivity;
import com.zendara.cinema.core.activity.SelectionNumberActivity;
import com.zendara.cinema.core.activity.VideoActivity;
import com.zendara.cinema.core.modle.FilmDetailHeadBean;
import com.zendara.cinema.core.modle.HotLineBean;
import com.zendara.cinema.core.modle.VideoIntentBean;
import com.zendara.cinema.core.utils.GlideUtils;
import com.zendara.cinema.core.utils.ViewUtils;

import java.util.List;

public class HotLineAdapter extends HeaderFooterAdapter {
    private List<HotLineBean> hotLines;
    private Activity activity;
    /**
     * Application context taken once in the constructor and used for image loading and sp-to-px
     * conversion.
     */
    private Context appContext;
    /**
     * Null until the first bindItem; after that a single instance serves every row, which is why
     * each clickable view carries its position in a tag.
     */
    private HotLineClickListener clickListener;

    public HotLineAdapter(Activity activity, List<HotLineBean> hotLines, int layoutId) {
        super(hotLines, layoutId);
        this.activity = activity;
        appContext = activity.getApplicationContext();
        this.hotLines = hotLines;
    }

    @Override
    public void bindItem(final ViewHolder holder, final int position) {
        //设置封面
        ImageView filmIcon = holder.findImageView(R.id.img_hotLine_filmIcon);
        GlideUtils.showImage(appContext, hotLines.get(position).getCover(), filmIcon);
        //设置电影信息
        View filmIconLayout = holder.findView(R.id.fl_hotLine_filmIcon);

        View buyButton = holder.findView(R.id.tv_hotLine_filmBuy);
        View advanceButton = holder.findView(R.id.tv_hotLine_advance);
        View videoTips = holder.findView(R.id.img_hotLine_videoTips);
        View scoreLayout = holder.findView(R.id.ll_hotLine_score);
        TextView interestedCount = holder.findTextView(R.id.tv_hotLine_interested_count);

        holder.setText(R.id.tv_hotLine_filmName, hotLines.get(position).getName());
        holder.setText(R.id.tv_hotLine_filmInfo, hotLines.get(position).getCategory());
        holder.setText(R.id.tv_hotLine_filmActors, hotLines.get(position).getActors());
        //设置价格
        TextView priceText = holder.findTextView(R.id.tv_hotLine_filmPrice);
        // Price example: for "35元起" indexOf returns 2, so the range 0..2 passed to
        // ViewUtils.setDifferentTextSize covers "35" at 18sp. An index of 0 (text starting with 元)
        // or -1 (no 元) falls through to plain text.
        int index = hotLines.get(position).getPrice().indexOf("元");
        if (index > 0) {
            priceText.setText(ViewUtils.setDifferentTextSize(hotLines.get(position).getPrice(), ViewUtils.sp2px(appContext, 18f)
                    , 0, index));
        } else {
            priceText.setText(hotLines.get(position).getPrice());
        }
        //设置影片状态
        if (hotLines.get(position).getTicket_status() == 0) {
            buyButton.setVisibility(View.GONE);
            advanceButton.setVisibility(View.VISIBLE);
            scoreLayout.setVisibility(View.GONE);
            interestedCount.setVisibility(View.VISIBLE);
            interestedCount.setText(hotLines.get(position).getInterested_count());
        } else {
            buyButton.setVisibility(View.VISIBLE);
            advanceButton.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.VISIBLE);
            interestedCount.setVisibility(View.GONE);
            ((RatingBar)holder.findView(R.id.rb_hotLine_scoreStar)).setRating(hotLines.get(position).getScore() * 0.5f);
            holder.setText(R.id.tv_hotLine_score, String.valueOf(hotLines.get(position).getScore()));
        }

        // An empty type string hides the type badge; any other value, including null, shows it,
        // since "".equals(null) is false.
        if ("".equals(hotLines.get(position).getType())) {
            holder.findImageView(R.id.iv_hotLine_type).setVisibility(View.GONE);
        } else {
            holder.findImageView(R.id.iv_hotLine_type).setVisibility(View.VISIBLE);
        }

        if ("".equals(hotLines.get(position).getStatus())) {
            holder.findImageView(R.id.iv_hotLine_status).setVisibility(View.GONE);
        } else {
            holder.findImageView(R.id.iv_hotLine_status).setVisibility(View.VISIBLE);
        }

        // play_obj_id 0 means the film has no video: the video tip icon is hidden here, and below
        // the cover is not made clickable.
        videoTips.setVisibility(hotLines.get(position).getPlay_obj_id() == 0 ? View.GONE : View.VISIBLE);

        // Lazy creation also works as a once-only guard: the item click listener is installed
        // together with the first HotLineClickListener, so later binds do not reassign it.
        if (clickListener == null) {
            clickListener = new HotLineClickListener();
            setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // This position is the callback's own argument and shadows the bound row's, so
                    // the detail screen reflects whichever item was tapped.
                    FilmDetailActivity.startWithHead(activity, buildFilmDetail(position),
                            hotLines.get(position).getID());
                }
            });
        }
        //绑定点击事件
        if (hotLines.get(position).getPlay_obj_id() != 0) {
            // The tag stores the list position so the shared listener can look up the film.
            filmIconLayout.setOnClickListener(clickListener);
            filmIconLayout.setTag(position);
        } else {
            filmIconLayout.setClickable(false);
        }
        // The buy and advance buttons get the listener and tag even when hidden, so whichever one
        // the status made visible responds.
        buyButton.setOnClickListener(clickListener);
        buyButton.setTag(position);
        advanceButton.setOnClickListener(clickListener);
        advanceButton.setTag(position);
    }

    /**
     * Copies the header fields from the list entry for FilmDetailActivity.startWithHead. The score
     * is passed only when is_score is 1; otherwise -1 is passed as the no-score value.
     */
    private FilmDetailHeadBean buildFilmDetail(int position) {
        FilmDetailHeadBean filmDetailHeadBean = new FilmDetailHeadBean();
        filmDetailHeadBean.setCover(hotLines.get(position).getCover());
        filmDetailHeadBean.setName(hotLines.get(position).getName());
        filmDetailHeadBean.setEnglish_name(hotLines.get(position).getEnglish_name());
        filmDetailHeadBean.setCategory(hotLines.get(position).getCategory());
        filmDetailHeadBean.setRegion_duration(hotLines.get(position).getRegion_duration());
        filmDetailHeadBean.setRelease_date_location(hotLines.get(position).getRelease_date_location());
        if (hotLines.get(position).getIs_score() == 1) {
            filmDetailHeadBean.setScore(hotLines.get(position).getScore());
        } else {
            filmDetailHeadBean.setScore(-1f);
        }
        return filmDetailHeadBean;
    }

    private class HotLineClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Recovers the position stored as a tag in bindItem. The switch on the view id picks
            // the action, and buy and advance both lead to seat selection by film ID.
            int position = (int) v.getTag();
            switch (v.getId()) {
                case R.id.fl_hotLine_filmIcon:
                    // Cover tap: packs the video object id, play key and title into a
                    // VideoIntentBean and passes it to VideoActivity with the film ID.
                    VideoIntentBean videoIntentBean = new VideoIntentBean();
                    videoIntentBean.setObj_id(hotLines.get(position).getPlay_obj_id());
                    videoIntentBean.setPlay_key(hotLines.get(position).getPlay_key());
                    videoIntentBean.setPlay_title(hotLines.get(position).getPlay_title());
                    VideoActivity.start(activity, videoIntentBean, hotLines.get(position).getID());
                    break;
                case R.id.tv_hotLine_filmBuy:
                case R.id.tv_hotLine_advance:
                    SelectionNumberActivity.start(activity, hotLines.get(position).getID());
                    break;
            }
        }
    }

}
