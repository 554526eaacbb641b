/*
 * Shows the open surveys as a vertical list on one tab of a parent page. It uses a survey-tab view
 * model that getInstance hands in, or that is taken from the parent fragment after re-creation.
 * onViewCreated sets up the list, the filter and pull-to-refresh, then observes the open-survey
 * list. Unlike the closed tab, later lists go into the existing adapter instead of a new one, and
 * tapping a row opens that survey's fill-in form in the activity's content frame.
 */
package com.my.city.survey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.Survey;
import com.my.city.app.databinding.FragmentAllAssetTabBinding;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.utils.Callback;
import com.my.city.survey.adapter.SurveyListAdapter;
import com.my.city.survey.viewmodel.SurveyTabViewModel;

import java.util.ArrayList;

public class OpenSurveyFragment extends BaseFragment {

    private FragmentAllAssetTabBinding viewDataBinding;
    private SurveyListAdapter surveyListAdapter;
    private BaseFragment parentFragment;


    public OpenSurveyFragment() {

    }

    /**
     * The parent and view model are set as plain fields on the new instance, not as arguments.
     * A page that the system re-creates without them takes its parent's view model in
     * onViewCreated.
     */
    public static OpenSurveyFragment getInstance(BaseFragment parentFragment, SurveyTabViewModel surveyTabViewModel) {
        OpenSurveyFragment openSurveyFragment = new OpenSurveyFragment();
        openSurveyFragment.initFragment(parentFragment, surveyTabViewModel);
        return openSurveyFragment;
    }

    public void initFragment(BaseFragment parentFragment, SurveyTabViewModel surveyTabViewModel) {
        this.parentFragment = parentFragment;
        this.surveyTabViewModel = surveyTabViewModel;
    }


    private SurveyTabViewModel surveyTabViewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with the all-asset tab; this code relies on its list, noRecord and
        // refreshLayout views.
        viewDataBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_all_asset_tab, container, false);
        return viewDataBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (surveyTabViewModel == null) {
            // a page that the system re-created shares its parent's view model
            surveyTabViewModel = new ViewModelProvider(requireParentFragment(),
                    new SurveyTabViewModel.SurveyTabViewModelFactory(requireActivity().getApplication())).get(SurveyTabViewModel.class);
        }
        // The layout manager and filter observer are set up before the list observer, so both are
        // in place when the first list arrives.
        initUI();
        initObserver();
    }

    private void initObserver() {
        try {
            // Observing with the view lifecycle owner removes the observer when the view is
            // destroyed, so a re-created view does not stack observers.
            surveyTabViewModel.getSurveyOpenList().observe(getViewLifecycleOwner(), new Observer<ArrayList<Survey>>() {
                @Override
                public void onChanged(ArrayList<Survey> data) {
                    setAdapter(data);
                }
            });
        } catch (Exception ex) {
            Print.log(ex);
        }
    }


    private void setAdapter(ArrayList<Survey> data) {
        try {
            // A new adapter and row listener are built on the first list, or when the list view
            // has no adapter, as after a re-created view. Otherwise the existing adapter just
            // takes the new data and keeps its listener.
            if (surveyListAdapter == null || viewDataBinding.list.getAdapter() == null) {
                surveyListAdapter = new SurveyListAdapter(this);
                surveyListAdapter.setData(data);
                surveyListAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                    @Override
                    public void onInteraction(ViewAdapter adapter, Bundle bundle) {
                        try {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            // The row's "data" parcelable is passed on under the same key, which
                            // CreateSurveyFragment reads in onCreate.
                            CreateSurveyFragment createSurveyFragment = new CreateSurveyFragment();
                            Bundle bun = new Bundle();
                            bun.putParcelable("data", bundle.getParcelable("data"));
                            createSurveyFragment.setArguments(bun);
                            // replace swaps out the whole content frame, and the back-stack entry
                            // lets Back return to this list; commitAllowingStateLoss does not
                            // throw after the activity has saved its state, but then the
                            // transaction may be lost on restore.
                            ft.replace(R.id.content_frame, createSurveyFragment, "createSurvey");
                            ft.addToBackStack("createSurvey");
                            ft.commitAllowingStateLoss();
                        } catch (Exception ex) {
                            Print.e(ex);
                        }
                    }
                });

                viewDataBinding.list.setAdapter(surveyListAdapter);
            } else {
                surveyListAdapter.setData(data);
            }

            // Both paths end with a full refresh; the noRecord view is not touched here and
            // changes only after a filter pass.
            surveyListAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            Print.e(ex);
        }
    }

    private void initUI() {
        try {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            viewDataBinding.list.setLayoutManager(layoutManager);
            surveyTabViewModel.getFilterObserver().observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String selectedCat) {
                    // Filter values that arrive before the first list has built an adapter are
                    // ignored.
                    if (surveyListAdapter == null) {
                        return;
                    }
                    // Filter work runs off the main thread and the listener fires on the main
                    // thread once the result is published, so the item count is read after
                    // filtering.
                    surveyListAdapter.getFilter().filter(selectedCat, new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int i) {
                            try {
                                if (surveyListAdapter.getItemCount() == 0) {
                                    viewDataBinding.noRecord.setVisibility(View.VISIBLE);
                                } else {
                                    viewDataBinding.noRecord.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                                Print.log(ex);
                            }
                        }
                    });

                }
            });
            viewDataBinding.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner is hidden at once instead of when the fetch ends; the fetch's
                    // reply is not used, so the list changes only when the observed open list
                    // emits again.
                    viewDataBinding.refreshLayout.setRefreshing(false);
                    surveyTabViewModel.fetchAllSurvey(new Callback<Boolean>() {
                        @Override
                        public void reply(@NonNull Boolean data) {

                        }
                    });
                }
            });
        } catch (Exception ex) {
            Print.log(ex);

        }
    }


}
