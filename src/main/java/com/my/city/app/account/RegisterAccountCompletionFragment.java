/*
 * Shows the confirmation screen that ends account registration, greeting the user with the stored
 * city name and offering the home page, the profile page, or setup of more accounts. onCreateView
 * swallows the hardware back key and updateToolbarUI hides the toolbar back button, so the screen
 * is left only through its buttons. initUI hides the setup-other-accounts button and restyles home
 * as the main action when the stored multiple-linking set is empty. The shared nav-bar icon flag
 * is cleared in updateToolbarUI and set back in onDestroy.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.profile.ProfileFragment;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Functions;

public class RegisterAccountCompletionFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Return a View to be displayed in fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_account_registration_completion, container, false);

        // Key events reach only the focused view, so the root takes focus for the back key
        // listener to fire.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        // Swallow the back key on this screen
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        updateToolbarUI();
    }

    /**
     * Called when the fragment is no longer in use.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only when the fragment itself is destroyed, not when its view is torn down for the
        // profile page on the back stack, so this reset does not happen while the screen sits
        // behind that page.
        MainActivity.automaticallyChangeNavBarIcons = true;
    }


    @Override
    public void onClick(View view){
        try {
            int id = view.getId();
            if (id==R.id.btn_setupOtherAccounts) {
                openContinueSetupPage();
            } else if (id==R.id.btn_goToHome) {
                moveToHome();
            }else if (id==R.id.btn_goToProfile) {
                openProfilePage();
            }
        }catch(Exception e){
            // Exceptions from the handlers are only logged.
            Print.printMessage(e.getMessage());
        }
    }

    /**
     * Open continue account setup page
     */
    private void openContinueSetupPage(){
        Functions.showToast(getContext(),"Not implemented yet");
    }

    /**
     * Move user to home page.
     */
    private void moveToHome(){
        if(MainActivity.instance!=null){
            MainActivity.instance.moveToHome();
        }
    }

    /**
     * Open profile page.
     */
    private void openProfilePage(){
        try{
            ProfileFragment fragment = new ProfileFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Added unnamed to the back stack, so back from the profile page returns here.
            transaction.replace(R.id.content_frame, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }catch(Exception e){
            Print.printMessage(e);
        }
    }

    private void initUI(View v){
        TextView tvRegistrationSubHeader=v.findViewById(R.id.tv_subHeaderText);
        // Example: a stored city name of "Springfield" gives "You're all set to start engaging
        // with the city of Springfield."
        tvRegistrationSubHeader.setText(String.format("You're all set to start engaging with the city of %s.",AppPreference.getInstance(getContext()).getCityName()));

        Button btnSetupOtherAccounts = v.findViewById(R.id.btn_setupOtherAccounts);
        Button btnGoToHome = v.findViewById(R.id.btn_goToHome);
        Button btnGoToProfile = v.findViewById(R.id.btn_goToProfile);

        btnSetupOtherAccounts.setOnClickListener(this);
        btnGoToHome.setOnClickListener(this);
        btnGoToProfile.setOnClickListener(this);

        //Show "Continue Setup Other Accounts" button only if multiple accounts were linked during sign up.
        if(AppPreference.getInstance(getContext()).getMultipleAccountLinkingOptions().isEmpty()){
            // With the setup button removed, home becomes the main action, so it gets white text
            // on a primary fill; stroke width 0 with a transparent color drops its outline, and
            // the cast requires a shape-drawable background.
            btnSetupOtherAccounts.setVisibility(View.GONE);
            btnGoToHome.setTextColor(ContextCompat.getColor(getContext(),R.color.white));
            GradientDrawable drawable= (GradientDrawable)btnGoToHome.getBackground();
            drawable.setColor(ContextCompat.getColor(getContext(), R.color.primary));
            drawable.setStroke(0, ContextCompat.getColor(getContext(), R.color.transparent));
        }
    }

    /**
     * Sets the toolbar color to primary color
     */
    private void updateToolbarUI(){
        // All toolbar changes are skipped when no MainActivity instance exists.
        if(MainActivity.instance!=null) {

            MainActivity mainActivity=MainActivity.instance;

            MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
            MainActivity.instance.lockSlidingDrawer();

            MainActivity.actionbar_tv_title.setText(getActivity().getString(R.string.success));
            MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
            MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primary));


            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            // The toolbar back button is hidden and the hardware back key is swallowed, so only
            // the buttons navigate away.
            MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
            MainActivity.automaticallyChangeNavBarIcons = false;
        }
    }
}
