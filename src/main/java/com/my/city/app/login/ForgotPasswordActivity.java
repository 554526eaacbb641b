/*
 * Lets a user ask for a password reset by email. onCreate builds the views and the toolbar. Each
 * onStart loads city info from the local database in an AsyncTask, then shows the first city's app
 * icon in the logo with Glide. The reset button and the keyboard's search, done or Enter action
 * all call callResetPasswordAPI. It checks the email, posts it through ForgotPasswordAPIController
 * and reports the result, and on success a dialog closes the screen.
 */
package com.my.city.app.login;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.my.city.app.BaseActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.ForgotPasswordAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.List;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText userNameEdtField;

    private ForgotPasswordAPIController forgotPasswordAPIController;

    private ImageView cityLogo;

    /**
     * Null until the first background load; doInBackground checks it so later onStart calls skip
     * the database read.
     */
    private List<CityInfo> cityInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forgot_password);
        // Runs in onCreate, before onStart starts the load, so cityLogo is already assigned when
        // updateAppIcon uses it.
        initUI();
        initToolbar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        fetchCityInfo();
    }

    private void fetchCityInfo() {
        try {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... arg0) {
                    try {
                        if (cityInfo == null) {
                            // Written on the background thread and read in onPostExecute on the
                            // main thread. The dashboard read on the next line keeps no return
                            // value here.
                            cityInfo = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getCityInfo(ForgotPasswordActivity.this);
                            new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getDashboard_info(ForgotPasswordActivity.this);
                        }
                    } catch (Exception ex) {
                        Print.printMessage(ex);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    // onPostExecute runs on the main thread, so the view can be targeted here. It
                    // runs on every onStart, even when the data was loaded earlier.
                    updateAppIcon();
                }
            }.execute();
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    private void updateAppIcon() {
        try {
            // A null or empty cityInfo makes get(0) throw; the catch below logs it and the logo
            // stays unchanged. A blank or whitespace-only icon string skips loading.
            if (cityInfo.get(0).getAppIcon() != null && cityInfo.get(0).getAppIcon().trim().length() > 0) {
                // ic_blank shows both while loading and on failure. DiskCacheStrategy.ALL caches
                // both the fetched and the transformed image.
                Glide.with(this)
                        .load(cityInfo.get(0).getAppIcon())
                        .transition(DrawableTransitionOptions.withCrossFade(Utils.getDrawableCrossFadeFactory()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_blank)
                        .error(R.drawable.ic_blank)
                        .into(cityLogo);
            }
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    private void initToolbar() {
        try {
            TextView actionbar_tv_title = (TextView) findViewById(R.id.actionbar_tv_title);
            actionbar_tv_title.setText(AppPreference.getInstance(this).getCityName());
            // Fixed white title text, regardless of theme.
            actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
            RelativeLayout rv_toolbar = (RelativeLayout) findViewById(R.id.rv_toolbar);
            rv_toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private void initUI() {
        try {
            cityLogo = (ImageView) findViewById(R.id.cityLogo);
            userNameEdtField = (EditText) findViewById(R.id.et_username);

            View btn_reset_password = findViewById(R.id.btn_reset_password);
            btn_reset_password.setOnClickListener(this);

            View btn_cancel = findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(this);

            userNameEdtField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // && binds tighter than ||, so the key branch is (event non-null and
                    // ACTION_DOWN and ENTER). The null check matters because IME actions can
                    // arrive with no event. Matching only ACTION_DOWN keeps the key-up from
                    // sending a second request, and returning true consumes the action.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        callResetPasswordAPI();
                        return true;
                    }
                    return false;
                }
            });

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    @Override
    public void onClick(View v) {
        try {
            // The keyboard is hidden for every click, before the button is told apart.
            Functions.hideKeyboard(this);

            if (v.getId() == R.id.btn_cancel) {
                onBackPressed();
            } else if (v.getId() == R.id.btn_reset_password) {
                callResetPasswordAPI();
            }
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    private void callResetPasswordAPI() {
        try {
            Functions.hideKeyboard(this);
            String user_email = userNameEdtField.getText().toString().trim();

            // Blank input, or text that fails Patterns.EMAIL_ADDRESS such as "user@", shows a
            // toast and returns without a request.
            if (TextUtils.isEmpty(user_email) || !Patterns.EMAIL_ADDRESS.matcher(user_email).matches()) {
                Functions.showToast(this, getString(R.string.invalid_email_address));
                return;
            }

            // A new controller is made only when none exists or the last one has finished. While a
            // request is running, further taps do nothing, so duplicate requests are not sent.
            if (forgotPasswordAPIController == null || !forgotPasswordAPIController.isWebServiceRunning()) {
                forgotPasswordAPIController = ForgotPasswordAPIController.newInstance(this);
                forgotPasswordAPIController.postData(user_email);

                // Every outcome callback dismisses the progress indicator that pre showed.
                forgotPasswordAPIController.startWebService(new WebControllerCallback() {
                    @Override
                    public void pre() {
                        showProgress();
                    }

                    @Override
                    public void postSuccess(Object object) {
                        try {
                            dismissProgress();

                            // Pressing the dialog button runs onBackPressed, which closes this
                            // screen after a successful request.
                            showMessageDialog(getString(R.string.forgot_password_email_send_msg), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    onBackPressed();
                                }
                            });

                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void postFail(APIController APIController, String msg) {
                        dismissProgress();
                        // The server's message is shown as is. Network errors and token expiry
                        // show fixed strings instead.
                        Functions.showToast(getApplicationContext(), msg);
                    }

                    @Override
                    public void onNetworkError() {
                        dismissProgress();
                        Functions.showToast(getApplicationContext(), getString(R.string.no_internet));
                    }

                    @Override
                    public void onTokenExp() {
                        dismissProgress();
                        Functions.showToast(getApplicationContext(), getString(R.string.something_wrong_try_again_later));
                    }
                });
            }
        } catch (Exception ex) {
            Print.printMessage(ex);
        }
    }


}
