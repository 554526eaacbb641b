/*
 * Feeds a grid of people, each cell showing a photo, the name and a gender/age line. getView
 * inflates cells with a fixed photo size and black text. It keeps a ViewHolder under the
 * R.string.holderTag key so recycled cells skip the view lookups. Photos load through Glide from
 * the person's image URL. Constants.urlPlaceholder serves as the placeholder when it is set, and
 * the launcher icon otherwise.
 */
package com.my.city.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.my.city.app.R;
import com.my.city.app.beans.PeopleObject;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PeopleObjAdapter extends BaseAdapter {

    private Context mContext;
    private List<PeopleObject> peopleObjects = new ArrayList<PeopleObject>();

    public PeopleObjAdapter(Context context, List<PeopleObject> list) {
        mContext = context;
        peopleObjects = list;
    }

    @Override
    public int getCount() {

        return peopleObjects.size();
    }

    @Override
    public PeopleObject getItem(int position) {
        return peopleObjects.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are simply the row positions.
        return position;
    }

    private class ViewHolder {
        public ImageView ivPeople;
        public CustomTextView tvPeopleName;
        public CustomTextView tvPeopleAge;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();

        if (convertView == null) { // if it's not recycled, initialize some
            // attributes
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lyt_people_grid_item, null);

            holder = new ViewHolder();
            holder.ivPeople = (ImageView) convertView.findViewById(R.id.iv_people);
            holder.tvPeopleName = (CustomTextView) convertView.findViewById(R.id.tv_peopleName);
            holder.tvPeopleAge = (CustomTextView) convertView.findViewById(R.id.tv_peopleAge);

            // The photo area is 90 by 110 dp; at density 2 that is 180 by 220 px.
            LinearLayout.LayoutParams peopleLp = new LinearLayout.LayoutParams((int)(90 * Global.density),(int)(110 * Global.density));
            holder.ivPeople.setLayoutParams(peopleLp);
            holder.tvPeopleName.setTextColor(Color.BLACK);
            holder.tvPeopleAge.setTextColor(Color.BLACK);
            holder.tvPeopleName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            holder.tvPeopleAge.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);

            // The keyed tag keeps the holder apart from any plain tag on the view. The recycled
            // branch must read it back with the same key.
            convertView.setTag(R.string.holderTag, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.holderTag);
        }

        // get the item for the selected position
        PeopleObject person = getItem(position);
        holder.tvPeopleName.setText(person.getName().toString());
        String pname = person.getGender();
        // Gender is followed by " / " only when it is non-empty. "Male" with age 30 gives "Male /
        // 30", while an empty gender gives just "30".
        pname = person.getGender().length() > 0 ? person.getGender() + " / " : "";
        pname += "" + person.getAge();
        holder.tvPeopleAge.setText(pname);

        String imgUrl = person.getImage();
        if (imgUrl != null && !imgUrl.equalsIgnoreCase(""))

        {
            // A set placeholder bitmap takes precedence over the cross-fade path. That path also
            // caches every form of the image on disk and shows the launcher icon while loading.
            if (Constants.urlPlaceholder != null)
                Glide.with(mContext).load(imgUrl).placeholder(new BitmapDrawable(mContext.getResources(), Constants.urlPlaceholder)).into(holder.ivPeople);
            else {
                Glide.with(mContext).load(imgUrl).transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory())).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_launcher).into(holder.ivPeople);
            }
        } else {
            // Clearing drops any Glide request still bound to a recycled image view, so an earlier
            // person's photo cannot arrive after the placeholder is set.
            Glide.with(mContext).clear(holder.ivPeople);
            if (Constants.urlPlaceholder != null) {
                holder.ivPeople.setImageDrawable(new BitmapDrawable(mContext.getResources(), Constants.urlPlaceholder));
            } else
                holder.ivPeople.setImageResource(R.drawable.ic_launcher);
        }
        return convertView;
    }
}
