/*
 * Lets the user pick which service request to start for one utility account. When the view is
 * created, the account is read from the arguments, the shared action bar is restyled, and both
 * request cards get this fragment as their click listener. The disconnect card is shown only when
 * the site settings enable the disconnect service. A click checks the account first, then starts
 * the matching request activity with the account as the "account" extra.
 */
package com.my.city.app.utilitybilling.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.utilitybilling.UBDisconnectRequestActivity;
import com.my.city.app.utilitybilling.UBServiceLevelRequestActivity;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;

/**
 * The service requests of a utility account (argument "account"): a service request, and a
 * disconnection where the city offers it. Each opens its screen with the account.
 */
public class UBServiceRequestSelectionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Stays null when the arguments carry no account; onClick then refuses both requests.
     */
    private Account currentAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ub_service_request_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Read again on each view creation, so coming back from the back stack reloads it from
            // the same arguments.
            currentAccount = (Account) getArguments().getSerializable("account");
        }
        // Action bar styling failures are only logged so the cards below are still wired.
        try {
            MainActivity.actionbar_tv_title.setText(getString(R.string.ub_service_requests));
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_back.setOnClickListener(v -> getActivity().onBackPressed());
        } catch (Exception e) {
            Print.printMessage(e);
        }
        view.findViewById(R.id.cv_serviceRequest).setOnClickListener(this);
        View disconnect = view.findViewById(R.id.cv_disconnectRequest);
        IncodeSiteSetting setting = UILApplication.application.getIncodeUtilitySiteSetting();
        // With no site settings loaded the card is hidden, just as when disconnection is switched
        // off.
        disconnect.setVisibility(setting != null && setting.isEnableDisconnectService() ? View.VISIBLE : View.GONE);
        disconnect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An account with an empty identifier counts as missing; this check runs before the screen
        // is chosen, so both cards give the same toast.
        if (currentAccount == null || currentAccount.getAccountIdentifier().isEmpty()) {
            showToast(getString(R.string.request_existing_ac));
            return;
        }
        // Any click other than the disconnect card, that is the service request card, opens the
        // service level request screen.
        Class<?> screen = v.getId() == R.id.cv_disconnectRequest ? UBDisconnectRequestActivity.class : UBServiceLevelRequestActivity.class;
        Intent intent = new Intent(getActivity(), screen);
        intent.putExtra("account", currentAccount);
        startActivity(intent);
    }
}
