/*
 * Shows the paged comments of one film in a ZendaRaRecyclerView with pull-to-refresh and
 * load-more. setFilmIdAndRefresh stores the film id. A refresh then requests page 1 and replaces
 * the list, while each load-more requests the page held in the page field and appends to it.
 * Requests go through HttpUtils tagged with the fragment, and onDestroy cancels them by that tag.
 * The comments list is shared with a CommentsAdapter that is built on the first non-empty page.
 */
package com.zendara.cinema.core.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.CommentsAdapter;
import com.zendara.cinema.core.adapter.HeaderFooterAdapter;
import com.zendara.cinema.core.modle.CommentsBean;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ZendaRaRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends LazyFragment implements View.OnClickListener {
    private EditText inputView;
    private List<CommentsBean> comments = new ArrayList<>();
    private CommentsAdapter adapter;
    private ZendaRaRecyclerView recyclerView;
    private Dialog dialog;
    private int filmId;
    /**
     * 当前页数
     */
    private int page = 2;

    @Override
    public void onCreateChild(ViewGroup container, Bundle savedInstanceState) {

        recyclerView = new ZendaRaRecyclerView(getActivity());
        setRootView(recyclerView);
        recyclerView.addDivider(ViewUtils.dip2px(getActivity(), 60), 0);

        recyclerView.setLoadingListener(new ZendaRaRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                loadComments(false,page);
            }
        });
        recyclerView.setRefreshListener(new ZendaRaRecyclerView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Until setFilmIdAndRefresh has stored an id, filmId is 0 and a pull does nothing.
                if (filmId != 0){
                    loadComments(true, 1);
                }
            }
        });


        recyclerView.startRefresh();
    }

    /**
     * 给recycleView设置数据
     *
     * @param filmId
     */
    public void setFilmIdAndRefresh(int filmId) {
        //filmId表示 影片id,页面关联影片  后续通过影片id进行数据请求
        this.filmId = filmId;
        //设置filmId之后 立即执行 下拉刷新动作; before the view exists, onCreateChild's refresh loads it
        if (recyclerView != null) {
            loadComments(true, 1);
        }
    }


    /**
     * The page parameter shadows the field, so the callback updates the field through
     * CommentFragment.this.
     */
    private void loadComments(final boolean refresh, final int page) {
        String url = "https://api.cinema.example/api/film-comments?film_id=" + filmId + "&page=" + page;
        HttpUtils.get(url).tag(this).execute(new ResponseCallBack<List<CommentsBean>>() {
            @Override
            public void success(List<CommentsBean> list) {
                handleComments(list);
            }

            @Override
            public void error(com.zendara.cinema.core.utils.http.Error error) {
                // A failed request leaves page unchanged, so the next load-more asks for the same
                // page again.
                if (recyclerView != null) {
                    recyclerView.finishLoadMore();
                }
            }

            public void handleComments(List<CommentsBean> list) {
                // An empty refresh keeps the current rows and page but still resets the load
                // state.
                if (refresh) {
                    if (list.size() != 0) {
                        // page is the next page for load-more; a refresh always fetches page 1, so
                        // page goes back to 2 here.
                        CommentFragment.this.page = 2;
                        showComments(list);
                    }
                    recyclerView.resetLoadState();
                } else {
                    // Example: after a refresh page is 2, so a load-more fetches page 2 and on
                    // success page becomes 3.
                    CommentFragment.this.page++;
                    adapter.addItems(list);
                    recyclerView.updateLoadingState(list);
                }
            }
        });
    }


    private void showComments(List<CommentsBean> list) {
        // Clearing and refilling the same list the adapter holds lets notifyDataSetChanged show
        // the new rows without rebuilding the adapter.
        comments.clear();
        comments.addAll(list);
        if (adapter == null) {
            adapter = new CommentsAdapter(getActivity(), comments, R.layout.item_filmcomment);
            recyclerView.setAdapter(adapter);
            adapter.setItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {

                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpUtils.cancelRequest(this);
    }
}
