/*
 * Shows a language picker. On view creation it reads the language rows from the local database and
 * finds the translate popup message for the saved app language. It then fills a RecyclerView with
 * dividers through LanguageAdapter and restyles the shared toolbar. When a language is chosen,
 * performSelectionLanguageClick asks for confirmation with that message. Confirming sets
 * Constants.device_selected_language and posts the change to the server. Only on success does it
 * store the code in AppPreference and call MainActivity.instance.setLocale.
 */
package com.my.city.app.languagesetting;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.adapter.LanguageAdapter;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.LanguageUpdateAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.LanguageInfo;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.ArrayList;
import java.util.List;

public class LanguageSettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * If the database read below throws, this starting empty list is what the lookup and the
     * adapter see, so the screen shows no rows.
     */
    private List<LanguageInfo> languageInfos = new ArrayList<>();

    private RecyclerView rvLanguage;

    LanguageAdapter adapter;

    CustomTextView txt_header;

    LanguageUpdateAPIController mController;
    /**
     * Body text of the confirmation dialog. It stays empty when no row's code matches the saved
     * language.
     */
    String popup_msg = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_language_setting, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        try {
            // Any failure here is only logged, and languageInfos keeps its previous value.
            languageInfos = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getLanguageInfo(MainActivity.instance);
        } catch (Exception e) {
            Log.e("TAG", "onViewCreated Exception >>> " + e);
        }

        String lang_code = AppPreference.getInstance(getActivity()).getAppLanguage();

        // With no saved language, the first row's message is used when the list has any entry;
        // otherwise popup_msg stays empty.
        if (lang_code.isEmpty()) {
            if (!languageInfos.isEmpty()) {
                popup_msg = languageInfos.get(0).getTranslatePopupMessageMain();
            }
        } else {
            // There is no break, so if several rows match, the last one wins. The comparison
            // ignores case: a saved "EN" matches a row coded "en".
            for (int i = 0; i < languageInfos.size(); i++) {
                if (languageInfos.get(i).getLanguageCode().equalsIgnoreCase(lang_code)) {
                    popup_msg = languageInfos.get(i).getTranslatePopupMessageMain();
                    Log.d("TAG", "onViewCreated: >>> " + popup_msg);
                }
            }
        }


        // Must run after languageInfos is reassigned above, because the adapter is built around
        // the list reference it is given at that moment.
        initUI(view);

        updateToolbarUI();
    }

    private void initUI(View view) {
        rvLanguage = view.findViewById(R.id.rvLanguage);
        rvLanguage.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        adapter = new LanguageAdapter(languageInfos, getActivity(), this);
        rvLanguage.setAdapter(adapter);
        txt_header = view.findViewById(R.id.txt_header);

    }

    private void callUpdateLanguagePreferenceAPI(String language_code) {
        try {
            // Set before the online check, so it holds the new code even when the device is
            // offline and no request is sent.
            Constants.device_selected_language = language_code;
            if (Constants.isOnline(getActivity())) {
                // Created once and reused for later selections within this fragment.
                if (mController == null) {
                    mController = LanguageUpdateAPIController.getController(getActivity());
                }
                mController.postData();
                mController.startWebService(new WebControllerCallback() {
                    @Override
                    public void pre() {
                        showProgressDialog();
                    }

                    @Override
                    public void postSuccess(Object object) {


                        Log.e("TAG", "postSuccess: >>> " + object);
                        Functions.showToast(getActivity(), "" + object);
                        // Preferences change only on success. Failure, network error and token
                        // expiry just dismiss the progress dialog and leave the stored language as
                        // it was.
                        AppPreference.getInstance(getActivity()).saveAppLanguage(language_code);
                        AppPreference.getInstance(getActivity()).setLanguageFromAppsetting(language_code);
                        dismissProgressDialog();

                        // Called last, after the preferences are saved and the dialog is
                        // dismissed.
                        MainActivity.instance.setLocale(language_code);

                    }

                    @Override
                    public void postFail(APIController APIController, String msg) {
                        Functions.showToast(getActivity(), "" + msg);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNetworkError() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onTokenExp() {

                        dismissProgressDialog();

                    }
                });

            }
        } catch (Exception ex) {
            Print.printMessage(ex);
        }

    }


    private void updateToolbarUI() {
        MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);


        MainActivity.actionbar_tv_title.setText(getResources().getString(R.string.title_select_language));
        MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);

        // The back arrow hands off to the activity's normal back handling.
        MainActivity.actionbar_left_back.setOnClickListener(v -> MainActivity.instance.onBackPressed());
    }

    @Override
    public void onClick(View view) {

    }

    public void performSelectionLanguageClick(String language_code, String language_name, String flag_icon) {
        Log.d("TAG", "performSelectionLanguageClick: >>> " + language_code);

        // The title is prefix + name + "(" + code + ")" with no space before the parenthesis. For
        // example, "Switch to " with "French" and "fr" gives "Switch to French(fr)". Cancel does
        // nothing.
        showConfirmationDialog(getString(R.string.switch_language_to) + language_name + "(" + language_code + ")", popup_msg, getString(R.string.btn_translate).toUpperCase(), getString(R.string.btn_cancel), new OnConfirmationListener() {
            @Override
            public void onConfirm() {

                callUpdateLanguagePreferenceAPI(language_code);

            }

            @Override
            public void onCancel() {
            }
        });


    }
}
