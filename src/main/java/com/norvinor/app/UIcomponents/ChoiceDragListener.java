package com.norvinor.app.UIcomponents;

import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Drop target of a match question. On a drop the target takes the dragged option's id and then
 * its text, in that order: the target's text watcher looks the option up by the target's id. The
 * dragged option is then hidden (INVISIBLE, so the grid keeps its shape), as a rebuild hides
 * options already used.
 */
public class ChoiceDragListener implements View.OnDragListener {

    @Override
    public boolean onDrag(View v, DragEvent event) {
        if (event.getAction() == DragEvent.ACTION_DROP) {
            TextView dragged = (TextView) event.getLocalState();
            TextView target = (TextView) v;
            target.setId(dragged.getId());
            target.setText(dragged.getText());
            dragged.setVisibility(View.INVISIBLE);
        }
        return true;
    }
}
