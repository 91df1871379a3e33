/*
 * Lists reference materials with id, title, description, file name and an optional group heading.
 * Each getView inflates a new row and wraps its icon in a CircleColorchange helper. uiChanges then
 * tints the icon with the logged-in user's primary colour. The group heading appears only when the
 * entry has a non-empty group name.
 */
package com.norvinor.app.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.app.Entries.ReferenceMaterialEntries;
import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.Utils.CircleColorchange;

import java.util.List;

public class ReferenceMaterialAdapter extends ArrayAdapter<ReferenceMaterialEntries> {
    Context mContext;
    LoginManager loginManager;
    /**
     * Replaced on every getView call, so it always refers to the icon of the row being built.
     */
    CircleColorchange circleColorchange;
    public ReferenceMaterialAdapter(Context context, int resource, List<ReferenceMaterialEntries> element) {
        super(context, resource,element);
        this.mContext = context;
        loginManager = new LoginManager(getContext());
    }

    public static class ViewHolder {
        TextView reference_title = null;
        TextView reference_desc = null;
        TextView reference_filename = null;
        TextView reference_material_id = null;
        ImageView refernce_imageview;
        TextView group_name = null;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, ignoring convertView, so visibility changes from
        // earlier rows do not carry over.
        convertView=LayoutInflater.from(getContext()).inflate(R.layout.row_reference_material,parent,false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.reference_material_id = convertView.findViewById(R.id.reference_material_id);
        viewHolder.refernce_imageview = convertView.findViewById(R.id.refernce_imageview);
        viewHolder.reference_title = convertView.findViewById(R.id.reference_title);
        viewHolder.reference_desc = convertView.findViewById(R.id.reference_desc);
        viewHolder.reference_filename = convertView.findViewById(R.id.reference_filename);
        viewHolder.group_name = convertView.findViewById(R.id.group_name);
        // Must come before uiChanges, which tints the view this field holds.
        circleColorchange = new CircleColorchange(viewHolder.refernce_imageview);
        convertView.setTag(viewHolder);
        uiChanges();
        final ReferenceMaterialEntries list = getItem(position);
        viewHolder.reference_material_id.setText(list.getReference_material_id());
        viewHolder.reference_title.setText(list.getTitle());
        viewHolder.reference_desc.setText(list.getDesc());
        viewHolder.reference_filename.setText(list.getFile_name());
        // The group name must be non-null; an empty one uses GONE so the heading takes no space in
        // the row.
        if(!list.getGroup_name().equals("")){
            viewHolder.group_name.setVisibility(View.VISIBLE);
            viewHolder.group_name.setText(list.getGroup_name());
        }else {
            viewHolder.group_name.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a stored primary colour it cannot read;
     * "image" is the helper mode used for the icon.
     */
    private void uiChanges() {
        /* tint the material icon with the primary colour */
        circleColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()),"image");
    }
}
