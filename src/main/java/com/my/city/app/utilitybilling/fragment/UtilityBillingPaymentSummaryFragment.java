/*
 * Shows a utility-billing payment before it is sent, submits it, and switches one screen among
 * three panels: summary, loading and success. Arguments supply the payment, account list and
 * payment methods; onViewCreated binds views, sets the shared action bar held in static
 * MainActivity fields, then fills the summary. Submit calls the payment process API, whose
 * callbacks set layoutPageNumber and panel visibility through showLoadingLayout,
 * showPaymentSummaryPage or showSuccessUI. Done pops back to the payment entry and may open
 * auto-pay enrollment.
 */
package com.my.city.app.utilitybilling.fragment;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.analytics.Analytics;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.IncodePaymentProcessAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.utilitybilling.model.UBPayment;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class UtilityBillingPaymentSummaryFragment extends BaseFragment implements View.OnClickListener {
    private ArrayList<Account> accountList;
    private ArrayList<UBPaymentMethod> paymentMethods;
    private View loadingLayout;
    private View successLayout;
    private View autoPayLayout;
    private TextView cardDetailInfo;
    private TextView cardDetailExp;
    private TextView summaryFeesLabel;
    private TextView subtotal;
    private TextView fees;
    private TextView total;
    private TextView confirmationNumberLabel;
    private ProgressBar loadingBar;
    private SimpleDateFormat dateFormat;
    /**
     * Read from the "payment" argument without a key check; updateUI dereferences it, so a missing
     * payment throws inside updateUI's try and the remaining summary and panel steps are skipped.
     */
    private UBPayment payment;
    private CheckBox enrollAutoPayChkBox;
    /**
     * Panel state: 1 is summary, 2 is loading, 3 is success. updateUI reads it, so when the view
     * is rebuilt on the same instance the panel last shown is restored.
     */
    private int layoutPageNumber = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives two-digit month and day with a four-digit year for the fee summary label.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        initData();
    }

    /**
     * Each list is optional; a missing "account" key leaves accountList null, which hides the
     * auto-pay offer and makes openEnrollAutoPayScreen do nothing.
     */
    private void initData() {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            payment = (UBPayment) bundle.getSerializable("payment");
            if (bundle.containsKey("account"))
                accountList = (ArrayList<Account>) bundle.getSerializable("account");
            if(bundle.containsKey("paymentMethods"))
                paymentMethods = (ArrayList<UBPaymentMethod>) bundle.getSerializable("paymentMethods");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ub_payment_summary, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initUI(view);
        updateHeader();
        updateUI();
    }

    /**
     * Fills the texts from payment, then picks the panel from layoutPageNumber, then decides the
     * auto-pay offer. Everything sits in one try, so an exception partway leaves the later steps
     * undone.
     */
    private void updateUI() {
        try {
            UBPaymentMethod pm = payment.getPaymentMethod();

            cardDetailInfo.setText(payment.getPaymentMethod().getDisplayNameOne());

            if (!TextUtils.isEmpty(pm.getDisplayNameTwo())) {
                cardDetailExp.setVisibility(View.VISIBLE);
                String exp = getString(R.string.expiration_date) + pm.getDisplayNameTwo();
                cardDetailExp.setText(exp);
            } else {
                cardDetailExp.setVisibility(View.GONE);
            }
            // The payment date is formatted with dateFormat and passed as the argument of the fee
            // summary string.
            summaryFeesLabel.setText(getString(R.string.ub_fees_summary, dateFormat.format(payment.getPaymentDate().getTime())));

            subtotal.setText(Functions.formatAsCurrency(payment.getPaymentAmount()));
            fees.setText(Functions.formatAsCurrency(payment.getTransactionFee()));
            total.setText(Functions.formatAsCurrency(payment.getTotalPaymentAmount()));

            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            // Loading and success both hide the back arrow so the user cannot step back over a
            // payment in flight or already made; page 1 keeps the arrow that updateHeader just
            // showed.
            if (layoutPageNumber == 2) {
                loadingLayout.setVisibility(View.VISIBLE);
                successLayout.setVisibility(View.GONE);
                MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
            } else if (layoutPageNumber == 3) {
                loadingLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
                MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
            }

            //Validate Incode site setting setup.
            IncodeSiteSetting incodeUtilitySiteSetting =UILApplication.application.getIncodeUtilitySiteSetting();
            // The auto-pay offer shows only when the site setting allows auto payments and there
            // is at most one account. With exactly one account, that account must not already be
            // enrolled. An empty list shows the offer, while a null list hides it.
            if(incodeUtilitySiteSetting !=null
                    && incodeUtilitySiteSetting.isAllowAutoPayments()
                    && accountList != null
                    && accountList.size() <= 1
                    && (accountList.size() != 1 || !accountList.get(0).getAutoPayInfo().isEnrolled())){
                autoPayLayout.setVisibility(View.VISIBLE);
            } else {
                autoPayLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }

    }

    /**
     * Must run before updateUI and before any API callback, since those only touch the fields
     * bound here.
     */
    private void initUI(View view) {
        try {
            cardDetailInfo = (TextView) view.findViewById(R.id.cardDetailInfo);
            cardDetailExp = (TextView) view.findViewById(R.id.cardDetailExp);
            summaryFeesLabel = (TextView) view.findViewById(R.id.summaryFeeslbl);
            subtotal = (TextView) view.findViewById(R.id.subtotal);
            fees = (TextView) view.findViewById(R.id.fees);
            total = (TextView) view.findViewById(R.id.total);

            loadingLayout = view.findViewById(R.id.lodingLayout);
            loadingBar = (ProgressBar) view.findViewById(R.id.loadingBar);

            successLayout = view.findViewById(R.id.successLayout);

            autoPayLayout = view.findViewById(R.id.autoPayLayout);
            confirmationNumberLabel = (TextView) view.findViewById(R.id.tv_confirmationNumber);
            enrollAutoPayChkBox = (CheckBox)  view.findViewById(R.id.enrollAutoPay);

            Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
            Button submitBtn = (Button) view.findViewById(R.id.submitBtn);
            Button doneBtn = (Button) view.findViewById(R.id.doneBtn);

            cancelBtn.setOnClickListener(this);
            submitBtn.setOnClickListener(this);
            doneBtn.setOnClickListener(this);

            // Cancel gets the theme colour as text, while submit and done tint their background
            // shapes with it.
            cancelBtn.setTextColor(Constants.topBar_Color);
            ((GradientDrawable) submitBtn.getBackground()).setColor(Constants.topBar_Color);
            ((GradientDrawable) doneBtn.getBackground()).setColor(Constants.topBar_Color);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * The action bar views are static and shared with other screens, so this fragment sets title,
     * colours, arrow visibility and back handler each time its view is created.
     */
    private void updateHeader() {
        try {
            MainActivity.actionbar_tv_title.setText(getString(R.string.ub_payment_summary));
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.instance.showActionBarShadow();
            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);

            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // After a successful payment the back arrow acts like Done, leaving the
                        // payment flow instead of returning to the summary of a payment already
                        // made.
                        if (successLayout.getVisibility() == View.VISIBLE) {
                           onDoneBtnClick();
                        } else {
                            getActivity().onBackPressed();
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
            MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
            // Locking the drawer keeps the user from navigating away from this flow through the
            // side menu.
            MainActivity.instance.lockSlidingDrawer();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Cancel leaves through the activity's normal back handling; submit and done go to their
     * helpers.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.cancelBtn) {
                getActivity().onBackPressed();
            } else if (v.getId() == R.id.submitBtn) {
                callSubmit();
            } else if (v.getId() == R.id.doneBtn) {
                onDoneBtnClick();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Both the pop and the enrollment transaction are queued on the fragment manager and run in
     * call order, so the enrollment screen lands on top of the stack left after the pop.
     */
    private void onDoneBtnClick() {
        boolean enrollAutoPay = enrollAutoPayChkBox.isChecked();
        // 1 = pop inclusive of the named entry
        getFragmentManager().popBackStack("UtilityBillingPaymentFragment", 1);
        if(enrollAutoPay)
            openEnrollAutoPayScreen();
    }

    /**
     * Only opens when exactly one account exists; with none or several, a checked box does
     * nothing. The single Account and the full method list are passed on.
     */
    private void openEnrollAutoPayScreen() {
        try {
            if(accountList!= null && accountList.size() ==1){
                EnrollAutoPayFragment fragment = new EnrollAutoPayFragment();
                Bundle args = new Bundle();
                args.putSerializable("account",accountList.get(0));
                args.putSerializable("paymentMethods", paymentMethods);
                fragment.setArguments(args);

                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Hides every navigation control before the request so the user cannot leave while the payment
     * is processing.
     */
    private void callSubmit() {
        MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.instance.lockSlidingDrawer();
        callPaymentProcessAPI();
    }

    /**
     * Payment process API call.
     */
    private void callPaymentProcessAPI() {
        try {
            // postData hands the payment to the controller before startWebService sends it; pre
            // then switches to the loading panel.
            IncodePaymentProcessAPIController controller = IncodePaymentProcessAPIController.newInstance(getContext());
            controller.postData(payment);
            controller.startWebService(new WebControllerCallback<String>() {
                @Override
                public void pre() {
                    showLoadingLayout();

                }

                @Override
                public void postSuccess(String confirmationNumber) {
                    try {
                        // A null or empty confirmation number counts as failure: the summary panel
                        // returns so the user can submit again.
                        if (confirmationNumber != null && !confirmationNumber.equalsIgnoreCase("")) {
                            payment.setConfirmationNumber(confirmationNumber);
                            // Back press stays disabled after success, as set by
                            // showLoadingLayout, so the user leaves only through Done or the back
                            // arrow handler.
                            setBackPressDisable(true);
                            Analytics.logEvent(getActivity(), "UB_PAYMENT_SUCCESS", null);
                            showSuccessUI(confirmationNumber);
                        } else {
                            Functions.showToast(getContext(), "Unable to get a confirmation number for the payment");
                            Analytics.logEvent(getActivity(), "UB_PAYMENT_FAIL", null);
                            showPaymentSummaryPage();
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }

                @Override
                public void postFail(APIController controller, String errorMsg) {
                    // Each failure path goes back to page 1 and enables back press again, leaving
                    // the summary ready for another submit.
                    showMessageDialog(errorMsg);
                    showPaymentSummaryPage();
                    Analytics.logEvent(getActivity(), "UB_PAYMENT_FAIL", null);
                }

                @Override
                public void onNetworkError() {
                    showPaymentSummaryPage();
                    showToast(getString(R.string.no_internet));
                }

                @Override
                public void onTokenExp() {
                    showPaymentSummaryPage();
                    showToast(getString(R.string.something_wrong_try_again_later));
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Resets the state to the summary panel; views read here must already be bound by initUI.
     */
    private void showPaymentSummaryPage() {
        layoutPageNumber = 1;
        loadingLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        setBackPressDisable(false);
    }

    /**
     * An indeterminate bar spins without a progress value, since the request gives none.
     */
    private void showLoadingLayout() {
        loadingLayout.setVisibility(View.VISIBLE);
        layoutPageNumber = 2;
        loadingBar.setIndeterminate(true);
        setBackPressDisable(true);
    }

    /**
     * Posts to the UI thread because the callback thread is not fixed by this code.
     */
    private void showSuccessUI(String confirmationNumber) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        layoutPageNumber = 3;
                        MainActivity.actionbar_tv_title.setText(getString(R.string.ub_payment_success));
                        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
                        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
                        successLayout.setVisibility(View.VISIBLE);

                        // confirmationNumber is used inside the Runnable, so it must stay
                        // effectively final.
                        String confirmationTextLabel = "Your confirmation code is " + confirmationNumber + ".";

                        SpannableStringBuilder sb = new SpannableStringBuilder(confirmationTextLabel);
                        final StyleSpan spanBold = new StyleSpan(Typeface.BOLD);

                        // Bolds the number and the trailing period. For "AB12" the label is 31
                        // characters, so start is 31 - 4 - 1 = 26 and end is 31, covering "AB12.".
                        int start = confirmationTextLabel.length() - confirmationNumber.length() - 1;
                        int end = confirmationTextLabel.length();
                        // SPAN_EXCLUSIVE_INCLUSIVE would also bold text later inserted at the end
                        // of the span.
                        sb.setSpan(spanBold, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                        confirmationNumberLabel.setText(sb);
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


}
