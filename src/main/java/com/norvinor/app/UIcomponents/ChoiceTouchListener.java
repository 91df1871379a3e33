package com.norvinor.app.UIcomponents;

import android.content.ClipData;
import android.view.MotionEvent;
import android.view.View;

/**
 * Starts dragging the touched option of a match question. The option view itself travels as the
 * drag's local state, where ChoiceDragListener reads it.
 */
public class ChoiceTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), view, 0);
            return true;
        }
        return false;
    }
}
