/*
 * Binds upcoming films into rows grouped under sticky section headers by release date, and handles
 * each row's "want to see" toggle and cover taps. A tap on the want area first flips the icon and
 * count on screen through refreshWantItem and disables the button, then posts the new value;
 * success stores the flipped flag, failure flips the screen back, and both re-enable the button.
 * Row and playable-cover taps record clickedPosition so applyInterestResult can later apply an
 * interest state. Rows are found on screen by mapping adapter positions to child indexes of the
 * RecyclerView.
 */
package com.zendara.cinema.core.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvotor.headers.HeaderAdapter;
import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.activity.AuthActivity;
import com.zendara.cinema.core.activity.FilmDetailActivity;
import com.zendara.cinema.core.activity.VideoActivity;
import com.zendara.cinema.core.modle.FilmDetailHeadBean;
import com.zendara.cinema.core.modle.VideoIntentBean;
import com.zendara.cinema.core.modle.WillPlayBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.GlideUtils;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ElasticInterpolator;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 即将上映
 */
public class WillPlaySectionAdapter extends HeaderFooterAdapter<WillPlayBean.FilmInfoBean> implements HeaderAdapter<RecyclerView.ViewHolder> {
    /**
     * One shared listener serves every row's cover and want area; each view's tag holds its
     * adapter position, which onClick reads back.
     */
    private ClickListener clickListener;
    /**
     * The application context, used for image loading and inflating section headers; activity is
     * kept for starting screens.
     */
    private Context context;
    private List<WillPlayBean.FilmInfoBean> films;
    private Activity activity;
    /**
     * Set only in onItemHolderCreated, which casts the parent list to a RecyclerView.
     * refreshWantItem, setWantClickable and applyInterestResult dereference it, so a row
     * holder must be created before they run.
     */
    private RecyclerView recyclerView;
    /**
     * Adapter position of the last row or cover tapped, or -1 when none is pending;
     * applyInterestResult consumes it and resets it to -1.
     */
    private int clickedPosition = -1; //点击即将上映条目位置

    public WillPlaySectionAdapter(Activity activity, List<WillPlayBean.FilmInfoBean> films,
                                  int itemLayout) {
        super(films, itemLayout);
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.films = films;
    }

    @Override
    public void onItemHolderCreated(ViewGroup parent, ViewHolder holder) {
        super.onItemHolderCreated(parent, holder);
        // The parent given to holder creation is the RecyclerView itself, so the cast holds for
        // this adapter.
        recyclerView = (RecyclerView) parent;
    }

    @Override
    public void bindItem(final ViewHolder holder, final int position) {
        GlideUtils.showImage(context, films.get(position).getCover(), holder.findImageView(R.id
                .img_willPlay_filmIcon));

        holder.setText(R.id.tv_willPlay_filmName, films.get(position).getName());
        holder.setText(R.id.tv_willPlay_filmInfo, films.get(position).getCategory());
        holder.setText(R.id.tv_willPlay_filmActors,
                films.get(position).getActors());
        holder.setText(R.id.tv_willPlay_interested_count,
                films.get(position).getInterested_count());
        final ImageView want = holder.findImageView(R.id.img_willPlay_want);

        final View videoTips = holder.findView(R.id.img_willPlay_videoTips);
        // A play_obj_id of 0 marks a film without a video: the video badge is hidden and the cover
        // is made unclickable.
        videoTips.setVisibility(films.get(position).getPlay_obj_id() == 0 ? View.GONE : View
                .VISIBLE);

        if (films.get(position).getInterested() == 0) {
            want.setImageResource(R.mipmap.want_false);
        } else {
            want.setImageResource(R.mipmap.want_true);
        }
        // The null check makes the shared listener and the row click listener be created once, on
        // the first bind, not on every bind.
        if (clickListener == null) {  //为了使得相同的listener不被重复创建
            clickListener = new ClickListener();
            //recyclerview item点击监听
            setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    clickedPosition = position;  //记录点击位置
                    // Passes a header bean built from the row so the detail screen can show it,
                    // together with the film ID.
                    FilmDetailActivity.startWithHead(activity, buildDetailBean(position), films.get
                            (position).getID());   //跳转影片详情
                }
            });
        }
        //影片图标监听
        if (films.get(position).getPlay_obj_id() != 0) {  //判断是否有播放视频
            holder.findView(R.id.fl_willPlay_filmIcon).setOnClickListener(clickListener);
            // The tag stores the adapter position because the listener is shared and holders are
            // reused; each bind rewrites it.
            holder.findView(R.id.fl_willPlay_filmIcon).setTag(position);
        } else {
            holder.findView(R.id.fl_willPlay_filmIcon).setClickable(false);
        }
        //感兴趣监听
        holder.findView(R.id.ll_willPlay_want).setOnClickListener(clickListener);
        holder.findView(R.id.ll_willPlay_want).setTag(position);
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with the same release date string get the same id and so share one section.
        // Positions at or past films.size(), such as a footer, borrow the last film's date so they
        // fall in the last section.
        return position < films.size() ? Math.abs(films.get(position).getRelease_date().hashCode
                ()) : Math.abs(films.get(films.size() - 1).getRelease_date().hashCode());
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_willplay_section, parent,
                false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, final int position) {
        SectionViewHolder holder = (SectionViewHolder) viewholder;
        // The section text is the raw release date string, the same string getHeaderId hashes for
        // this position.
        holder.dateText.setText(films.get(position).getRelease_date());
    }

    /**
     * 创建点击影片所用bean
     */
    private FilmDetailHeadBean buildDetailBean(int position) {
        FilmDetailHeadBean detailHeadBean = new FilmDetailHeadBean();
        detailHeadBean.setCover(films.get(position).getCover());
        detailHeadBean.setName(films.get(position).getName());
        detailHeadBean.setEnglish_name(films.get(position).getEnglish_name());
        detailHeadBean.setCategory(films.get(position).getCategory());
        detailHeadBean.setRegion_duration(films.get(position).getRegion_duration());
        detailHeadBean.setRelease_date_location(films.get(position).getRelease_date_location());
        // The score is set to -1.0f rather than copied from the film.
        detailHeadBean.setScore(-1.0f);
        return detailHeadBean;
    }

    /**
     * 修改感兴趣
     */
    private void toggleInterested(final int position) {
        // The current flag is captured before the request; the request sends its opposite, e.g. 0
        // sends 1, and on success the model is given that same opposite value.
        final int interested = films.get(position).getInterested();
        HttpUtils.post("https://api.filmapp.example/api/index-want-see")
                .param("interested", String.valueOf(interested == 0 ? 1 : 0))
                .param("film_id", String.valueOf(films.get(position).getID()))
                .execute(new ResponseCallBack<String>() {
                    @Override
                    public void success(String result) {
                        handleResponse(result);
                    }

                    void handleResponse(String json) {
                        // The count was already changed on screen and in the model by
                        // refreshWantItem, so only the flag is stored here.
                        films.get(position).setInterested(interested == 0 ? 1 : 0);
                        setWantClickable(position, true);
                    }

                    @Override
                    public void error(com.zendara.cinema.core.utils.http.Error error) {
                        // With isFilp true, refreshWantItem undoes the optimistic change, since
                        // the model flag still holds the old value: for an old value of 0 the icon
                        // returns to want_false and the count drops by one. It disables the button
                        // itself, so the next call re-enables it.
                        refreshWantItem(position, true);
                        setWantClickable(position, true);
                    }
                });
    }

    /**
     * 改变图标状态及感兴趣人数
     */
    private void refreshWantItem(int position, boolean isFilp) {
        // The want area stays disabled until toggleInterested's callback re-enables it, blocking a
        // second tap while the request is pending.
        setWantClickable(position, false);
        //对应到slice中item position
        int itemPosition = position - ((LinearLayoutManager) recyclerView
                .getLayoutManager()).findFirstVisibleItemPosition();
        //有header时需要加一
        int sliceItemPosition = (getHeaderView() == null ? itemPosition : itemPosition + 1);
        // The adapter position is mapped to a child index of recyclerView: position minus the
        // layout manager's first visible position, plus one when a header exists. For example,
        // position 5 with the first visible position 3 and a header gives child index 3. If no child exists there, the method
        // changes only the model count and returns.
        View itemView = recyclerView.getChildAt(sliceItemPosition);
        if (itemView == null) {
            // Even when the row is off screen the model count is adjusted, so a later bind shows
            // the right count.
            films.get(position).setInterested_count(adjustCountText(films.get(position)
                    .getInterested_count(), films.get(position).getInterested() == (isFilp ? 1 : 0)));
            return;
        }
        final ViewHolder holder = (ViewHolder) itemView.getTag();
        if (holder == null) {
            return;
        }

        // With isFilp false the shown state is the opposite of the stored flag: flag 0 shows
        // want_true and adds one, flag 1 shows want_false and subtracts one. With isFilp true the
        // stored flag itself is shown and the count moves toward it.
        final ImageView want = holder.findImageView(R.id.img_willPlay_want);
        final TextView wantCount = holder.findTextView(R.id.tv_willPlay_interested_count);
        //判断是否需要翻转状态
        if (films.get(position).getInterested() == (isFilp ? 1 : 0)) {
            want.setImageResource(R.mipmap.want_true);
            wantCount.setText(adjustCountText(films.get(position).getInterested_count(), true));
            films.get(position).setInterested_count(adjustCountText(films.get(position)
                    .getInterested_count(), true));
        } else {
            want.setImageResource(R.mipmap.want_false);
            wantCount.setText(adjustCountText(films.get(position).getInterested_count(), false));
            films.get(position).setInterested_count(adjustCountText(films.get(position)
                    .getInterested_count(), false));
        }
        // The elastic scale-up from half size runs only for the user's own tap, not when a failed
        // request reverts it.
        if (!isFilp) {
            //弹力缩放动画动画
            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(
                    ObjectAnimator.ofFloat(want, "ScaleX", 0.5f, 1),
                    ObjectAnimator.ofFloat(want, "ScaleY", 0.5f, 1));
            animSet.setDuration(800).setInterpolator(new ElasticInterpolator());
            animSet.start();
        }
    }

    /**
     * 重新拼配计数文本
     */
    private String adjustCountText(String sourceText, boolean increase) {
        String disturb = ("[^0-9]");
        Pattern pattern = Pattern.compile(disturb);
        Matcher matcher = pattern.matcher(sourceText);
        // Every non-digit is stripped, so "12人想看" gives "12", and increase returns "13人想看". If no digit
        // remains, Integer.parseInt throws NumberFormatException.
        String adjustValue = matcher.replaceAll("").trim();
        // Decreasing works the same way, e.g. "12人想看" gives "11人想看"; the new number replaces every
        // occurrence of the digit string in the text.
        return increase ? sourceText.replace(adjustValue, String.valueOf(Integer.parseInt(adjustValue) +
                1)) : sourceText.replace(adjustValue, String.valueOf(Integer.parseInt
                (adjustValue) - 1));
    }

    /**
     * 通知即将上映改变用户意图
     *
     * @param interested 0未想看，1想看
     */
    public void applyInterestResult(int interested) {
        // Acts only after a row or cover tap recorded a position, so a second call without a new
        // tap does nothing; any non-zero interested is stored as 1.
        if (clickedPosition != -1) {
            //改变数据,service
            films.get(clickedPosition).setInterested(interested == 0 ? 0 : 1);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            //对应到slice中item position
            int itemPosition = clickedPosition - manager.findFirstVisibleItemPosition();
            //有header时需要加一
            int sliceItemPosition = (getHeaderView() == null ? itemPosition : itemPosition + 1);
            View itemView = recyclerView.getChildAt(sliceItemPosition);
            if (itemView != null) {
                final ViewHolder holder = (ViewHolder) itemView.getTag();
                if (holder != null) {
                    // Unlike refreshWantItem, the state comes straight from the argument: 1 shows
                    // want_true and adds one to the count, anything else shows want_false and
                    // subtracts one.
                    final ImageView want = holder.findImageView(R.id.img_willPlay_want);
                    final TextView wantCount = holder.findTextView(R.id.tv_willPlay_interested_count);
                    //判断是否需要翻转状态
                    if (interested == 1) {
                        want.setImageResource(R.mipmap.want_true);
                        //计数文本对应更新
                        wantCount.setText(adjustCountText(films.get(clickedPosition).getInterested_count()
                                , true));
                        films.get(clickedPosition).setInterested_count(adjustCountText(films.get
                                (clickedPosition).getInterested_count(), true));
                    } else {
                        want.setImageResource(R.mipmap.want_false);
                        wantCount.setText(adjustCountText(films.get(clickedPosition).getInterested_count()
                                , false));
                        films.get(clickedPosition).setInterested_count(adjustCountText(films.get
                                (clickedPosition).getInterested_count(), false));
                    }
                }
            }
            //恢复初始状态
            clickedPosition = -1;
        }
    }

    /**
     * 设置想看是否可以被点击
     */
    private void setWantClickable(int position, boolean clickable) {
        //对应到slice中item position
        int itemPosition = position - ((LinearLayoutManager) recyclerView
                .getLayoutManager()).findFirstVisibleItemPosition();
        //有header时需要加一
        int sliceItemPosition = (getHeaderView() == null ? itemPosition : itemPosition + 1);
        View itemView = recyclerView.getChildAt(sliceItemPosition);
        if (itemView == null) {
            return;
        }
        final ViewHolder holder = (ViewHolder) itemView.getTag();
        if (holder == null) {
            return;
        }

        // Called with false while a toggle request is pending and with true from its callbacks;
        // rows not on screen are skipped.
        holder.findView(R.id.ll_willPlay_want).setClickable(clickable);
    }

    /**
     * 即将上映section头viewholder
     */
    private static class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView dateText;

        private SectionViewHolder(View view) {
            super(view);
            dateText = (TextView) (view.findViewById(R.id.tv_willPlay_section));
        }
    }

    /**
     * item内部视图点击监听
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag set in bindItem gives the adapter position of the tapped row.
            int itemPosition = (Integer) v.getTag();
            switch (v.getId()) {
                case R.id.fl_willPlay_filmIcon: {  //影片封面监听
                    // Recording the position lets a later applyInterestResult call update this
                    // row.
                    clickedPosition = itemPosition;
                    //构建视频请求信息
                    VideoIntentBean videoIntentBean = new VideoIntentBean();
                    videoIntentBean.setObj_id(films.get(itemPosition).getPlay_obj_id());
                    videoIntentBean.setPlay_key(films.get(itemPosition).getPlay_key());
                    videoIntentBean.setPlay_title(films.get(itemPosition).getPlay_title());
                    //跳转视频播放
                    VideoActivity.start(activity, videoIntentBean, films.get(itemPosition).getID());
                    break;
                }
                case R.id.ll_willPlay_want: {  //感兴趣
                    //是否登录
                    if (AuthUtils.isLogout()) {
                        // Logged-out users are sent to the login screen, and nothing changes on
                        // screen or on the server.
                        AuthActivity.start(activity);
                        return;
                    }
                    //改变界面，使得图标能及时响应
                    refreshWantItem(itemPosition, false);
                    //请求服务器
                    toggleInterested(itemPosition);
                    break;
                }
                default:
                    break;
            }
        }
    }

}
