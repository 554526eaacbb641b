/*
 * Shows one person from the city database. onViewCreated sets the shared action bar's title and
 * back button, looks the person up by the content_id argument, and fills in the name, gender, age
 * and HTML description. It then loads the picture from the person's image address, or shows a
 * placeholder when there is none.
 */
package com.my.city.app.common.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.PeopleObject;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * One person of a people menu (argument content_id): picture, name, gender, age and description.
 */
public class FrPeopleObjDetail extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_people_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // The parent_name argument wins; Constants.parent_name is used only when the arguments
            // lack that key.
            MainActivity.actionbar_tv_title.setText(getArguments().getString("parent_name", Constants.parent_name));
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_back.setOnClickListener(v -> getActivity().onBackPressed());
            // Looks up people_object by people_id with the argument as a bound parameter; a
            // missing content_id becomes "" and matches no row.
            PeopleObject person = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase())
                    .getPeopleObjById(getArguments().getString("content_id", ""));
            // With no matching row the screen keeps the layout's empty views, while the action bar
            // is already set.
            if (person == null) {
                return;
            }
            ((TextView) view.findViewById(R.id.tv_personName)).setText(person.getName());
            ((TextView) view.findViewById(R.id.tv_personGender)).setText(person.getGender());
            ((TextView) view.findViewById(R.id.tv_personAge)).setText(person.getAge());
            ((TextView) view.findViewById(R.id.tv_personDescription)).setText(Html.fromHtml(person.getDescription()));
            ImageView picture = view.findViewById(R.id.iv_person);
            // An empty image address means the person has no picture, so the bundled no_image
            // drawable is shown instead of a download.
            if (person.getImage().isEmpty()) {
                picture.setImageResource(R.drawable.no_image);
            } else {
                // The shared loader must be initialized before displayImage; a default
                // configuration built from the activity is passed here.
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
                ImageLoader.getInstance().displayImage(person.getImage(), picture, Functions.getDisplayOptions(getActivity(), 0, false));
            }
        } catch (Exception e) {
            // Any failure, such as missing arguments, is only logged, so the screen may stay
            // partly filled.
            Print.printMessage(e);
        }
    }
}
