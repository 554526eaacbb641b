/*
 * Menu screen offering two options for the account passed in the "account" intent extra: a
 * disconnect request and a service-level request. Tapping either option forwards the same account,
 * under the same extra key, to the matching activity. It forwards only when the account is present
 * and has a non-empty identifier; otherwise it shows a toast and stays on this screen.
 */
package com.my.city.app.utilitybilling;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.material.appbar.AppBarLayout;
import com.my.city.app.BaseActivity;
import com.my.city.app.R;
import com.my.city.app.beans.Account;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;

@Deprecated
public class UBServiceRequestSelectionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "account" extra and may be null, which checkAccountExists reports to the user.
     */
    private Account currentAccount;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_ub_service_request_selection);
        {
            // Getting intent objects
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null) {
                currentAccount = (Account) intent.getExtras().getSerializable("account");
            }
        }
        initToolbar();
        initUI();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both branches build an identical bundle under the key "account", which is the key the
        // target activities read in onCreate.
        if (id == R.id.cv_disconnectRequest) {
            if(checkAccountExists()) {
                Intent nextIntent = new Intent(this, UBDisconnectRequestActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("account", currentAccount);
                nextIntent.putExtras(bundle);
                startActivity(nextIntent);
            }
        } else if (id == R.id.cv_serviceRequest) {
            if(checkAccountExists()){
                Intent nextIntent = new Intent(this, UBServiceLevelRequestActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("account", currentAccount);
                nextIntent.putExtras(bundle);
                startActivity(nextIntent);
            }
        }
    }

    /**
     * Exceptions are swallowed, so a missing toolbar view leaves the bar partly styled and does
     * not stop the screen.
     */
    private void initToolbar() {
        try {
            {
                CustomTextView title = (CustomTextView) findViewById(R.id.actionbar_tv_title);
                title.setTextColor(Constants.font_color);
                title.setText(getString(R.string.ub_service_requests));
            }
            RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.topbar_rl_bg);
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
            appBarLayout.setBackgroundColor(Constants.topBar_Color);
            linearLayout.setBackgroundColor(Constants.topBar_Color);
            // Full-screen navigation hides both the top bar and the app bar.
            if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
                linearLayout.setVisibility(View.GONE);
                appBarLayout.setVisibility(View.GONE);
            }
            findViewById(R.id.actionbar_left_phone).setVisibility(View.INVISIBLE);
            ((FrameLayout) findViewById(R.id.linear)).setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }
    }

    private void initUI() {
        View serviceRequestOption = findViewById(R.id.cv_serviceRequest);
        View disconnectRequestOption = findViewById(R.id.cv_disconnectRequest);
        serviceRequestOption.setOnClickListener(this);
        disconnectRequestOption.setOnClickListener(this);
    }
    /**
     * Returns false, after a long toast, when the account is null or its identifier is empty
     * ignoring case; a true result is the precondition for every navigation from this screen.
     */
    private boolean checkAccountExists(){
        if(currentAccount == null || currentAccount.getAccountIdentifier().equalsIgnoreCase("")){
            Toast.makeText(this,getString(R.string.request_existing_ac),Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
