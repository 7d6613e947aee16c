/*
 * Shows a rating dialog for one ticket's film, fills in the cover, name, time and seat from the
 * bean, and posts the chosen score with the order id. onCreate sets up the window and layout, then
 * initViews looks up the views and bindData fills them, so the view fields are only usable after
 * onCreate. Ratings are shown and sent as stars doubled to an integer, e.g. 3.5 stars becomes 7分.
 * A successful post shows a toast and dismisses; an error dismisses without a message.
 */
package com.zendara.cinema.core.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.modle.TicketScoreBean;
import com.zendara.cinema.core.utils.GlideUtils;
import com.zendara.cinema.core.utils.ToastSingleton;
import com.zendara.cinema.core.utils.http.HttpUtils;
import com.zendara.cinema.core.utils.http.ResponseCallBack;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 评分提交dialog
 */
public class ScoreDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private ImageView coverImage;
    private TextView filmNameText, timeInfoText, seatInfoText;
    private TextView buyButton;
    private TextView contentText;
    private RatingBar ratingBar;
    private TicketScoreBean ticketScore;

    public ScoreDialog(Context context, TicketScoreBean ticketScore) {
        super(context, R.style.CommonDialogStyle);
        this.context = context;
        this.ticketScore = ticketScore;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_score);
        // Neither outside taps nor the back key close the dialog; within this class it is closed
        // from the submit callbacks.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initViews();
    }

    private void initViews() {
        coverImage = (ImageView) findViewById(R.id.iv_film_cover);
        filmNameText = (TextView) findViewById(R.id.tv_film_name);
        timeInfoText = (TextView) findViewById(R.id.tv_time_info);
        seatInfoText = (TextView) findViewById(R.id.tv_seat_info);
        contentText = (TextView) findViewById(R.id.tv_content);
        buyButton = (TextView) findViewById(R.id.tv_forthwith_buy);
        ratingBar = (RatingBar) findViewById(R.id.rb_score);
        // bindData uses the fields found above, so it must run after the lookups.
        bindData();
    }

    private void bindData() {
        GlideUtils.showImage(context, ticketScore.getFilm_cover(), coverImage);
        filmNameText.setText(ticketScore.getFilm_name());
        seatInfoText.setText(ticketScore.getSeat_info());
        timeInfoText.setText(ticketScore.getTime_info());
        buyButton.setOnClickListener(this);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A zero rating restores the grey hint; any other value shows the doubled score.
                if (rating * 2 == 0) {
                    contentText.setText("评价您观看的电影");
                    contentText.setTextColor(Color.parseColor("#999999"));
                } else {
                    // BigDecimal(float) keeps the float's exact binary value; half-star values
                    // such as 2.5 are exact in binary, so doubling gives 5, and intValue drops any
                    // fraction.
                    BigDecimal decimal = new BigDecimal(rating);
                    contentText.setText(decimal.multiply(new BigDecimal(2)).intValue() + "分");
                    contentText.setTextColor(getContext().getResources().getColor(R.color.app_text_color));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forthwith_buy:
                // With no stars chosen, only a toast appears and no request is made.
                if (ratingBar.getRating() * 2 == 0) {
                    ToastSingleton.getSingleton().showToast("请输入评分");
                } else {
                    BigDecimal decimal = new BigDecimal(ratingBar.getRating());
                    submitScore(ticketScore.getOrder_id(), decimal.multiply(new BigDecimal(2)).intValue());
                }
                break;
        }
    }


    private void submitScore(int orderId, int score) {
        HashMap<String, String> params = new HashMap<>();
        // Both values are sent as strings, e.g. order_id "1024" and score "7".
        params.put("order_id", String.valueOf(orderId));
        params.put("score", String.valueOf(score));
        HttpUtils.post("https://api.cinema.example/api/ticket-score")
                .tag(context)
                .params(params)
                .loading(context)
                .execute(new ResponseCallBack<String>() {
                    @Override
                    public void success(String object) {
                        showSubmitSuccess(object);
                    }

                    public void showSubmitSuccess(String data) {
                        ToastSingleton.getSingleton().showToast("提交成功");
                        dismiss();
                    }

                    @Override
                    public void error(com.zendara.cinema.core.utils.http.Error error) {
                        // On failure the dialog closes without a message, and the rating is not
                        // kept.
                        dismiss();
                    }
                });
    }
}
