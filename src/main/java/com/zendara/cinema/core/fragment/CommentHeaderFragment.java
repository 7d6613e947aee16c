/*
 * Shows a fixed set of film comments under a header view supplied by the caller, with
 * pull-to-refresh disabled and a footer that opens FilmCommentActivity for the full list. The host
 * must call setComments after the view exists, because it builds the adapter that setHeaderView
 * and the footer attach to. setHeaderView also records the film id that the footer passes on.
 * Scroll events from the list are forwarded to an optional OnHeaderScrollListener so the host can
 * react to them.
 */
package com.zendara.cinema.core.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.activity.FilmCommentActivity;
import com.zendara.cinema.core.adapter.CommentsAdapter;
import com.zendara.cinema.core.adapter.HeaderFooterAdapter;
import com.zendara.cinema.core.modle.CommentsBean;
import com.zendara.cinema.core.utils.CommonUtil;
import com.zendara.cinema.core.utils.ToastSingleton;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.views.ZendaRaRecyclerView;

import java.util.List;

public class CommentHeaderFragment extends LazyFragment implements View.OnClickListener {
    public ZendaRaRecyclerView recyclerView;
    private EditText inputView;


    private CommentsAdapter adapter;
    private Dialog dialog;
    private OnHeaderScrollListener scrollListener;
    private View footerView;
    private int filmId;
    private View footerHeightView;

    @Override
    public void onCreateChild(ViewGroup container, Bundle savedInstanceState) {

        recyclerView = new ZendaRaRecyclerView(getActivity());
        setRootView(recyclerView);
        // The list only displays comments handed in by setComments, so pulling to refresh is
        // switched off.
        recyclerView.getRefresh().setEnabled(false);
        recyclerView.addDivider(ViewUtils.dip2px(getActivity(), 60), 0);
        recyclerView.setColor(Color.WHITE);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        footerView = inflater.inflate(R.layout.footer_scan_more_comment, recyclerView, false);
        footerHeightView = footerView.findViewById(R.id.tv_comment_footerHeight);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到显示更多评论页面
                if (CommonUtil.isNetworkAvailable()) {
                    Intent intent = new Intent(getActivity(), FilmCommentActivity.class);
                    // filmId is the value last stored by setHeaderView; before that call it is 0.
                    intent.putExtra("FilmId", filmId);
                    startActivity(intent);
                } else {
                    // With no network the activity is not opened and only the connection-error
                    // toast shows.
                    ToastSingleton.getSingleton().showToast(getString(R.string.connect_error));
                }
            }
        });

        recyclerView.setScrollListener(new ZendaRaRecyclerView.ScrollListener() {
            @Override
            public void onScrolled(int scrollType) {
                // The listener is optional; scrollType is passed on unchanged.
                if (scrollListener != null) {
                    scrollListener.onScrolled(scrollType);
                }
            }
        });
    }

    private void bindAdapterListener(List<CommentsBean> list) {
        adapter.setItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

            }
        });

    }


    private void dismissInput() {
        ViewUtils.closeKeyboard(inputView, getActivity());
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_film_input_cancel:
                dismissInput();
                break;
        }
    }

    //影片所对应的评论的初始化
    public void setHeaderView(View view, int filmId) {
        // adapter comes from setComments, so this call must follow it; when the view is not yet
        // built, neither the header nor the film id is stored.
        if (recyclerView != null) {
            adapter.setHeaderView(view);
            //记录filmId，点击的时候再传输给Activity
            this.filmId = filmId;
        }
    }

    //影片所对应的评论的初始化
    public void setComments(List<CommentsBean> comments) {
        // Each call builds a new adapter around the given list, replacing any earlier one.
        adapter = new CommentsAdapter(getActivity(), comments, R.layout.item_filmcomment);
        recyclerView.setAdapter(adapter);
        bindAdapterListener(comments);
        // The more-comments footer is added only when there is at least one comment.
        if (comments.size() != 0) {
            adapter.setFooterView(footerView);
        }

    }

    public void setHeaderColor(String color) {
        // Color.parseColor throws IllegalArgumentException on an unrecognised string; the footer
        // gets the same color so it matches the list.
        recyclerView.setBackgroundColor(Color.parseColor(color));
        footerView.setBackgroundColor(Color.parseColor(color));
    }
    
    public interface OnHeaderScrollListener {
        void onScrolled(int scrollType);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        recyclerView.setLoadMoreEnable(enabled);
    }

    public void setScrollListener(OnHeaderScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
