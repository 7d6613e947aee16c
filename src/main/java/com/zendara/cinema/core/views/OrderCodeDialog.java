/*
 * Shows the pickup details of one ticket order. onCreate inflates the layout, initViews looks up
 * the views, and bindOrder fills them from the OrderBean given to the constructor, which must be
 * non-null by the first show. Outside taps do not close the dialog; the close icon does.
 */
package com.zendara.cinema.core.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.OrderBean;
import com.zendara.cinema.core.utils.ViewUtils;

/**
 * 类描述：订单取票码
 */
public class OrderCodeDialog extends Dialog {

    private CustomerWebView qrCodeView;

    private OrderBean order;

    private Context context;

    private ImageView closeButton;

    private TextView filmName;
    private TextView startTime;
    private TextView hall;
    private TextView location;
    private TextView ticketCode;
    private TextView transNbr;


    public OrderCodeDialog(Context context, OrderBean order) {
        super(context, R.style.CommonDialogStyle);
        this.context = context;

        this.order = order;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_my_order_code);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    private void initViews() {

        filmName = (TextView) findViewById(R.id.tv_film_name);
        startTime = (TextView) findViewById(R.id.tv_start_time);
        hall = (TextView) findViewById(R.id.tv_hall);
        location = (TextView) findViewById(R.id.tv_location);
        ticketCode = (TextView) findViewById(R.id.tv_ticket_code);
        transNbr = (TextView) findViewById(R.id.tv_trans_nbr);
        qrCodeView = (CustomerWebView) findViewById(R.id.cw_qr_code);
        closeButton = (ImageView) findViewById(R.id.iv_order_close);

        bindOrder();
    }

    private void bindOrder(){

        qrCodeView.setHtml(order.getQrCode());
        // The scale grows with screen width: on a 1080 px screen, 1080 / 700 ≈ 1.54, and times 30
        // that gives 46 after truncation.
        float mScale = ViewUtils.getScreenWidth(context) / 700.0F;
        qrCodeView.setInitialScale((int) (mScale * 30.0F));

        filmName.setText(order.getFilm_name());
        startTime.setText(order.getStart_time());
        hall.setText(order.getHall());
        location.setText(order.getLocation());
        ticketCode.setText(order.getTicket_code());
        transNbr.setText(order.getTrans_nbr());

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });

    }
}
