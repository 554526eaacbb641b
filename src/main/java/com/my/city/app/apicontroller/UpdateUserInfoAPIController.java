/*
 * Updates the signed-in user's profile and password and stores the user data that comes back.
 * postData packs the given fields into one POST_JSON part and sends it. postSuccess hands the
 * reply to ParseAsyncTask, which saves response_data.user_data through AppPreference on a
 * background thread. Back on the main thread, the task calls the callback with the saved UserInfo
 * or fails with the server's message. Each newInstance call gives a separate controller with a
 * reset request.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class UpdateUserInfoAPIController extends APIController<JsonObject> {

    public UpdateUserInfoAPIController(Context context) {
        super(context);
    }

    public static UpdateUserInfoAPIController newInstance(Context context) {
        UpdateUserInfoAPIController controller = new UpdateUserInfoAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    @Override
    public void queryList() {
        cancelWebService();
        this.service = WebServiceController.getInstance(this.context).createGetMainAPICaller().callURL(APIConstant.getUpdateUserInfoAPI(), createRequest());
    }


    @Override
    protected void postSuccess(JsonObject jsonObject) {
        try {
            UpdateUserInfoAPIController.ParseAsyncTask parseAsyncTask = new UpdateUserInfoAPIController.ParseAsyncTask();
            parseAsyncTask.setAPIController(this);
            parseAsyncTask.setCallback(this.callback);
            parseAsyncTask.execute(jsonObject);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    public UpdateUserInfoAPIController postData(String firstName, String lastName, String email, String phone_number, String password, String confirmPassword) {
        createRequestForAPICall(firstName, lastName, email, phone_number, password, confirmPassword);
        queryList();
        return this;
    }

    public HashMap<String, RequestBody> createRequestForAPICall(String firstName, String lastName, String email, String phone_number, String password, String confirmPassword) {
        JSONObject json = new JSONObject();
        try {
            json.put("city_id", Utils.city_UDID);
            json.put("device_id", Constants.android_DeviceId);
            json.put("api_version", "6.0");

            // A web login session is preferred over the stored session id, and neither is sent
            // unless the user is logged in.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
                json.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
            } else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                json.put("session_key", AppPreference.getInstance(context).getSessionId());
            }

            // Null fields are left out of the JSON, so a caller can update only some of them.
            // Names are trimmed but the phone number is not.
            if (firstName != null)
                json.put("FirstName", firstName.trim());

            if (lastName != null)
                json.put("LastName", lastName.trim());
            if (phone_number != null)
                json.put("PhoneNumber", phone_number);
            // The password fields are sent only when both are non-null: password goes under
            // OldPassword and confirmPassword goes under NewPassword.
            if (password != null && confirmPassword != null) {
                json.put("NewPassword", confirmPassword);
                json.put("OldPassword", password);
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
        // The JSON is packed even after an exception, carrying only the fields added before it.
        HashMap<String, RequestBody> request = createRequest();
        request.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), json.toString()));
        return request;
    }

    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, UserInfo> {
        private UpdateUserInfoAPIController apiController;
        private WebControllerCallback callback;
        /**
         * Set in doInBackground and read in onPostExecute. It stays empty when the reply has no
         * response_message.
         */
        private String responseMessage;

        @Override
        protected UserInfo doInBackground(JsonObject... params) {
            responseMessage = "";
            // Defaults to 0, so a reply without response_code saves no user data.
            int response_code = 0;
            JsonObject response = params[0];
            if (response.has("response_code")) {
                response_code = response.get("response_code").getAsInt();
            }

            if (response.has("response_message")) {
                responseMessage = response.get("response_message").getAsString();
            }

            // User data is saved only for code 1 with response_data.user_data present. Any other
            // shape, or a parse or save error, returns null and leads to postFail.
            if (response_code == 1 && response.has("response_data")) {
                try {
                    JsonObject jsonObject = response.getAsJsonObject("response_data");
                    if (jsonObject.has("user_data")) {
                        JSONObject user_json = new JSONObject(jsonObject.getAsJsonObject("user_data").toString());
                        // This reads apiController.context, so the controller must be set before
                        // execute, as postSuccess does. The save runs on the background thread.
                        return AppPreference.getInstance(apiController.context).saveUserData(user_json);
                    }
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(UserInfo mappingData) {
            // A null result means failure, and the message may be empty when the server sent none.
            if (mappingData != null) {
                callback.postSuccess(mappingData);
            } else {
                callback.postFail(getAPIController(), responseMessage);
            }
        }

        public WebControllerCallback getCallback() {
            return callback;
        }

        public void setCallback(WebControllerCallback callback) {
            this.callback = callback;
        }

        public UpdateUserInfoAPIController getAPIController() {
            return apiController;
        }

        public void setAPIController(UpdateUserInfoAPIController apiController) {
            this.apiController = apiController;
        }

    }
}
