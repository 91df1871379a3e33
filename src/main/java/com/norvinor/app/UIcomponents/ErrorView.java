package com.norvinor.app.UIcomponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.app.R;

/**
 * Empty or error state of a screen: an image, a title, a subtitle and a retry button (hidden
 * unless ev_retryVisible is set), stacked and centred. The ev_* attributes set each part; the
 * theme attribute ev_style may name a default style for them.
 */
public class ErrorView extends LinearLayout {
    private final ImageView image;
    private final TextView title;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.ev_style);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.error_view_layout, this, true);
        image = findViewById(R.id.ev_image);
        title = findViewById(R.id.ev_title);
        TextView subtitle = findViewById(R.id.ev_subtitle);
        Button retry = findViewById(R.id.ev_retry);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ErrorView, R.attr.ev_style, 0);
        try {
            if (a.hasValue(R.styleable.ErrorView_ev_image)) {
                image.setImageDrawable(a.getDrawable(R.styleable.ErrorView_ev_image));
            }
            int imageSize = a.getDimensionPixelSize(R.styleable.ErrorView_ev_imageSize, 0);
            if (imageSize > 0) {
                image.getLayoutParams().width = imageSize;
                image.getLayoutParams().height = imageSize;
            }
            if (a.hasValue(R.styleable.ErrorView_ev_imageTint)) {
                setImageTint(a.getColor(R.styleable.ErrorView_ev_imageTint, 0));
            }
            image.setVisibility(a.getBoolean(R.styleable.ErrorView_ev_imageVisible, true) ? VISIBLE : GONE);
            applyText(a, title, R.styleable.ErrorView_ev_title, R.styleable.ErrorView_ev_titleColor, R.styleable.ErrorView_ev_titleVisible, true);
            applyText(a, subtitle, R.styleable.ErrorView_ev_subtitle, R.styleable.ErrorView_ev_subtitleColor, R.styleable.ErrorView_ev_subtitleVisible, true);
            applyText(a, retry, R.styleable.ErrorView_ev_retryText, R.styleable.ErrorView_ev_retryColor, R.styleable.ErrorView_ev_retryVisible, false);
            if (a.hasValue(R.styleable.ErrorView_ev_retryBackground)) {
                // a colour value comes back as a ColorDrawable
                retry.setBackground(a.getDrawable(R.styleable.ErrorView_ev_retryBackground));
            }
        } finally {
            a.recycle();
        }
    }

    private static void applyText(TypedArray a, TextView view, int text, int color, int visible, boolean shownByDefault) {
        if (a.hasValue(text)) {
            view.setText(a.getString(text));
        }
        if (a.hasValue(color)) {
            view.setTextColor(a.getColor(color, 0));
        }
        view.setVisibility(a.getBoolean(visible, shownByDefault) ? VISIBLE : GONE);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setImageTint(int color) {
        image.setImageTintList(ColorStateList.valueOf(color));
    }
}
