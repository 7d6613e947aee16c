/*
 * Shows the paged message list under a pull-to-refresh view. Refresh loads page 1 from the network
 * and also caches it as JSON, and that cache fills the list at start; load more appends the
 * following pages. The screen closes itself when a logout broadcast arrives.
 */
package com.zendara.cinema.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.MessageAdapter;
import com.zendara.cinema.core.modle.MessageBean;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.CacheUtils;
import com.zendara.cinema.core.utils.JsonUtils;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;
import com.zendara.cinema.core.views.ZendaRaRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity {

    private ZendaRaRecyclerView recyclerView;
    private List<MessageBean> messages = new ArrayList<>();
    private MessageAdapter messageAdapter;
    private String openFrom;
    /**
     * Page that load more asks for next: it starts at 2 because refresh always loads page 1, is
     * reset to 2 when a refresh returns items, and grows by one after each load-more success, so a
     * refresh and then two load-mores fetch pages 2 and 3 and leave it at 4.
     */
    private int nextPage = 2;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        recyclerView = new ZendaRaRecyclerView(this);
        addContent(recyclerView);

        setTopBarTitle("消息中心");
        openFrom = getIntent().getStringExtra("OpenFrom");
        // OpenFrom is set by callers such as MainActivity's drawer; when present it switches to a
        // close icon and the bottom exit animation on leaving.
        if (openFrom != null) {
            setBackIcon(R.mipmap.close);
        }
        AuthUtils.registerLogin(loginReceiver);

        recyclerView.addDivider(ViewUtils.dip2px(this, 10), 0);

        recyclerView.setLoadingListener(new ZendaRaRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                requestMessages(false, nextPage);
            }
        });

        recyclerView.setRefreshListener(new ZendaRaRecyclerView.RefreshListener() {
            @Override
            public void onRefresh() {
                requestMessages(true, 1);
            }
        });

        // The cached list is shown right after the refresh starts; a non-empty refresh result
        // replaces it.
        recyclerView.startRefresh();

        loadCachedMessages();
    }

    private void loadCachedMessages() {
        // Written by requestMessages as the JSON of the first page and removed by MainActivity on
        // cinema changes, in which case nothing is shown from cache.
        Object data = CacheUtils.get("MessageCenterCacheData", String.class);
        if (data != null) {
            List<MessageBean> list =
                    JsonUtils.jsonArray2list((String) data, MessageBean.class);
            if (list != null) {
                showMessages(list);
            }
        }
    }

    private void requestMessages(final boolean isRefresh, int page) {
        HttpUtils.get("https://api.cinema.example/api/messages-center?page=" + page)
                .tag(this).execute(new ResponseCallBack<List<MessageBean>>() {

            @Override
            public void success(List<MessageBean> mine) {
                hideLoadingMask();
                if (isRefresh) {
                    // An empty first page keeps whatever is listed and leaves the cache and
                    // nextPage untouched.
                    if (mine.size() != 0) {
                        nextPage = 2;
                        showMessages(mine);
                        CacheUtils.put("MessageCenterCacheData", JsonUtils.object2json(mine));
                    }
                    recyclerView.resetLoadState();
                } else {
                    nextPage++;
                    messageAdapter.addItems(mine);
                    recyclerView.updateLoadingState(mine);
                }
            }

            @Override
            public void error(com.zendara.cinema.core.utils.http.Error error) {
                // Stops the load-more indicator and shows the error view; retrying from it goes
                // through onRefreshCick to page 1.
                recyclerView.finishLoadMore();
                showLoadError(null);
            }
        });
    }

    /**
     * The adapter is built on the messages list itself, so the list is refilled in place and the
     * adapter is only notified once it exists.
     */
    private void showMessages(List<MessageBean> list) {
        messages.clear();
        messages.addAll(list);
        if (messageAdapter == null) {
            messageAdapter = new MessageAdapter(MessageCenterActivity.this, messages, R.layout.activity_message_item);
            recyclerView.setAdapter(messageAdapter);
        } else {
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (openFrom != null) {
            overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        if (openFrom != null) {
            overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
        }
    }

    @Override
    public void onRefreshCick(View view) {
        super.onRefreshCick(view);
        requestMessages(true, 1);
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.product.login".equals(intent.getAction())
                    && AuthUtils.LOGOUT.equals(intent.getStringExtra(AuthUtils.IS_LOGIN))) {
                finish();
                overridePendingTransition(R.anim.activity_default, R.anim.exit_bottom);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        AuthUtils.unRegister(loginReceiver);
        // Cancels the requests sent with tag(this) in requestMessages.
        HttpUtils.cancelRequest(this);
    }
}
