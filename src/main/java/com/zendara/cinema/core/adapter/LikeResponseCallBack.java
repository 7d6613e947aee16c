/*
 * Applies the result of a like request to one comment in a CommentsAdapter; position and adapter
 * must be set before a response arrives.
 */
package com.zendara.cinema.core.adapter;

import com.zendara.cinema.core.utils.http.ResponseCallBack;

class LikeResponseCallBack extends ResponseCallBack<String> {
    int position;
    CommentsAdapter adapter;

    @Override
    public void success(String result) {
        onLikeSuccess(result);
    }

    public void onLikeSuccess(String result) {
        adapter.comments.get(position).setPraise_count(adapter.comments.get(position).getPraise_count() + 1);
        adapter.comments.get(position).setPraise_bool(1);
        adapter.setLikeClickable(position, true);
    }

    @Override
    public void error(com.zendara.cinema.core.utils.http.Error error) {
        // Rebinds every row from the unchanged data, then sets the row's like area unclickable.
        adapter.notifyDataSetChanged();
        adapter.setLikeClickable(position, false);
    }
}
