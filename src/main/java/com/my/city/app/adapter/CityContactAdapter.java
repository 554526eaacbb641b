/*
 * RecyclerView adapter on ViewAdapter for city contact entries; its holder inflates
 * vh_city_contacts and binds a name, an address and three action buttons. Each button shows only
 * when the record supports it: directions when both coordinates are non-zero, call and website
 * when those strings are not blank. The holder keeps the bound CityPhoneDetails in data, and one
 * onClick sends each tap by view id to openDirection, openDialer or openWebsite, which act on that
 * record. Button and text colours come from Constants.topBar_Color and Constants.font_color.
 */
package com.my.city.app.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.CityPhoneDetails;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.rviewholder.BaseViewHolder;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

public class CityContactAdapter extends ViewAdapter<CityPhoneDetails> {

    public CityContactAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public String getTag() {
        return "CityContactAdapter";
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creating the holder is left to its static factory, which also gives it the activity, the
        // fragment and this adapter.
        return CityContactViewHolder.getInstance(parent, viewType, getActivity(), getFragment(), this);
    }


    public static class CityContactViewHolder extends BaseViewHolder<CityPhoneDetails> implements View.OnClickListener {
        private TextView text1, text2;
        private View directionLayout;
        private View callLayout;
        private View websiteLayout;
        private TextView directionText;
        private TextView callText;
        private TextView websiteText;
        /**
         * Record from the latest bind, which the click handlers read when a button is tapped.
         */
        private CityPhoneDetails data;
        private final ImageView callImage;
        private final ImageView webImage;

        public CityContactViewHolder(View view) {
            super(view);

            text1 = (TextView) view.findViewById(R.id.text1);
            text2 = (TextView) view.findViewById(R.id.text2);
            directionLayout = view.findViewById(R.id.directionLayout);
            callLayout = view.findViewById(R.id.callLayout);
            websiteLayout = view.findViewById(R.id.websiteLayout);
            directionText = (TextView) view.findViewById(R.id.directionText);
            callText = (TextView) view.findViewById(R.id.callText);
            websiteText = (TextView) view.findViewById(R.id.websiteText);
            callImage = (ImageView) view.findViewById(R.id.callImg);
            webImage = (ImageView) view.findViewById(R.id.webImage);

        }

        /**
         * The layout is inflated with the parent for RecyclerView layout params but not attached,
         * since RecyclerView attaches it itself.
         */
        public static CityContactViewHolder getInstance(ViewGroup parent, int viewType, FragmentActivity activity, Fragment fragment, RecyclerView.Adapter<BaseViewHolder> viewAdapter) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vh_city_contacts, parent, false);
            CityContactViewHolder viewHolder = new CityContactViewHolder(view);
            viewHolder.setActivity(activity);
            viewHolder.setFragment(fragment);
            viewHolder.setViewAdapter(viewAdapter);
            viewHolder.setViewType(viewType);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, final int position, final CityPhoneDetails data) {
            try {
                this.data = data;
                text1.setText(data.getName());
                text2.setText(data.getAddress());
                // Both coordinates must be non-zero, so a place exactly on latitude 0 or longitude
                // 0 gets no directions button.
                if (data.getLatitude() != 0 && data.getLongitude() != 0) {
                    directionLayout.setVisibility(View.VISIBLE);
                } else {
                    directionLayout.setVisibility(View.GONE);
                }
                // A number made only of whitespace counts as missing because it is trimmed before
                // the length check.
                if (data.getPhoneNumber() != null && data.getPhoneNumber().trim().length() > 0) {
                    callLayout.setVisibility(View.VISIBLE);
                } else {
                    callLayout.setVisibility(View.GONE);
                }
                if (data.getWebsite() != null && data.getWebsite().trim().length() > 0) {
                    websiteLayout.setVisibility(View.VISIBLE);
                } else {
                    websiteLayout.setVisibility(View.GONE);
                }
                // The holder is the listener for all three buttons; onClick tells them apart by
                // view id.
                directionLayout.setOnClickListener(this);
                callLayout.setOnClickListener(this);
                websiteLayout.setOnClickListener(this);


                final Drawable directionDrawable = getContext().getResources().getDrawable(R.drawable.rounded_city_btn_direction);
                // SRC_ATOP tints the drawable's opaque area with the top-bar colour and keeps its
                // shape.
                directionDrawable.setColorFilter(new PorterDuffColorFilter(Constants.topBar_Color, PorterDuff.Mode.SRC_ATOP));

                directionText.setTextColor(Constants.font_color);
                directionLayout.setBackground(directionDrawable);

                callText.setTextColor(Constants.topBar_Color);
                websiteText.setTextColor(Constants.topBar_Color);

                // Each layout gets the drawable from its own call to
                // Constants.getMaterialIconDrawable.
                callLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));
                websiteLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));

                callImage.setColorFilter(Constants.topBar_Color);
                webImage.setColorFilter(Constants.topBar_Color);

            } catch (Exception e) {
                Print.log(e);
            }

        }

        @Override
        public void onClick(View view) {
            try {
                // Clicks on views other than the three action layouts fall through and do nothing.
                if (view.getId() == R.id.websiteLayout) {
                    openWebsite();
                    return;
                }
                if (view.getId() == R.id.callLayout) {
                    openDialer();
                    return;
                }
                if (view.getId() == R.id.directionLayout) {
                    openDirection();
                    return;
                }
            } catch (Exception e) {
                Print.printMessage(e);
            }
        }

        private void openDirection() {
            try {
                // The geo URI query holds a coordinate pair with a label in brackets; for latitude
                // 40.5, longitude -3.2 and the name "City Hall" it becomes
                // geo:0,0?q=40.5,-3.2(City%20Hall), with Uri.encode escaping the name.
                Intent intent = new Intent(
                        android.content.Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + data.getLatitude() + "," + data.getLongitude() + "(" + Uri.encode(data.getName()) + ")"));
                getContext().startActivity(intent);
            } catch (Exception e) {
                Print.printMessage(e);
            }
        }

        private void openDialer() {
            try {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + data.getPhoneNumber()));
                getContext().startActivity(intent);
            } catch (Exception e) {
                Print.printMessage(e);
            }
        }

        private void openWebsite() {
            try {
                // The stored website is trimmed before use, which matches the trimmed check that
                // made this button visible.
                Functions.openWebURL(getContext(), data.getWebsite().trim(), true);
            } catch (Exception e) {
                Print.printMessage(e);
            }
        }
    }
}
