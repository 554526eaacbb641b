/*
 * Confirms a received service request with a Done button, coloured with the city's top bar and
 * font colours, that finishes the hosting activity and so closes the request screen along with it.
 */
package com.my.city.app.utilitybilling.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.my.city.app.BaseFragment;
import com.my.city.app.R;
import com.my.city.app.utils.Constants;

/**
 * Tells the user the service request was received; Done closes the request screen.
 */
public class UBServiceRequestConfirmationFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ub_service_request_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button done = view.findViewById(R.id.btn_done);
        done.setBackgroundColor(Constants.topBar_Color);
        done.setTextColor(Constants.font_color);
        done.setOnClickListener(v -> {
            // The null check skips finishing when the fragment is no longer attached to an
            // activity at click time.
            if (getActivity() != null) {
                getActivity().finish();
            }
        });
    }
}
