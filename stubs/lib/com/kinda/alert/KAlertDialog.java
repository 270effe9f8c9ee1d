// Stand-in for com.kinda.alert.KAlertDialog (an alert dialog library that no registry here serves):
// a plain Android dialog with a title, a text, a spinner for the progress type, and its buttons.
package com.kinda.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KAlertDialog extends Dialog {
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;
    public static final int PROGRESS_TYPE = 5;

    public interface OnSweetClickListener {
        void onClick(KAlertDialog kAlertDialog);
    }

    private final int type;
    private final TextView title, content;
    private final Button confirm, cancel;
    private final ProgressBar spinner;
    private OnSweetClickListener confirmListener;

    public KAlertDialog(Context context, int type) {
        super(context);
        this.type = type;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(48, 48, 48, 48);
        spinner = new ProgressBar(context);
        title = new TextView(context);
        title.setTextSize(20);
        title.setId(android.R.id.title);
        // Only the title's colour marks the type, where the library also draws an icon for error,
        // success and warning dialogs.
        if (type == ERROR_TYPE) title.setTextColor(Color.RED);
        if (type == SUCCESS_TYPE) title.setTextColor(0xFF43A047);
        if (type == WARNING_TYPE) title.setTextColor(0xFFFB8C00);
        content = new TextView(context);
        content.setId(android.R.id.message);
        confirm = new Button(context);
        confirm.setId(android.R.id.button1);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            if (confirmListener != null) confirmListener.onClick(this);
            else dismiss();
        });
        cancel = new Button(context);
        cancel.setId(android.R.id.button2);
        cancel.setOnClickListener(v -> cancel());
        cancel.setVisibility(View.GONE);
        spinner.setVisibility(type == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        confirm.setVisibility(type == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        root.addView(spinner);
        root.addView(title);
        root.addView(content);
        root.addView(confirm);
        root.addView(cancel);
        setContentView(root);
    }

    public KAlertDialog setTitleText(String text) {
        title.setText(text);
        return this;
    }

    public KAlertDialog setContentText(String text) {
        content.setText(text);
        return this;
    }

    public KAlertDialog setConfirmText(String text) {
        confirm.setText(text);
        return this;
    }

    public KAlertDialog setCancelText(String text) {
        cancel.setText(text);
        cancel.setVisibility(type == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        return this;
    }

    public KAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public void dismissWithAnimation() {
        // Closes at once, with none of the library's closing animation.
        dismiss();
    }

    public ProgressHelper getProgressHelper() {
        return new ProgressHelper();
    }

    public class ProgressHelper {
        public void setBarColor(int color) {
            spinner.setIndeterminateTintList(ColorStateList.valueOf(color));
        }
    }
}
