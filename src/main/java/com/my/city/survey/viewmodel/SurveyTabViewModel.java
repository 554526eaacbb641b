/*
 * Holds the open and closed survey lists, a filter string and a loading state for a survey tab as
 * LiveData that views observe. fetchAllSurvey checks connectivity and then runs the survey API
 * controller. Its callbacks post the network state, post the two lists from the result Bundle, and
 * reply true or false to the caller. The holders are created lazily, so views that observe them
 * before a fetch get the same objects the fetch later fills. getNetworkState must be called before
 * a fetch starts, because the callbacks post to that field directly.
 */
package com.my.city.survey.viewmodel;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Survey;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.survey.NetworkState;
import com.my.city.survey.apicontroller.GetSurveyAPIController;

import java.util.ArrayList;

public class SurveyTabViewModel  extends ViewModel {
    private final UILApplication application;

    private GetSurveyAPIController surveyAPIController;
    private MutableLiveData<ArrayList<Survey>> surveyOpenList;
    private MutableLiveData<ArrayList<Survey>> surveyClosedList;
    /**
     * Only applyFilter writes this value, and getFilterObserver hands out this same instance.
     */
    private MutableLiveData<String> searchValue = new MutableLiveData<>();
    private MutableLiveData<NetworkState>  networkState;

    public MutableLiveData<NetworkState> getNetworkState()
    {
        if(networkState == null)
            networkState = new MutableLiveData<>();
        return networkState;
    }
    public SurveyTabViewModel( Application application) {
        this.application = (UILApplication)application;
    }



    public void applyFilter(String filterString)
    {
        // postValue delivers on the main thread later, so this can be called from any thread; if
        // several values are posted before delivery, only the last one reaches observers.
        searchValue.postValue(filterString);
    }

    public void fetchAllSurvey(final Callback<Boolean> callback)
    {

        try {
            // Existing holders are reused because views may already observe them through the
            // getters.
            if(surveyOpenList == null)
                surveyOpenList = new MutableLiveData<>();
            if(surveyClosedList == null)
                surveyClosedList = new MutableLiveData<>();
            surveyAPIController = GetSurveyAPIController.getController(application);

            // Every outcome posts a network state, and every outcome except pre replies to the
            // caller, with true only on success.
            surveyAPIController.setWebControllerCallback(new WebControllerCallback<Bundle>() {
                @Override
                public void pre() {
                    networkState.postValue(NetworkState.LOADING);

                }

                @Override
                public void postSuccess(Bundle obj) {
                    try{

                        networkState.postValue(NetworkState.LOADED);
                        // The caller is answered before the lists are posted, and postValue
                        // delivers later, so the lists may not be updated yet when reply(true)
                        // arrives.
                        callback.reply(true);
                        // A failed cast of either Bundle entry is caught and logged, which leaves
                        // the state LOADED after the caller has already been told true.
                        surveyOpenList.postValue((ArrayList<Survey>) obj.getSerializable("openList"));
                        surveyClosedList.postValue((ArrayList<Survey>)obj.getSerializable("closeList"));


                    }catch(Exception ex)
                    {
                        Print.e(ex);
                    }

                }

                @Override
                public void postFail(APIController controller, String message) {

                    networkState.postValue(NetworkState.error(message,false));
                    callback.reply(false);
                }

                @Override
                public void onNetworkError() {
                    networkState.postValue(NetworkState.error(application.getString(R.string.no_internet)));
                    callback.reply(false);

                }

                @Override
                public void onTokenExp() {
                    networkState.postValue(NetworkState.error(application.getString(R.string.something_wrong)));
                    callback.reply(false);
                }
            });

            Constants.isOnline(application, new Callback<Boolean>() {
                @Override
                public void reply(Boolean obj) {
                    try {
                        // A null reply is treated the same as offline.
                        if (obj != null && obj) {

                            surveyAPIController.postData();
                            surveyAPIController.startWebService();
                        } else {
                            // This offline path posts no network state, so observers of
                            // getNetworkState keep their previous value.
                            Functions.showToast(application, application.getString(R.string.no_internet));
                            callback.reply(false);
                        }
                    } catch (Exception ex) {
                        Print.e(ex);
                    }
                }

            });

        }catch(
    Exception ex)
    {
        Print.e(ex);
    }

    }

    /**
     * Returns false whatever the lists hold.
     */
    public boolean hasData() {
        return false;
    }


    public MutableLiveData<ArrayList<Survey>> getSurveyOpenList() {
        if(surveyOpenList == null)
            surveyOpenList = new MutableLiveData<>();
        return surveyOpenList;
    }

    public MutableLiveData<String> getFilterObserver() {

        return searchValue;
    }

    public LiveData<ArrayList<Survey>> getClosedSurveyList() {
        if(surveyClosedList == null)
            surveyClosedList = new MutableLiveData<>();
        return surveyClosedList;
    }

    public static class SurveyTabViewModelFactory extends ViewModelProvider.NewInstanceFactory {

        private Application mApplication;



        public SurveyTabViewModelFactory( Application application) {
            mApplication = application;


        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is ignored and the cast is unchecked, so this factory must only be asked
            // for a SurveyTabViewModel.
            return (T) new SurveyTabViewModel(mApplication);
        }
    }
}
