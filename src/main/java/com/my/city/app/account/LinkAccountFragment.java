/*
 * Lets a newly signed-in user pick which account types to link, from the types the city has
 * enabled, and then opens the setup screen for the first type picked. onCreate builds the option
 * list from the first city info entry. onViewCreated wires the two-column grid, the buttons and
 * the shared toolbar in MainActivity, and the adapter's interaction callback keeps the set of
 * picked types up to date. Continue reads that set, while skip goes straight home. When opened
 * with the first-sign-in argument, the hardware back key is swallowed, and the static nav-bar icon
 * flag stays cleared while the view exists.
 */
package com.my.city.app.account;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.account.adapter.LinkAccountAdapter;
import com.my.city.app.beans.Account;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class LinkAccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key read in onCreateView; only when it is true is the hardware back key blocked.
     */
    public static final String LAUNCH_AFTER_FIRST_SIGN_IN = "launch_after_first_sign_in";
    private RecyclerView mRecyclerView;
    /**
     * Account type codes the user has ticked, kept in tick order; it is rebuilt empty each time
     * the view is created, so selections do not survive a return from the back stack.
     */
    private Set<String> selectedAccountOptions;
    private boolean isLaunchAfterSignIn;
    /**
     * Filled once per instance in onCreate, so it holds at most one "UB" entry and one "WA" entry,
     * in that order.
     */
    private ArrayList<Account> accountOptions=new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so the list is ready when setAdapter hands it to the
        // adapter in onViewCreated.
        setLicensedAccountOptions();
    }

    @Override
    public void onClick(View view) {
        // Any exception from the click handlers is only logged, so a failed navigation leaves the
        // user on this screen.
        try {
            int id = view.getId();
            if (id==R.id.btn_continue) {
                continueLinkAccount();
            } else if (id==R.id.tv_skip) {
                skip();
            }
        }catch(Exception e){
            Print.printMessage(e.getMessage());
        }
    }

    /**
     * The inflater is used to inflate your XML layout resource into an actual view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lyt_link_account_page, null);
        selectedAccountOptions = new LinkedHashSet<>();
        isLaunchAfterSignIn =false;
        Bundle bundle=getArguments();
        if(bundle!=null){
            // A missing key reads as false, so the back key stays active unless the caller passes
            // true.
            isLaunchAfterSignIn =bundle.getBoolean(LAUNCH_AFTER_FIRST_SIGN_IN);
        }
        if(isLaunchAfterSignIn){
            // Key events are delivered to the focused view, so the root must be focusable and hold
            // focus for the listener below to receive the back key.
            v.setFocusableInTouchMode(true);
            v.requestFocus();
            // Swallow the back key so the user cannot leave this screen right after the first sign in
            v.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the down event of the back key is consumed; the matching up event and
                    // every other key return false and pass on.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters because initUI creates mRecyclerView, which setAdapter needs.
        initUI(view);
        updateToolbarUI(view);
        setAdapter();
    }


    @Override
    public void onDestroyView() {
        // Restores the flag cleared in updateToolbarUI so the next screen gets automatic nav bar
        // icons, also when this screen only goes to the back stack.
        MainActivity.automaticallyChangeNavBarIcons = true;
        super.onDestroyView();
    }

    /**
     * Creates the adapter for the recycler view and keeps track of the selected account types.
     */
    private void setAdapter(){
        try {
            LinkAccountAdapter linkAccountAdapter = new LinkAccountAdapter(this);
            linkAccountAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                @Override
                public void onInteraction(ViewAdapter vAdapter, Bundle bundle) {
                    try{
                        // The adapter sends the tapped option under "data" and its new state under
                        // "isSelected"; a bundle without an Account is ignored.
                        Account accountOption=(Account) bundle.getSerializable("data");
                        if(accountOption==null)return;
                        String selectedOption=accountOption.getAccountType();
                        boolean isSelected=bundle.getBoolean("isSelected",false);
                        // Adding a type that is already present, or deselecting one that is
                        // absent, leaves the set unchanged, so repeated callbacks do no harm.
                        if(isSelected){
                            selectedAccountOptions.add(selectedOption);
                        }else if(selectedAccountOptions.contains(selectedOption)) {
                            selectedAccountOptions.remove(selectedOption);
                        }
                    }catch (Exception e){
                        Print.printMessage(e);
                    }
                }
            });
            // Passes the list built in onCreate; if neither service is enabled the grid stays
            // empty, and continue then always shows the toast.
            linkAccountAdapter.setData(accountOptions);
            mRecyclerView.setAdapter(linkAccountAdapter);
        }catch(Exception e){
            Print.printMessage(e);
        }
    }

    /**
     * Moves the user to the home page.
     */
    private void skip(){
        if(MainActivity.instance!=null){
            MainActivity.instance.moveToHome();
        }
    }

    private void continueLinkAccount(){
        // Example: ticking "WA" and then "UB" gives [WA, UB]; because the size is 2 the set is
        // stored as the multiple-linking options, and the first entry, WA, opens the waste address
        // screen.
        if(selectedAccountOptions.size()==0){
            Toast.makeText(getContext(),getString(R.string.please_select_at_least_1_account_type_to_continue),Toast.LENGTH_LONG).show();
            return;
        }
        // With a single pick the preference is not written, so it keeps whatever was stored
        // before.
        if(selectedAccountOptions.size()>1){
            AppPreference.getInstance(getContext()).setMultipleAccountLinkingOptions(selectedAccountOptions);
        }
        try {
            Iterator<String> iterator = selectedAccountOptions.iterator();
            String selectedAccountType = iterator.next();
            // A type other than UB or WA matches neither branch, and nothing opens.
            if(selectedAccountType.equalsIgnoreCase("UB")){
                openUBAddAccountSelectionPage();
            }else if(selectedAccountType.equalsIgnoreCase("WA")){
                openWasteAddressScreen();
            }
        }catch (Exception e){
            Print.printMessage(e.getMessage());
        }
    }

    /**
     * Open UB add account fragment
     */
    private void openUBAddAccountSelectionPage(){
            UBAddAccountSelectionFragment ubAddAccountFragment = new UBAddAccountSelectionFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Replaces the shared content frame and records the transaction unnamed on the back
            // stack, so back returns here.
            transaction.replace(R.id.content_frame, ubAddAccountFragment);
            transaction.addToBackStack(null);
            transaction.commit();
    }

    /**
     * Open waste address screen
     */
    private void openWasteAddressScreen(){
        try{
            RaiLocation_Fr mRaiLocationFr = new RaiLocation_Fr();
            // These shared static flags are set before the transaction and stay set after this
            // screen is gone; the "from" argument tags this flow for the location fragment.
            Constants.goto_Addnotes = false;
            Constants.isLocation_required = true;
            Bundle bundle = new Bundle();
            bundle.putString("from", "ADD_WASTE_ACCOUNT_FRAGMENT");
            mRaiLocationFr.setArguments(bundle);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, mRaiLocationFr);
            ft.addToBackStack(null);
            ft.commit();
        }catch (Exception e){
            Print.printMessage(e);
        }
    }

    private void initUI(View view){

        mRecyclerView = view.findViewById(R.id.recyclerView);
        // Two columns, so the UB and WA options sit side by side.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(),2);
        mRecyclerView.setLayoutManager(mLayoutManager);


        Button btnContinue = view.findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this);
        // The cast requires the button background to be a shape drawable; it is recoloured to the
        // primary color.
        GradientDrawable drawable= (GradientDrawable)btnContinue.getBackground();
        drawable.setColor(ContextCompat.getColor(getContext(), R.color.primary));
        btnContinue.setBackground(drawable);

        TextView tvSkip=view.findViewById(R.id.tv_skip);
        tvSkip.setOnClickListener(this);
    }

    private void updateToolbarUI(View view)
    {
        MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
        // Locks the side drawer so it cannot be opened while its slider icon is hidden.
        MainActivity.instance.lockSlidingDrawer();
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);


        //Back button click
        MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the activity's back handling directly, so the key listener set in
                // onCreateView does not intercept it.
                getActivity().onBackPressed();
            }
        });
        // Cleared while this screen is shown; onDestroyView sets it back.
        MainActivity.automaticallyChangeNavBarIcons = false;
        MainActivity.actionbar_tv_title.setText(AppPreference.getInstance(getContext()).getCityName());
        MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
        MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));
    }

    private void setLicensedAccountOptions(){
        try{
            boolean isUtilityBillingEnabled=false;
            boolean isWasteAddressEnabled=false;
            // Only the first city info entry is consulted; with no entries both flags stay false
            // and the list stays empty.
            if(MainActivity.cityInfo!=null && MainActivity.cityInfo.size()>0){
                isWasteAddressEnabled=MainActivity.cityInfo.get(0).isWasteAddressEnable();
                isUtilityBillingEnabled=MainActivity.cityInfo.get(0).isUtilityBillingEnabled();
            }

            if(isUtilityBillingEnabled){
                Account utilityBillingAccount=new Account();
                utilityBillingAccount.setAccountType("UB");
                accountOptions.add(utilityBillingAccount);
            }
            if(isWasteAddressEnabled){
                Account wasteAccount=new Account();
                wasteAccount.setAccountType("WA");
                accountOptions.add(wasteAccount);
            }
        }catch(Exception e){
            // If a failure happens partway, the options added before it are kept.
            Print.printMessage(e);
        }
    }
}
