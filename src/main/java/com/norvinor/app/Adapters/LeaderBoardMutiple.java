/*
 * Backs a list of leaderboard users from two parallel lists, holding names and profile image file
 * names at the same index. Each getView inflates a new row and sets the name. It then shows either
 * the bundled user icon or a Picasso load of the server image, fitted to the view and cut to a
 * circle. The count comes from the name list, so the image list must be at least as long.
 */
package com.norvinor.app.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.app.R;
import com.norvinor.app.Utils.CircleTransform;
import com.norvinor.app.Utils.ConnectionDetector;
import com.norvinor.app.Utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LeaderBoardMutiple extends BaseAdapter {
    private Context context;
    ConnectionDetector cd;
    /**
     * Names; these are also what getItem returns.
     */
    ArrayList<String> arrayList;
    /**
     * Image file names, matched to the names by index.
     */
    ArrayList<String> arrayList1;
    public LeaderBoardMutiple(Context context, int resource, ArrayList<String> arrayList,
                              ArrayList<String> arrayList1) {
        this.context = context;
        this.arrayList = arrayList;
        this.arrayList1 = arrayList1;
        cd =  new ConnectionDetector(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        ImageView user_image = null;
        TextView user_name = null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, without reusing convertView, so no earlier row's
        // text or image carries over.
        convertView=LayoutInflater.from(context).inflate(R.layout.leader_board_multiple_user,parent,false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.user_image = convertView.findViewById(R.id.user_image);
        viewHolder.user_name = convertView.findViewById(R.id.user_name);
        convertView.setTag(viewHolder);
        viewHolder.user_name.setText(arrayList.get(position));
        // An empty file name means no picture; a name such as "a.png" loads USER_IMAGE_PATH
        // followed by "a.png".
        if(arrayList1.get(position).equals("")){
            viewHolder.user_image.setImageResource(R.drawable.user);
        }else {
            Picasso.get().load(Constants.USER_IMAGE_PATH+arrayList1.get(position)).fit().transform(new CircleTransform()).into(viewHolder.user_image);
        }
        return convertView;
    }

}
