/*
 * A compound view that inflates its own layout into itself as a centred vertical column, keeps the
 * image and title children, and fills the title from the ev_title XML attribute. setTitle and
 * setImageTint change them later at run time.
 */
package com.norvinor.app.UIcomponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.app.R;

/**
 * Empty or error state of a screen: an image above a title, centred. The layouts set the title
 * with ev_title.
 */
public class ErrorView extends LinearLayout {
    private final ImageView image;
    private final TextView title;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // With attachToRoot true, the layout's children are added to this view, so the
        // findViewById calls below can find them only after this line.
        LayoutInflater.from(context).inflate(R.layout.error_view_layout, this, true);
        image = findViewById(R.id.ev_image);
        title = findViewById(R.id.ev_title);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ErrorView);
        title.setText(a.getString(R.styleable.ErrorView_ev_title));
        a.recycle();
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setImageTint(int color) {
        image.setImageTintList(ColorStateList.valueOf(color));
    }
}
