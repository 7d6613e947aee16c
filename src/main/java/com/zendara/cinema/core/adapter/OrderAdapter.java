/*
 * Renders each order row: cover, film name, show date, time and hall, location, amount paid and
 * tips. It then chooses which of the score and ticket-code sections are visible by order status.
 * Status 2 shows live codes and the QR image. Statuses 4 and 5 show the codes greyed and struck
 * through with the QR image hidden, and status 4 also shows the score when it is non-zero.
 * Statuses 1, 3 and 6 hide both sections. A single QrCodeClickListener, created on the first bind,
 * opens MyOrderCodeActivity for the order whose position is stored in the QR image's tag.
 */
package com.zendara.cinema.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.activity.MyOrderCodeActivity;
import com.zendara.cinema.core.modle.OrderBean;
import com.zendara.cinema.core.utils.GlideUtils;

import java.util.List;

public class OrderAdapter extends HeaderFooterAdapter {
    private List<OrderBean> orders;
    private Activity activity;
    private Context context;
    /**
     * Shared by all rows; it reads the position tag to find the order.
     */
    private QrCodeClickListener clickListener;

    public OrderAdapter(Activity activity, List<OrderBean> orders, int layoutId) {
        super(orders, layoutId);
        this.activity = activity;
        context = activity.getApplicationContext();
        this.orders = orders;
    }

    @Override
    public void bindItem(ViewHolder holder, final int position) {
        ImageView coverImage = holder.findImageView(R.id.iv_cover);
        GlideUtils.showImage(context, orders.get(position).getCover(), coverImage);

        ImageView qrCodeImage = holder.findImageView(R.id.iv_qrCode);

        View scoreLayout = holder.findView(R.id.ll_order_score);
        View codeLayout = holder.findView(R.id.ll_order_code);

        holder.setText(R.id.tv_film_name, orders.get(position).getFilm_name());
        // Joins date, start time and hall with two spaces each, e.g. "Sat  19:30  Hall 3".
        holder.setText(R.id.tv_created_at,
                orders.get(position).getShow_date() + "  " + orders.get(position).getStart_time()
                        + "  " + orders.get(position).getHall());
        holder.setText(R.id.tv_location, orders.get(position).getLocation());
        holder.setText(R.id.tv_pay_money, orders.get(position).getPay_money());
        holder.setText(R.id.tv_tips, orders.get(position).getTips());

        if (clickListener == null) {
            clickListener = new QrCodeClickListener();
        }
        // Status 0, and any value outside 1–6, changes no visibility here, so the sections keep
        // whatever visibility their views already have.
        if (orders.get(position).getStatus()!= 0){
            // Statuses 1, 3 and 6 all hide both the score and code sections.
            if (orders.get(position).getStatus()==1){
                scoreLayout.setVisibility(View.GONE);
                codeLayout.setVisibility(View.GONE);
            }else  if (orders.get(position).getStatus()==2){
                // Status 2 shows the pickup code and serial number in the normal text color, not
                // struck out, and makes the QR code tappable.
                scoreLayout.setVisibility(View.GONE);
                codeLayout.setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_ticket_code, orders.get(position).getTicket_code());//取票码
                holder.findTextView(R.id.tv_ticket_code).setTextColor(
                        context.getResources().getColor(R.color.app_text_color));
                // setStrikeThruText(false) clears only the strike flag, undoing the strike-through
                // that statuses 4 and 5 set with setFlags on the same paint.
                holder.findTextView(R.id.tv_ticket_code).getPaint().setStrikeThruText(false);
                holder.setText(R.id.tv_trans_nbr, orders.get(position).getTrans_nbr());//流水号
                holder.findTextView(R.id.tv_trans_nbr).setTextColor(
                        context.getResources().getColor(R.color.app_text_color));
                holder.findTextView(R.id.tv_trans_nbr).getPaint().setStrikeThruText(false);
                qrCodeImage.setVisibility(View.VISIBLE);//二维码
            }else  if (orders.get(position).getStatus()==3){
                scoreLayout.setVisibility(View.GONE);
                codeLayout.setVisibility(View.GONE);
            }else  if (orders.get(position).getStatus()==4){
                codeLayout.setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_ticket_code, orders.get(position).getTicket_code());
                holder.findTextView(R.id.tv_ticket_code).setTextColor(
                        context.getResources().getColor(R.color.text666_color));
                holder.findTextView(R.id.tv_ticket_code).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                holder.setText(R.id.tv_trans_nbr, orders.get(position).getTrans_nbr());
                holder.findTextView(R.id.tv_trans_nbr).setTextColor(
                        context.getResources().getColor(R.color.text666_color));
                holder.findTextView(R.id.tv_trans_nbr).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                qrCodeImage.setVisibility(View.GONE);
                // A score of 0 hides the score section; otherwise the rating bar shows half the
                // score, e.g. 7 gives 3.5.
                if (orders.get(position).getScore()==0){
                    scoreLayout.setVisibility(View.GONE);
                }else{
                    scoreLayout.setVisibility(View.VISIBLE);
                    ((RatingBar)holder.findView(R.id.rb_order_score)).setRating(orders.get(position).getScore() * 0.5f);
                    holder.setText(R.id.tv_order_score, String.valueOf(orders.get(position).getScore()));
                }

            }else  if (orders.get(position).getStatus()==5){
                scoreLayout.setVisibility(View.GONE);
                codeLayout.setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_ticket_code, orders.get(position).getTicket_code());
                holder.findTextView(R.id.tv_ticket_code).setTextColor(
                        context.getResources().getColor(R.color.text666_color));
                holder.findTextView(R.id.tv_ticket_code).getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                holder.setText(R.id.tv_trans_nbr, orders.get(position).getTrans_nbr());
                holder.findTextView(R.id.tv_trans_nbr).setTextColor(
                        context.getResources().getColor(R.color.text666_color));
                holder.findTextView(R.id.tv_trans_nbr).getPaint().setFlags(
                        Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                qrCodeImage.setVisibility(View.GONE);
            }else  if (orders.get(position).getStatus()==6){
                scoreLayout.setVisibility(View.GONE);
                codeLayout.setVisibility(View.GONE);
            }


        }
        // The listener and tag are set for every status, including those where the QR image was
        // hidden or left untouched.
        qrCodeImage.setOnClickListener(clickListener);
        qrCodeImage.setTag(position);

    }

    private class QrCodeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reads back the position stored in bindItem. The only id handled is the QR image, and
            // the whole OrderBean is passed to MyOrderCodeActivity.launch with the application
            // context.
            int position = (int) v.getTag();
            switch (v.getId()) {
                case R.id.iv_qrCode:
                    MyOrderCodeActivity.launch(context, orders.get(position));
                    break;
            }
        }
    }

}
