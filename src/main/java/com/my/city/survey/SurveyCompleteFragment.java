/*
 * Shows the page that follows a survey form that passed its check. It restyles the shared top bar
 * and tints the done button with the top-bar colour. Both the done button and the toolbar's back
 * button lead to the activity's back handling.
 */
package com.my.city.survey;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.databinding.FragmentSurveyCompleteBinding;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

public class SurveyCompleteFragment extends BaseFragment {

    private FragmentSurveyCompleteBinding viewDataBinding;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewDataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_survey_complete, container, false);
        return viewDataBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
    }

    private void updateToolbar() {
        try {
            // The top bar is held in static MainActivity fields, so this page resets its colour,
            // title and back button each time its view is created.
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_tv_title.setText(Constants.parent_name);
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MainActivity.instance.onBackPressed();
                }
            });
            Utils.setCityNumber(MainActivity.btn_city_no, false);
        } catch (Exception ex) {
            Print.e(ex);
        }
    }

    private void initUI() {
        try {
            // The toolbar and the tint run first. If the button background is not a
            // GradientDrawable, the cast throws, the catch logs it, and the done button is left
            // without a click listener.
            updateToolbar();
            ((GradientDrawable) viewDataBinding.doneBtn.getBackground()).setColor(Constants.topBar_Color);
            viewDataBinding.doneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Done goes through the activity's back handling, the same as the toolbar's
                    // back button.
                    getActivity().onBackPressed();
                }
            });
        } catch (Exception ex) {
            Print.log(ex);

        }
    }


}
