/*
 * Shows a business read from the local database by the business_id argument, and talks to the
 * server through three API controllers that share one reply reader, the inner Callback.
 * onViewCreated fills in the name, address, phone and the non-empty opening hours, wires the
 * buttons, and starts loadOpinions; the check-in, opinion and rating controls then act on their
 * own. Opinions are redrawn from the list the server returns, both after loading and after
 * sending, so the shown list is whatever the last reply held. The map and feedback screens replace
 * this one in content_frame and go on the back stack.
 */
package com.my.city.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.my.city.app.RAI.FeedbackNoteFragment;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.BuzzCheckInAPIController;
import com.my.city.app.apicontroller.GetCommentOpinionAPIController;
import com.my.city.app.apicontroller.GetOpinionAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Business;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A business of the businesses menu (args business_id, business_parent_id, business_name): its
 * address, phone and hours, a check-in (the server counts them), a rating that opens the feedback
 * screen, its opinions with a box to add one, and the map.
 */
public class BusinessDetailFragment extends Fragment {
    private static final String TAG = "BusinessDetail";
    /**
     * Empty until onCreate reads the argument; each of the three requests sends this id, and the
     * map screen gets it too.
     */
    private String businessId = "";
    private Business business;
    private TextView checkIns;
    private LinearLayout opinions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            businessId = getArguments().getString("business_id", "");
        }
        // The page that opened this one reopens the stored business when it is created again;
        // once shown, back returns to the list instead.
        Constants.content_id = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.business_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            business = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getBusinessById(businessId);
            // With no stored business the view stays as inflated and no button gets a listener,
            // which is why openMap and openFeedback can read business without a check.
            if (business == null) {
                return;
            }
            MainActivity.actionbar_tv_title.setText(business.getBusiness_name());
            ((TextView) view.findViewById(R.id.tv_busi_name)).setText(business.getBusiness_name());
            ((TextView) view.findViewById(R.id.tv_busi_address)).setText(business.getBusiness_address());
            ((TextView) view.findViewById(R.id.tv_busi_phone)).setText(business.getBusiness_phone());
            LinearLayout hours = view.findViewById(R.id.ll_busi_hours);
            // times and days below are index-aligned, Monday first; a day whose hours are null or
            // empty gets no row, so a business open only on weekdays shows five rows.
            String[] times = {business.getBusiness_hours_mon(), business.getBusiness_hours_tue(), business.getBusiness_hours_wed(),
                    business.getBusiness_hours_thu(), business.getBusiness_hours_fri(), business.getBusiness_hours_sat(),
                    business.getBusiness_hours_sun()};
            Constants.ShortWeekDays[] days = {Constants.ShortWeekDays.Mon, Constants.ShortWeekDays.Tue, Constants.ShortWeekDays.Wed,
                    Constants.ShortWeekDays.Thu, Constants.ShortWeekDays.Fri, Constants.ShortWeekDays.Sat, Constants.ShortWeekDays.Sun};
            for (int i = 0; i < days.length; i++) {
                if (times[i] != null && !times[i].isEmpty()) {
                    hours.addView(Functions.getHoursItem(getLayoutInflater(), days[i].getLabel(getActivity()), times[i]));
                }
            }
            // Kept in fields because the server callbacks fill them later, after this method has
            // returned.
            checkIns = view.findViewById(R.id.tv_busi_checkins);
            opinions = view.findViewById(R.id.ll_busi_opinions);
            view.findViewById(R.id.btn_busi_checkin).setOnClickListener(v -> checkIn());
            final EditText opinion = view.findViewById(R.id.et_busi_opinion);
            view.findViewById(R.id.btn_busi_opinion).setOnClickListener(v -> {
                // The box is cleared at once, before any reply arrives.
                sendOpinion(opinion.getText().toString());
                opinion.setText("");
            });
            view.findViewById(R.id.btn_busi_map).setOnClickListener(v -> openMap());
            ((RatingBar) view.findViewById(R.id.rb_busi_rating)).setOnRatingBarChangeListener((bar, rating, fromUser) -> openFeedback((int) rating));
            loadOpinions();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void addSession(APIController<?> controller) {
        // The session key goes only with a logged-in user, so check-ins and opinions from a guest
        // are sent without it.
        if (AppPreference.getInstance(getActivity()).isUserLogin()) {
            controller.addPart("sessionkey", AppPreference.getInstance(getActivity()).getSessionId());
        }
    }

    private void checkIn() {
        BuzzCheckInAPIController controller = BuzzCheckInAPIController.getController(getActivity());
        controller.addPart("business_id", businessId);
        addSession(controller);
        controller.postData().startWebService(new Callback() {
            @Override
            void onReply(JSONObject reply) throws Exception {
                JSONObject data = reply.getJSONObject("response_data");
                // The new count comes from response_data.check_in_count and is put into the
                // biz_check_ins string, replacing whatever the label showed.
                checkIns.setText(getString(R.string.biz_check_ins, data.getString("check_in_count")));
                Functions.showToast(getActivity(), reply.optString("response_message"));
            }
        });
    }

    /**
     * Sent without a session key, unlike the check-in and the opinion.
     */
    private void loadOpinions() {
        GetOpinionAPIController controller = GetOpinionAPIController.getController(getActivity());
        controller.addPart("business_id", businessId);
        controller.postData().startWebService(new Callback() {
            @Override
            void onReply(JSONObject reply) throws Exception {
                showOpinions(reply.getJSONArray("response_data"));
            }
        });
    }

    private void sendOpinion(String text) {
        GetCommentOpinionAPIController controller = GetCommentOpinionAPIController.getController(getActivity());
        controller.addPart("business_id", businessId);
        // Surrounding spaces are trimmed before sending.
        controller.addPart("opinion", text.trim());
        addSession(controller);
        controller.postData().startWebService(new Callback() {
            @Override
            void onReply(JSONObject reply) throws Exception {
                // The reply holds the whole opinion list, which replaces the shown one, so no
                // separate reload is needed.
                showOpinions(reply.getJSONArray("response_data"));
            }
        });
    }

    private void showOpinions(JSONArray list) throws Exception {
        // Old rows are dropped first so a reply replaces the list rather than adding to it; an
        // empty list leaves just the biz_no_opinions line, since the loop below then does not run.
        opinions.removeAllViews();
        if (list.length() == 0) {
            TextView none = new TextView(getActivity());
            none.setText(R.string.biz_no_opinions);
            opinions.addView(none);
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            TextView row = new TextView(getActivity());
            row.setPadding(0, 8, 0, 8);
            // Each row shows the opinion, then on a second line the name and date two spaces
            // apart; optString gives an empty string for a missing key.
            row.setText(o.optString("opinion") + "\n" + o.optString("name") + "  " + o.optString("date"));
            opinions.addView(row);
        }
    }

    private void openMap() {
        Bundle args = new Bundle();
        args.putString("business_id", businessId);
        args.putString("business_parent_id", business.getBusiness_parent_id());
        args.putString("business_name", business.getBusiness_name());
        // "map" only shows the business; BusinessMapFragment opens directions only for
        // "direction".
        args.putString("from", "map");
        Fragment map = new BusinessMapFragment();
        map.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, map).addToBackStack(null).commit();
    }

    /** The feedback on the business, starting from the chosen rating. */
    private void openFeedback(int rating) {
        Bundle args = new Bundle();
        args.putString(FeedbackNoteFragment.FROM, FeedbackNoteFragment.FROM_BUZZ);
        args.putSerializable("data", business);
        // The rating travels under the key position.
        args.putInt("position", rating);
        Fragment feedback = new FeedbackNoteFragment();
        feedback.setArguments(args);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, feedback).addToBackStack(null).commit();
    }

    /**
     * Reads a raw reply: response_code 1 goes to onReply, anything else is shown as its message.
     */
    private abstract class Callback implements WebControllerCallback<String> {
        /**
         * Each request supplies only this step; it runs only for response_code 1, and anything it
         * throws is logged under TAG instead of reaching the caller.
         */
        abstract void onReply(JSONObject reply) throws Exception;

        @Override
        public void pre() {
        }

        @Override
        public void postSuccess(String data) {
            try {
                JSONObject reply = new JSONObject(data);
                // optInt yields 0 when the code is missing or not a number, so such a reply goes
                // to the toast branch.
                if (reply.optInt("response_code") == 1) {
                    onReply(reply);
                } else {
                    Functions.showToast(getActivity(), reply.optString("response_message"));
                }
            } catch (Exception e) {
                Print.printMessage(TAG, "reply", e);
            }
        }

        @Override
        public void postFail(APIController controller, String message) {
            // A failed request shows the controller's message; network errors and token expiry
            // below do nothing here.
            Functions.showToast(getActivity(), message);
        }

        @Override
        public void onNetworkError() {
        }

        @Override
        public void onTokenExp() {
        }
    }
}
