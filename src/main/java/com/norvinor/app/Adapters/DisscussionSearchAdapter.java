/*
 * Shows search results where each item is a string map, filling three text fields of a row from
 * the keys "topic_id", "type" and "desc". The superclass keeps the list, and getView only reads
 * from it.
 */
package com.norvinor.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvinor.app.R;

import java.util.HashMap;
import java.util.List;

public class DisscussionSearchAdapter extends ArrayAdapter<HashMap<String, String>> {
    Context context;

    public DisscussionSearchAdapter(Context context, int resource, List<HashMap<String, String>> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    public static class ViewHolder {
        TextView search_topic_id = null;
        TextView forum_type = null;
        TextView forum_desc = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; the holder is stored as the tag but not read back
        // here.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_forum_search, parent, false);
        final DisscussionSearchAdapter.ViewHolder holder = new DisscussionSearchAdapter.ViewHolder();
        holder.search_topic_id = convertView.findViewById(R.id.search_topic_id);
        holder.forum_type = convertView.findViewById(R.id.forum_type);
        holder.forum_desc = convertView.findViewById(R.id.forum_desc);
        convertView.setTag(holder);

        // getItem already returns the map type, so this cast changes nothing; a missing key gives
        // null to setText.
        final HashMap<String, String> list = (HashMap<String, String>) getItem(position);

        holder.search_topic_id.setText(list.get("topic_id"));
        holder.forum_type.setText(list.get("type"));
        holder.forum_desc.setText(list.get("desc"));

        return convertView;
    }
}
