/*
 * Lets the user choose how to connect utility billing: start a new connect-service request in a
 * separate activity, link an existing account through a fragment, or skip to home. The new-request
 * card is shown only when the application's site setting exists and enables connect service.
 * onViewCreated stores the root view in v before initUI reads it. It then sets up the shared
 * toolbar with both left buttons hidden and clears the nav-bar icon flag, which onDestroy sets
 * back.
 */
package com.my.city.app.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.card.MaterialCardView;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.utilitybilling.UBConnectRequestActivity;
import com.my.city.app.utils.UILApplication;

public class UBAddAccountSelectionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root view assigned in onViewCreated; it is null until then, so initUI must run after that
     * assignment.
     */
    private View v;
    private static String TAG= UBAddAccountSelectionFragment.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult when opening the connect request activity.
     */
    private static int CONNECT_REQUEST_CODE=321;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * return a View to be displayed in fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ub_add_account_selection, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        v=view;
        initUI();
        updateToolbarUI();
    }

    private void initUI(){

        //Add new account
        MaterialCardView cvAddNewService= v.findViewById(R.id.cv_add_new_account);
        IncodeSiteSetting incodeUtilitySiteSetting=UILApplication.application.getIncodeUtilitySiteSetting();
        // A missing setting hides the card just as a disabled connect service does; the click
        // listener is attached only when the card is visible.
        if(incodeUtilitySiteSetting!=null && incodeUtilitySiteSetting.isEnableConnectService()){
            cvAddNewService.setVisibility(View.VISIBLE);
            cvAddNewService.setOnClickListener(this);
        }else{
            cvAddNewService.setVisibility(View.GONE);
        }

        //Add existing account
        v.findViewById(R.id.cv_add_existing_account).setOnClickListener(this);

        //Skip
        v.findViewById(R.id.tv_skip).setOnClickListener(this);

    }

    private void updateToolbarUI()
    {
        if(MainActivity.instance!=null) {
            MainActivity mainActivity=MainActivity.instance;

            MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
            MainActivity.instance.lockSlidingDrawer();

            MainActivity.actionbar_tv_title.setText(getActivity().getString(R.string.ub_connect_utility_service));
            MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
            MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));



            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            // Both left toolbar buttons are hidden, leaving skip, the cards and the hardware back
            // key, which is not blocked here, as ways out.
            MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
            MainActivity.automaticallyChangeNavBarIcons = false;
        }
    }

    /**
     * Called an activity you launched exits, giving you the requestcode you started with,
     * the resultcode it return, and any additional data from it. The resultcode will be
     * RESULT_CANCELED if the activity explicitly returned that, didn't return any result,
     * or Crashed during its Operation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only when the fragment is destroyed, so while the existing-account page covers it
        // on the back stack, the flag is not reset here.
        MainActivity.automaticallyChangeNavBarIcons = true;
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if(id==R.id.cv_add_new_account){
            openConnectRequestPage();
        }else if(id==R.id.cv_add_existing_account){
            openAddExistingAccountPage();
        }else if(id==R.id.tv_skip){
            skip();
        }
    }

    private void skip(){
        if(MainActivity.instance!=null){
            MainActivity.instance.moveToHome();
        }
    }

    /**
     * Open UBConnectRequestActivity.
     */
    private void openConnectRequestPage(){
        try{
            Intent intent=new Intent(getActivity(),UBConnectRequestActivity.class);
            // Started from the fragment so that the result is routed to this fragment's
            // onActivityResult with this request code.
            startActivityForResult(intent,CONNECT_REQUEST_CODE);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Display UBAddExistingAccountFragment to allow user to add his existing account to the app.
     */
    private void openAddExistingAccountPage(){
        try {
            UBAddExistingAccountFragment fragment = new UBAddExistingAccountFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            // A named back stack entry, so it can be popped by that name; back returns to this
            // selection page.
            transaction.addToBackStack("UBAddExistingAccountFragment");
            transaction.commit();
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
