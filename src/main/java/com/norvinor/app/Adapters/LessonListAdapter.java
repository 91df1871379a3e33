/*
 * Shows a course's lessons as rows with name, id and lesson number, and tints the number with the
 * logged-in user's primary colour. Each getView inflates a new row and wraps the count view in a
 * CircleColorchange helper kept in a field. It then calls uiChanges, which applies the colour
 * through that field, so the helper has to be created first.
 */
package com.norvinor.app.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvinor.app.Entries.LessonEntries;
import com.norvinor.app.Handlers.DatabaseHelper;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.Utils.CircleColorchange;

import java.util.List;

public class LessonListAdapter extends ArrayAdapter<LessonEntries> {
    DatabaseHelper databaseHelper;
    LoginManager loginManager;
    /**
     * Replaced on every getView call, so it always refers to the row currently being built.
     */
    CircleColorchange circleColorchange;
    public LessonListAdapter(Context context, int resource, List<LessonEntries> lessons) {
        super(context, resource, lessons);
        databaseHelper = new DatabaseHelper(getContext());
        loginManager = new LoginManager(getContext());
    }

    public static class ViewHolder {
        TextView offering_id = null;
        TextView lesson_id = null;
        TextView lesson_name = null;
        TextView lesson_count = null;
        TextView no_lesson = null;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, ignoring convertView.
        convertView=LayoutInflater.from(getContext()).inflate(R.layout.row_lesson,parent,false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.lesson_name = convertView.findViewById(R.id.lesson_name);
        viewHolder.lesson_id = convertView.findViewById(R.id.lesson_id);
        viewHolder.lesson_count = convertView.findViewById(R.id.count_lesson);
        // Must come before uiChanges, which tints whatever view this field holds.
        circleColorchange = new CircleColorchange(viewHolder.lesson_count);
        convertView.setTag(viewHolder);
        uiChanges();
        LessonEntries item = getItem(position);
        viewHolder.lesson_name.setText(item.getLesson_name());
        viewHolder.lesson_id.setText(item.getlesson_id());
        viewHolder.lesson_count.setText(item.getlesson_no());
        return convertView;
    }

    /**
     * Color.parseColor throws IllegalArgumentException when the stored primary colour is not a
     * colour string it can read; "text" is the mode passed to the helper for this view.
     */
    private void uiChanges() {
        /* tint the lesson number with the primary colour */
        circleColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()),"text");
    }
}
