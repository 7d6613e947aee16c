/*
 * Shows an order's ticket code in an OrderCodeDialog over an activity without a top bar. launch
 * packs the order fields into extras under the same keys that initContent reads back into a new
 * OrderBean, so a key changed on one side must change on the other. Dismissing the dialog finishes
 * the activity.
 */
package com.zendara.cinema.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.OrderBean;
import com.zendara.cinema.core.views.OrderCodeDialog;

public class MyOrderCodeActivity extends BaseActivity {

    /**
     * Kept in a field so onDestroy can detach its listener and dismiss it.
     */
    private OrderCodeDialog orderCodeDialog;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        hideTopBar();
        OrderBean orderBean = new OrderBean();
        orderBean.setFilm_name(getIntent().getStringExtra("film_name"));
        orderBean.setLocation(getIntent().getStringExtra("location"));
        orderBean.setTicket_code(getIntent().getStringExtra("ticket_code"));
        orderBean.setQrCode(getIntent().getStringExtra("qrCode"));
        orderBean.setTrans_nbr(getIntent().getStringExtra("trans_nbr"));
        orderBean.setStart_time(getIntent().getStringExtra("start_time"));
        orderBean.setHall(getIntent().getStringExtra("hall"));

        orderCodeDialog = new OrderCodeDialog(MyOrderCodeActivity.this, orderBean);
        orderCodeDialog.show();
        // Closing the dialog by any path finishes the activity with the slide animation.
        orderCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
                overridePendingTransition(R.anim.enter_bottom,R.anim.activity_default);
            }
        });
    }

    public static void launch(Context context, OrderBean order_bean) {
        Intent intent = new Intent(context, MyOrderCodeActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK; the transition override below is possible only for an Activity
        // caller.
        if (!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("film_name", order_bean.getFilm_name());
        intent.putExtra("location", order_bean.getLocation());
        intent.putExtra("ticket_code", order_bean.getTicket_code());
        intent.putExtra("qrCode", order_bean.getQrCode());
        intent.putExtra("trans_nbr", order_bean.getTrans_nbr());
        intent.putExtra("start_time", order_bean.getStart_time());
        intent.putExtra("hall", order_bean.getHall());
        context.startActivity(intent);
        if (context instanceof  Activity){
            ((Activity) context).overridePendingTransition(R.anim.enter_bottom,R.anim.activity_default);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is dropped first, so this dismissal does not finish the activity again.
        orderCodeDialog.setOnDismissListener(null);
        orderCodeDialog.dismiss();
    }
}
