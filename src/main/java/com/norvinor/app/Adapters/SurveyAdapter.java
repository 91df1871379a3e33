/*
 * Shows a list of surveys, each a map of string fields, as rows built from the row_surveys layout
 * with a title, a description and start and end dates, and tints each row's image with the color
 * string LoginManager returns. getView builds the row, points the shared circleColorchange field
 * at that row's image and only then calls uiChanges, which reads that field, so those two steps
 * must stay in this order.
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

import com.norvinor.app.LoginManager;
import com.norvinor.app.R;
import com.norvinor.app.Utils.CircleColorchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This is survey adapter class
 */

public class SurveyAdapter extends ArrayAdapter<HashMap<String, String>> {
    Context context;
    List<HashMap<String, String>> item;
    LoginManager loginManager;
    com.norvinor.app.Utils.CircleColorchange circleColorchange;

    public SurveyAdapter(Context context, int resourceId, ArrayList<HashMap<String, String>> item) {
        super(context, resourceId, item);
        List<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
        this.context = context;
        // The same list is handed to super, so getCount and getView index the same rows.
        this.item = item;
        loginManager = new LoginManager(getContext());
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(getContext());
        // A new row is inflated on every call; parent supplies the layout params, and attachToRoot
        // false leaves attaching the row to the list.
        convertView = inflater.inflate(R.layout.row_surveys, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
        viewHolder.survey_imageview = (ImageView) convertView.findViewById(R.id.survey_imageview);
        viewHolder.txt_desc = (TextView) convertView.findViewById(R.id.txt_desc);
        viewHolder.start_date = (TextView) convertView.findViewById(R.id.survey_start_date);
        viewHolder.end_date = (TextView) convertView.findViewById(R.id.survey_end_date);


        circleColorchange=new CircleColorchange(viewHolder.survey_imageview);

        convertView.setTag(viewHolder);

        uiChanges();

        // Keys must match the ones the caller put in each map; a missing key makes get return
        // null.
        viewHolder.txt_title.setText(item.get(position).get("survey_title"));


        viewHolder.txt_desc.setText(item.get(position).get("survey_description"));
        viewHolder.start_date.setText(item.get(position).get("start_date"));
        viewHolder.end_date.setText(item.get(position).get("end_date"));

        return convertView;
    }

    private void uiChanges() {
        // parseColor accepts forms such as "#FF0000" or a name like "red", and throws
        // IllegalArgumentException on text it cannot parse.
        circleColorchange.colorChange(Color.parseColor(loginManager.getPrimaryColor()),"image");

    }

    public static class ViewHolder {

        TextView txt_title = null;
        TextView txt_desc = null;
        ImageView survey_imageview=null;
        TextView start_date = null;
        TextView end_date = null;

    }
}
