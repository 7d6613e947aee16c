/*
 * Shows a centered message box. Its content, button texts, colors, listeners, highlight and
 * optional custom view are set through chained setters and applied once in onCreate. Because
 * Dialog runs onCreate when first shown, setters must be called before that to take effect. Either
 * button runs its listener, when one is set, and then dismisses the dialog.
 */
package com.zendara.cinema.core.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zendara.cinema.XiangTanMangGuo43032301.R;
import com.zendara.cinema.core.utils.ViewUtils;

/**
 * 通用提示框:
 * 1，可指定“取消”“确定”的文字，如果只指定取消文字，会只显示取消，只指定确定文字则只显示确定
 * 2，支持自定义内容
 * 3，支持自定义“取消”“确定”颜色
 */
public class MessageDialog extends Dialog {

    /**
     * Read in onCreate for both back-key cancel and outside-touch cancel.
     */
    private boolean cancelable = true;
    private String contentText;
    private String cancelText;
    private String confirmText;
    private String cancelColor = "#000000";
    private String confirmColor = "#000000";
    private String contentColor = "#333333";
    private String highlightText = "";//需要标红的文字
    private ButtonClickListener cancelListener;
    private ButtonClickListener confirmListener;
    private View contentView;

    public MessageDialog(Context context) {
        super(context, R.style.ZendaRaDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        setContentView(R.layout.dialog_zendara);
        // The width is 80% of the screen width, for example 864 px on a 1080 px screen; the height
        // follows the content.
        window.setLayout((int) (ViewUtils.getScreenWidth(getContext()) * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView contentTextView = (TextView) findViewById(R.id.tv_dialog_content);
        TextView cancelTextView = (TextView) findViewById(R.id.tv_dialog_cancel);
        TextView confirmTextView = (TextView) findViewById(R.id.tv_dialog_confirm);
        FrameLayout contentLayout = (FrameLayout) findViewById(R.id.fl_dialog_content);

        View lineView = findViewById(R.id.v_dialog_line);

        setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                if (cancelListener != null) cancelListener.click(v);
                dismiss();
            }
        });

        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) confirmListener.click(v);
                dismiss();
            }
        });

        if (contentText != null) contentTextView.setText(contentText);
        // If exactly one text is set, only that button shows, with the divider line hidden and a
        // single-button background. If both are set, both show. If neither is set, the layout's
        // own texts stay.
        if (cancelText != null && confirmText == null) {
            cancelTextView.setText(cancelText);
            lineView.setVisibility(View.GONE);
            confirmTextView.setVisibility(View.GONE);
            cancelTextView.setBackgroundResource(R.drawable.selector_onlyone_button);
        }
        if (cancelText == null && confirmText != null) {
            confirmTextView.setText(confirmText);
            lineView.setVisibility(View.GONE);
            cancelTextView.setVisibility(View.GONE);
            confirmTextView.setBackgroundResource(R.drawable.selector_onlyone_button);
        }
        if (cancelText != null && confirmText != null) {
            cancelTextView.setText(cancelText);
            confirmTextView.setText(confirmText);
        }

        // Color.parseColor accepts #RRGGBB, #AARRGGBB or a color name, and throws
        // IllegalArgumentException for anything else.
        if (cancelColor != "#000000")
            cancelTextView.setTextColor(Color.parseColor(cancelColor));
        if (confirmColor != "#000000")
            confirmTextView.setTextColor(Color.parseColor(confirmColor));

        if (contentView != null) {
            // A custom view replaces everything inside fl_dialog_content.
            contentLayout.removeAllViews();
            contentLayout.addView(contentView);
        }

        if (highlightText != "") {

            SpannableStringBuilder builder = new SpannableStringBuilder(contentText);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.label_red));
            // Only the first occurrence is colored. For content "Pay 10 now" and highlight "10",
            // indexOf gives 4 and the span covers 4 to 6.
            builder.setSpan(redSpan, contentText.indexOf(highlightText), highlightText.length() + contentText.indexOf(highlightText), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            if (builder != null) contentTextView.setText(builder);
        }
    }

    public MessageDialog setContent(String contentText) {
        this.contentText = contentText;
        return this;
    }

    /**
     * 将内容中的指定文字标红
     */
    public MessageDialog setContentHighlight(String contentText, String highlightText) {
        // Sets the content text together with the part of it to be colored red.
        this.contentText = contentText;
        this.highlightText = highlightText;
        return this;
    }

    public MessageDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public MessageDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public MessageDialog setCancelColor(String cancelColor) {
        this.cancelColor = cancelColor;
        return this;
    }

    public MessageDialog setConfirmColor(String confirmColor) {
        this.confirmColor = confirmColor;
        return this;
    }

    public MessageDialog setCancelListener(ButtonClickListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public MessageDialog setConfirmListener(ButtonClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public MessageDialog setDismissible(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public interface ButtonClickListener {
        void click(View v);
    }

}
