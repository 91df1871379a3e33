/*
 * Paints a solid circle behind the one view given to the constructor: colorChange builds an oval
 * drawable filled and outlined in a single color and sets it as that view's background.
 */
package com.norvinor.app.Utils;

import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

public class CircleColorchange {
    ImageView imageView;
    TextView textView;

    public CircleColorchange(ImageView imageView){
        this.imageView=imageView;
    }

    public CircleColorchange(TextView textView){
        this.textView=textView;
    }

    public void colorChange(int color,String type){
        GradientDrawable gd=new GradientDrawable();
        gd.setColor(color);
        gd.setShape(GradientDrawable.OVAL);
        gd.setStroke(5,color);

        // Only the constructor's view is set, so type must match it: "text" selects the TextView
        // and any other value selects the ImageView.
        if(type.equals("text")){
            textView.setBackground(gd);
        }else {
            imageView.setBackground(gd);
        }

    }
}
