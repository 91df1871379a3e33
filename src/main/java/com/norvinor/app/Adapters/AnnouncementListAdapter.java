/*
 * Fills announcement rows from NoticeBoardEntries with the title, the description, an optional
 * date and an optional group name. The date text and the icon are tinted from the user's stored
 * primary colors. Unread entries, meaning those whose view timestamp is empty or the text "null",
 * get their title and description in colorPrimary. Each getView call inflates a fresh row, wraps
 * that row's icon in a new CircleColorchange and then runs uiChanges, which relies on the helper
 * having just been set.
 */
package com.norvinor.app.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvinor.app.Entries.NoticeBoardEntries;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.Utils.CircleColorchange;

import java.util.List;

public class AnnouncementListAdapter extends ArrayAdapter<NoticeBoardEntries> {
    LoginManager loginManager;
    /**
     * Reassigned on every getView to wrap the icon of the row being built; uiChanges reads it, so
     * it must be assigned first.
     */
    CircleColorchange circleColorchange;

    public AnnouncementListAdapter(Context context, int resouce, List<NoticeBoardEntries> objects) {
        super(context, resouce, objects);
        this.loginManager = new LoginManager(context);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row is inflated each time and convertView is discarded, so recolored or hidden
        // views never carry over, and the group label keeps its layout default when the name is
        // empty.
        convertView = inflater.inflate(R.layout.row_announcement, parent, false);
        final AnnouncementListAdapter.ViewHolder holder = new AnnouncementListAdapter.ViewHolder();
        holder.txt_primary = (TextView) convertView.findViewById(R.id.txt_primary);
        holder.announcement_imageview = (ImageView) convertView.findViewById(R.id.announcement_imageview);
        holder.txt_secondary = (TextView) convertView.findViewById(R.id.txt_secondary);
        holder.group_name = (TextView) convertView.findViewById(R.id.group_name);
        holder.start_date = (TextView) convertView.findViewById(R.id.start_date);
        holder.date_layout = (LinearLayout) convertView.findViewById(R.id.date_layout);
        circleColorchange = new CircleColorchange(holder.announcement_imageview);
        convertView.setTag(holder);


        uiChanges(holder);
        NoticeBoardEntries entries = getItem(position);

        // Notice date
        if (!entries.getNotice_date().equals("")) {
            holder.date_layout.setVisibility(View.VISIBLE);
            holder.start_date.setText(entries.getNotice_date());
        } else {
            holder.date_layout.setVisibility(View.GONE);
        }

        // Unread notices are highlighted in the primary color
        if (entries.getView_ts().equals("") || entries.getView_ts().equals("null")) {
            // Context.getColor exists only from API 23, so on older devices unread entries keep
            // the layout's text colors.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.txt_primary.setTextColor(holder.txt_primary.getContext().getColor(R.color.colorPrimary));
                holder.txt_secondary.setTextColor(holder.txt_secondary.getContext().getColor(R.color.colorPrimary));
            }
        }

        holder.txt_primary.setText(entries.getNotice_title());
        holder.txt_secondary.setText(entries.getNotice_desc());
        if (!entries.getGroup_name().equals("")) {
            holder.group_name.setVisibility(View.VISIBLE);
            holder.group_name.setText(entries.getGroup_name());
        }
        return convertView;
    }

    private void uiChanges(final AnnouncementListAdapter.ViewHolder holder) {
        // Both colors are parsed from stored strings with Color.parseColor, which throws
        // IllegalArgumentException on a malformed value.
        holder.start_date.setTextColor(Color.parseColor(loginManager.getPrimaryColorOpacity1()));
        circleColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()), "image");
    }

    public static class ViewHolder {
        TextView txt_primary = null;
        TextView txt_secondary = null;
        TextView start_date = null;
        TextView group_name = null;
        TextView timestamp = null;

        ImageView announcement_imageview;

        LinearLayout date_layout = null;
    }
}
