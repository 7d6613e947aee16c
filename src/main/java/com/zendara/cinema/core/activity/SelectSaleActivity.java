/*
 * Shows the goods passed in the sell_goods intent extra as a list, with a quantity for each row
 * kept in countMap by position. Add and subtract callbacks from the adapter keep each quantity
 * between 0 and 9 and push the map back to the adapter. The bottom button sends a logged-out user
 * to AuthActivity, and destroying the screen calls HttpUtils.cancelRequest for it.
 */
package com.zendara.cinema.core.activity;

import android.os.Bundle;
import android.view.View;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.adapter.SelectSaleAdapter;
import com.zendara.cinema.core.modle.Sell_goods;
import com.zendara.cinema.core.utils.AuthUtils;
import com.zendara.cinema.core.utils.ViewUtils;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.views.ZendaRaRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 选择商品Activity

public class SelectSaleActivity extends BaseActivity {
    private ZendaRaRecyclerView recyclerView;
    private SelectSaleAdapter adapter;
    private List<Sell_goods> goodsList = new ArrayList<>();
    /**
     * Needs a key for every row before any callback fires, because get() is unboxed and would fail
     * on a missing key; initContent fills it.
     */
    private Map<Integer, Integer> countMap = new HashMap<>();

    @Override
    protected void initContent(Bundle savedInstanceState) {
        recyclerView = new ZendaRaRecyclerView(this);
        addContent(recyclerView);
        setTopBarTitle("选择卖品");
        setPayButton("确认订单", false);
        recyclerView.addDivider(ViewUtils.dip2px(this, 105.0F), 0);
        recyclerView.setRefreshEnable(false);
        recyclerView.setLoadMoreEnable(false);

        // Without the extra the list stays empty, so no rows and no counts are shown.
        List sellgoods= (List) getIntent().getSerializableExtra("sell_goods");
        if(sellgoods!=null){
            goodsList=sellgoods;
        }
        // 遍历商品列表，设置起初购买数量为0
        for (int i = 0; i < goodsList.size(); i++) {
            countMap.put(i, 0);
        }

        initGoodsAdapter();
    }

    private void initGoodsAdapter() {
        adapter = new SelectSaleAdapter(this, goodsList, countMap, R.layout.activity_selectsale_item);
        recyclerView.setAdapter(adapter);
        adapter.setOnCountChangeListener(new SelectSaleAdapter.OnCountChangeListener() {
            @Override
            public void onAdd(int position) {
                // 限制最高购买数量为9
                if (countMap.get(position) < 9) {
                    countMap.put(position, countMap.get(position) + 1);
                    adapter.setCounts(countMap);
                }
            }

            @Override
            public void onSub(int position) {
                // 限制数量至少为0
                if (countMap.get(position) > 0) {
                    countMap.put(position, countMap.get(position) - 1);
                    adapter.setCounts(countMap);
                }
            }
        });
    }

    @Override
    public void onBaseBottomClick(View view) {
        super.onBaseBottomClick(view);
        // For a logged-in user nothing beyond the base handling happens here.
        if (AuthUtils.isLogout()) {
            AuthActivity.start(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpUtils.cancelRequest(this);
    }

}
