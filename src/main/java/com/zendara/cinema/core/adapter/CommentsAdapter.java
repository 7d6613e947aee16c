/*
 * Binds comment rows with avatar, nickname, time, text and like state, and lets callers such as
 * LikeResponseCallBack enable or disable a row's like area by position. The RecyclerView is
 * captured when the first row holder is created. setLikeClickable later uses it to find the
 * on-screen child, so that method works only after rows exist.
 */
package com.zendara.cinema.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.CommentsBean;
import com.zendara.cinema.core.utils.GlideUtils;
import com.zendara.cinema.core.utils.ViewUtils;

import java.util.List;

/*
* 影评列表适配器
* */
public class CommentsAdapter extends HeaderFooterAdapter {
    private Context context;
    private LikeClickListener likeListener;
    /**
     * Null until onItemHolderCreated runs, and setLikeClickable dereferences it.
     */
    private RecyclerView recyclerView;
    /**
     * Package-private so LikeResponseCallBack can update counts and like flags in place.
     */
    List<CommentsBean> comments;

    public CommentsAdapter(Context context, List<CommentsBean> items, int layoutId) {
        super(items, layoutId);
        this.context = context;
        this.comments = items;
    }

    @Override
    public void onItemHolderCreated(ViewGroup parent, ViewHolder holder) {
        super.onItemHolderCreated(parent, holder);
        recyclerView = (RecyclerView) parent;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        ImageView ivIcon = holder.findImageView(R.id.img_filmComment_icon);
        GlideUtils.showImage(context, comments.get(position).getAvatar(), ivIcon);
        holder.setText(R.id.tv_filmComment_name, comments.get(position).getNickname());
        holder.setText(R.id.tv_filmComment_userInfo, comments.get(position).getCreated_at());
        TextView tvComment = holder.findTextView(R.id.tv_filmComment_comment);
        String comment = comments.get(position).getContent();
        // Only the first '@' and the first ':' are used. For "@Tom: nice", start is 0 and end is
        // 4, and ViewUtils.getTextColor receives that range with the gray color; without either
        // character the plain text is shown.
        int start = comment.indexOf("@");
        int end = comment.indexOf(":");
        if (start >= 0 && end >= 0)
            tvComment.setText(ViewUtils.getTextColor(comment, Color.parseColor("#888888"), start, end));
        else tvComment.setText(comments.get(position).getContent());
        TextView tvLike = holder.findTextView(R.id.tv_filmComment_like);
        tvLike.setText(String.valueOf(comments.get(position).getPraise_count()));
        ImageView ivLike = holder.findImageView(R.id.img_filmComment_like);
        // 设置是否点赞
        if (comments.get(position).getPraise_bool() == 1) {
            ivLike.setImageResource(R.mipmap.comment_praise_true);
            tvLike.setTextColor(context.getResources().getColor(R.color.app_text_color));
        } else {
            ivLike.setImageResource(R.mipmap.comment_praise_false);
            tvLike.setTextColor(Color.parseColor("#999999"));
        }

        // One listener instance is created on the first bind and shared by all rows.
        if (likeListener == null) {
            likeListener = new LikeClickListener();
        }
        // The position tag goes on the like icon, while the click listener sits on the surrounding
        // layout.
        ivLike.setTag(position);
        View rlLike = holder.findView(R.id.rl_filmComment_likeCount);
        rlLike.setOnClickListener(likeListener);
    }

    private class LikeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_filmComment_likeCount:
                    break;
            }
        }
    }

    /**
     * 设置某一位置的点赞按钮是否可点击
     * @param state 为true时可点击
     */
    public void setLikeClickable(int position, boolean state) {
        // Needs recyclerView set and a LinearLayoutManager. Position 7, with the first visible
        // position 5 and a header present, gives child 3.
        int offset = position - ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        // getChildAt counts only attached children, so a position scrolled off screen yields null
        // and the call does nothing.
        int childPosition = offset + (getHeaderView() == null ? 0 : 1);
        View view = recyclerView.getChildAt(childPosition);
        if (view != null) {
            // Expects the row's tag to hold its ViewHolder; a child without one is skipped.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null) {
                holder.findView(R.id.rl_filmComment_likeCount).setClickable(state);
            }
        }
    }
}
