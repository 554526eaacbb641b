package com.my.city.app.apicontroller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.io.File;
import java.net.UnknownHostException;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base for API calls. Subclasses build service in queryList and handle parsed bodies in
 * postSuccess. This class runs the call, handles the base URL and token refresh, and reports to
 * the callback on the main thread.
 */
public abstract class APIController<T extends Object> implements Callback<T> {
    public static final int INVALID_SESSION_CODE = 401;
    protected HashMap<String, RequestBody> postRequestObject;
    protected MultipartBody.Part fileBodyObject;
    protected Context context;
    protected boolean isWebServiceRunning;
    protected WebControllerCallback callback;
    protected Handler handler;
    protected Call<T> service;
    private int apiCallAttemptCount = 0;
    private Call<T> serviceClone;
    private int responseCode = -1;
    private File mZipFile;


    public APIController(Context context) {
        this.context = context;
        // Callback work is posted to this handler so it runs on the main thread, whatever thread
        // calls in.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * @return the response code of the last parsed response, or -1 when it had none.
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Start the actual web service with callback.
     */
    public APIController<T> startWebService(WebControllerCallback callback) {
        try {
            this.callback = callback;
            // A new request starts with no retries; the retries call startWebService() directly.
            resetCallAttempt();
            startWebService();

        } catch (Exception e) {
            Print.log(e);
            isWebServiceRunning = false;
            postCallbackFail("Something went wrong.");
        }
        return this;
    }

    /**
     * Start the actual web service.
     */
    public APIController<T> startWebService() {
        try {
            if (callback != null) {
                callback.pre();
            }

            String service_url = service.request().url().toString();
            // A request built against another base URL is rebuilt so it targets the current one.
            // The base-URL lookup itself is exempt.
            if (!UILApplication.BASE_URL.isEmpty()) {
                if (!service_url.startsWith(UILApplication.BASE_URL) && !service_url.equalsIgnoreCase(APIConstant.getBaseUrlAPI())) {
                    // the request was built against another base URL, so build it again.
                    queryList();
                }
            } else {
                // when base URL is not set we should not call non-base URLs.
                if (service.request().url().toString().startsWith(APIConstant.getBaseUrlAPI())) {
                    // ok
                } else {
                    //call another service to get the base URL.
                    getBaseURL();
                    return this;
                }

            }

            // A Retrofit Call runs only once, so a clone is enqueued and service stays reusable
            // for retries.
            serviceClone = service.clone();
            isWebServiceRunning = true;
            serviceClone.enqueue(this);


        } catch (Exception e) {
            Print.log(e);
            isWebServiceRunning = false;
            postCallbackFail("Something went wrong.");
        }
        return this;
    }

    /**
     * Set the call back for the web service when-
     * the service need to force run again by pre set.
     */
    public APIController<T> setWebControllerCallback(WebControllerCallback callback) {
        this.callback = callback;
        return this;
    }

    public void cancelWebService() {
        if (service != null && !service.isExecuted() && !service.isCanceled()) {
            service.cancel();
        }
        if (serviceClone != null && !serviceClone.isCanceled()) {
            serviceClone.cancel();
            isWebServiceRunning = false;
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {

        try {
            // A null body, as on an HTTP error status, matches neither type and fails.
            T jsonFirstChar = response.body();
            if (jsonFirstChar instanceof JsonObject) {
                parseJsonObjectResponse((JsonObject) jsonFirstChar);
            } else if (jsonFirstChar instanceof JsonArray) {
                parsJSONArray((JsonArray) jsonFirstChar);
            } else {
                postCallbackFail("Something went wrong.");
            }

        } catch (Exception e) {
            Print.log(e);
            postCallbackFail("Something went wrong.");
        } finally {
            // Cleared even when a 403 schedules a retry; startWebService sets it again.
            isWebServiceRunning = false;
        }
    }

    private void parsJSONArray(JsonArray jsonArray) {
        postSuccess((T) jsonArray);
    }

    /**
     * Dispatches a JSON object response according to its response code.
     */
    private void parseJsonObjectResponse(JsonObject response) {
        // Codes 1 and 0, any unlisted code, and a body with no code all go to postSuccess; a
        // missing code sets responseCode to -1. 403 refreshes the token and retries. 201 fails
        // with the token message. 401 fails with an empty message and broadcasts INVALID_SESSION.
        if (response.has("response_code")) {
            responseCode = response.get("response_code").getAsInt();
            // The attempt count counts 403 answers in a row, so any other answer starts it again.
            if (responseCode != 403) {
                resetCallAttempt();
            }
            if (response.get("response_code").getAsInt() == 1) {
                postSuccess((T) response);
            } else if (response.get("response_code").getAsInt() == 0) {
                postSuccess((T) response);
            } else if (response.get("response_code").getAsInt() == 403) {
                getBaseURL();
            } else if (response.get("response_code").getAsInt() == 201) {
                // fail with the token message if present.
                if (response.has("response_token_message"))
                    postCallbackFail(response.get("response_token_message").getAsString());
                else
                    postCallbackFail("Something went wrong.");
            } else if (response.get("response_code").getAsInt() == INVALID_SESSION_CODE) { // Invalid session before login.
                postCallbackFail("");
                sendInvalidSessionBroadcast();
            } else {
                postSuccess((T) response);
            }

        } else {
            responseCode = -1;
            postSuccess((T) response);
        }
    }

    private void sendInvalidSessionBroadcast() {
        Intent intent = new Intent();
        intent.setAction("INVALID_SESSION");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private void getBaseURL() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                UILApplication application = (UILApplication) context.getApplicationContext();
                UILApplication.syncToken(context, new GetBaseUrlAPIController.TokenCallback() {
                    @Override
                    public void onSuccess() {
                        // The retry is skipped when the count is exactly 2, and then the callback
                        // hears nothing. Otherwise the count is raised before the call starts
                        // again.
                        if (apiCallAttemptCount != 2) {
                            retryAttempt();
                            Print.printMessage("Retry API Call.");
                            startWebService();
                        }
                    }

                    @Override
                    public void onFail() {
                        if (callback != null) {
                            callback.onTokenExp();
                        }
                        isWebServiceRunning = false;
                    }

                    @Override
                    public void onNetworkError() {
                        if (callback != null) {
                            callback.onNetworkError();
                        }
                        isWebServiceRunning = false;
                    }
                });
            }
        });


    }

    @Override
    public void onFailure(Call<T> call, final Throwable t) {
        // A call stopped by cancelWebService reports nothing; the callback may already belong to
        // a newer call.
        if (call.isCanceled()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                // A host that cannot be resolved is reported as a network error. Every other
                // failure gets the generic message.
                if (t instanceof UnknownHostException) {
                    callback.onNetworkError();
                } else {
                    callback.postFail(APIController.this, "Something went wrong.");
                }

            }
        });

        Print.printMessage(t);
        // Cleared right away; the callback itself runs later on the main thread.
        isWebServiceRunning = false;
    }

    /**
     * Posts a failure with the given message to the callback on the main thread.
     */
    public void postCallbackFail(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.postFail(APIController.this, msg);
                }
            }
        });
    }

    /**
     * Posts a success with the given data to the callback on the main thread.
     */
    public void postCallbackSuccess(final Object data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A callback must be set before this runs.
                callback.postSuccess(data);
            }
        });
    }

    /**
     * @return true while a web service call is running.
     */
    public boolean isWebServiceRunning() {

        return isWebServiceRunning;
    }

    public APIController<T> addPart(String key, String value) {
        if (postRequestObject == null) {
            postRequestObject = new HashMap<String, RequestBody>();
        }
        // A repeated key replaces its earlier value.
        postRequestObject.put(key, RequestBody.create(MediaType.parse("multipart/form-data"), value));
        return this;
    }

    /** A text part; a missing value is sent empty. */
    protected void part(String key, String value) {
        addPart(key, value == null ? "" : value);
    }

    /** The parts every request carries: the city, the device, the API version and the session of a logged-in user. */
    protected void addCommonParts() {
        part("city_id", Utils.city_UDID);
        part("device_id", Constants.android_DeviceId);
        part("api_version", "6.0");
        AppPreference preference = AppPreference.getInstance(context);
        if (preference.isHasWebLoginSession() && preference.isUserLogin()) {
            part("sessionkey", preference.getWebLoginSession());
        } else if (preference.hasSessionData() && preference.isUserLogin()) {
            part("sessionkey", preference.getSessionId());
        }
    }

    public HashMap<String, RequestBody> createRequest() {
        // Created once and shared, so addPart and subclasses write to the same map until
        // resetRequestObject.
        if (postRequestObject == null) {
            postRequestObject = new HashMap<String, RequestBody>();
        }
        return postRequestObject;

    }

    public void postZipFile(File zipFile, String fileKey) {
        this.mZipFile = zipFile;
        // A null key falls back to "file_zip". A null or missing file leaves any earlier file part
        // in place.
        if (fileKey == null) {
            fileKey = "file_zip";
        }
        if (zipFile != null && zipFile.exists()) {
            createRequest();
            RequestBody requestFile =  RequestBody.create(MediaType.parse("multipart/form-data"), zipFile);
            fileBodyObject = MultipartBody.Part.createFormData(fileKey, zipFile.getName(), requestFile);
        }

    }

    protected   void resetRequestObject(){
        // Clears parts and file so a reused controller sends nothing stale.
        postRequestObject = null;
        fileBodyObject = null;
    }

    protected abstract void postSuccess(T response);

    public void resetCallAttempt() {
        apiCallAttemptCount = 0;
    }

    public void retryAttempt() {
        apiCallAttemptCount++;
    }

    /**
     * Builds the call for this controller and stores it in service.
     */
    public abstract void queryList();

    public Context getContext() {
        return context;
    }
}
