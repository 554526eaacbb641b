/*
 * Hosts the survey list as two tabs, labelled open and closed, above a search box. onViewCreated
 * creates a fragment-scoped view model and observes its network state. It asks that view model for
 * all surveys only when it reports no data. It then builds the toolbar, tabs, view pager and
 * search listener. The pager adapter receives the same view model instance, and every search edit
 * is forwarded to that view model's applyFilter.
 */
package com.my.city.survey;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.databinding.FragmentSurveyTabBinding;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;
import com.my.city.survey.adapter.SurveyTabViewPagerAdapter;
import com.my.city.survey.viewmodel.SurveyTabViewModel;

public class SurveyTabFragment extends BaseFragment {

    public static final String TAG = "SurveyTabFragment";
    private FragmentSurveyTabBinding viewDataBinding;
    private SurveyTabViewPagerAdapter viewPagerAdapter;
    private SurveyTabViewModel surveyTabViewModel;

    /**
     * Only calls super; this fragment takes no arguments.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewDataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_survey_tab, container, false);
        return viewDataBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViewModel must run before initUI, because setAdapter passes surveyTabViewModel to
        // the pager adapter; in the other order the adapter would receive null.
        initViewModel();
        initUI(view);
    }

    private void initViewModel() {
        try {
            // The provider is scoped to this fragment, so the instance and its loaded data survive
            // a configuration change. In that case the hasData check below skips a second request.
            surveyTabViewModel = new ViewModelProvider(this,
                    new SurveyTabViewModel.SurveyTabViewModelFactory(getActivity().getApplication())).get(SurveyTabViewModel.class);
            // Attached to the view lifecycle. A LOADING state, matched by reference, shows the
            // progress dialog, and every other state dismisses it. A FAILED state reports its
            // message as a dialog or as a toast depending on showDialogForError.
            surveyTabViewModel.getNetworkState().observe(getViewLifecycleOwner(), new Observer<NetworkState>() {
                @Override
                public void onChanged(NetworkState networkState) {
                    try {
                        if (networkState == NetworkState.LOADING) {
                            showProgressDialog();
                        } else {
                            dismissProgressDialog();
                        }
                        if (networkState.status == NetworkState.Status.FAILED) {
                            if (networkState.showDialogForError) {
                                Functions.showSimpleDialog(getActivity(), getString(R.string.app_name), networkState.msg, "OK");
                            } else {
                                Functions.showToast(getActivity(), networkState.msg);
                            }
                        }
                    } catch (Exception e) {
                        Print.e(e);
                    }
                }
            });
            if (!surveyTabViewModel.hasData()) {
                fetchData();
            }
        } catch (Exception e) {
            Print.e(e);
        }
    }

    /**
     * The callback only logs a message and ignores isFetched. Anything shown on screen has to come
     * from the view model itself.
     */
    private void fetchData() {
        try {
            surveyTabViewModel.fetchAllSurvey(new Callback<Boolean>() {
                @Override
                public void reply(Boolean isFetched) {
                    Print.printMessage("All Survey API Called");
                }
            });
        } catch (Exception e) {
            Print.e(e);
        }
    }

    /**
     * Writes to the static toolbar views on MainActivity that every screen shares. It hides the
     * phone button and makes the back arrow call MainActivity.instance.onBackPressed().
     */
    private void updateToolbar(View v) {
        try {
            MainActivity.topbar_rl_bg
                    .setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_tv_title
                    .setText(Constants.parent_name);
            MainActivity.actionbar_tv_title
                    .setTextColor(Constants.font_color);

            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.instance.onBackPressed();
                }
            });

            Utils.setCityNumber(MainActivity.btn_city_no, false);


        } catch (Exception e) {
            Print.e(e);
        }
    }

    /**
     * Order matters here. The toolbar is set up first, then the tabs are created and linked with
     * the pager before setAdapter runs. setAdapter reads the tab count at that moment to size the
     * adapter. The search watcher and colours are applied last.
     */
    private void initUI(View v) {
        try {
            updateToolbar(v);

            viewDataBinding.tabLayout.addTab(viewDataBinding.tabLayout.newTab().setText(getActivity().getString(R.string.lbl_open)));
            viewDataBinding.tabLayout.addTab(viewDataBinding.tabLayout.newTab().setText(getActivity().getString(R.string.lbl_closed)));
            viewDataBinding.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            viewDataBinding.tabLayout.setupWithViewPager(viewDataBinding.viewPager);
            // The extra listener switches the pager page when a tab is selected.
            viewDataBinding.tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewDataBinding.viewPager));

            // With only two pages, a limit of 2 keeps both page fragments alive, so switching tabs
            // does not recreate either page.
            viewDataBinding.viewPager.setOffscreenPageLimit(2);
            setAdapter();

            // onTextChanged fires on each edit and reads the whole field, so the filter always
            // receives the full query, not just the changed characters.
            viewDataBinding.searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    onFilter(viewDataBinding.searchEdit.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            viewDataBinding.tabLayout.setBackgroundColor(Constants.topBar_Color);
            viewDataBinding.searchLayout.setBackgroundColor(Constants.topBar_Color);
            // The first colour is for unselected tab text and the second, Constants.font_color,
            // for the selected tab.
            viewDataBinding.tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.tab_text_color), Constants.font_color);
            viewDataBinding.tabLayout.setSelectedTabIndicatorColor(Color.WHITE);

        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Passes the raw query to the view model unchanged; case handling is left to the filter that
     * receives it.
     */
    private void onFilter(String query) {
        try {
            surveyTabViewModel.applyFilter(query);
        } catch (Exception e) {
            Print.e(e);
        }
    }

    /**
     * The null checks keep an existing adapter instance and avoid replacing an adapter the pager
     * already has. The adapter is built on the child fragment manager with the current tab count
     * and this fragment's view model.
     */
    private void setAdapter() {
        if (viewPagerAdapter == null) {
            viewPagerAdapter = new SurveyTabViewPagerAdapter(getChildFragmentManager(),
                    viewDataBinding.tabLayout.getTabCount(), surveyTabViewModel);
            viewPagerAdapter.setParentFragment(this);
        }
        if (viewDataBinding.viewPager.getAdapter() == null) {
            viewDataBinding.viewPager.setAdapter(viewPagerAdapter);
        }
        viewDataBinding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
