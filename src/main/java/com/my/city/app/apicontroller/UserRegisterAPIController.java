/*
 * Sends a registration request and reduces the server's answer to a yes/no result for a callback.
 * postData builds a JSON body from the user's names, phone, email and password plus the city and
 * device ids. queryList cancels any running call and starts the register call through
 * WebServiceController. postSuccess hands the response to a ParseAsyncTask, which checks
 * response_code and the successful flag in the background. Back on the UI thread, it calls
 * postSuccess or postFail on the controller's callback.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class UserRegisterAPIController extends APIController<JsonObject>
{
    //------------------------------------------------
    // Base Methods
    //------------------------------------------------

    public UserRegisterAPIController(Context _context)
    {
        super(_context);
    }

    /**
     * Resets the inherited request object before the controller is returned, so postData starts
     * from that reset state.
     */
    public static UserRegisterAPIController newInstance(Context context)
    {
        UserRegisterAPIController controller = new UserRegisterAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    /**
     * Cancels the call held in service first and stores the new one there. The request sent is the
     * result of the inherited createRequest().
     */
    @Override
    public void queryList()
    {
        cancelWebService();

        // call APIController
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getRegisterAPI(), createRequest());
    }

    /************************************************/
    @Override
    protected void postSuccess(JsonObject twitterList)
    {
        // A new task is built for each response because an AsyncTask runs only once. No Context is
        // given to it, since this parse saves nothing and only reads the JSON.
        try
        {
            // parse the register response in the background
            UserRegisterAPIController.ParseAsyncTask task = new UserRegisterAPIController.ParseAsyncTask();
            task.setAPIController(this);
            task.setCallback(callback);
            task.execute(twitterList);
        } catch(Exception e)
        {
            Print.printMessage(e);
        }

    }



    /************************************************/
    //------------------------------------------------
    // Helper Methods
    //------------------------------------------------

    /************************************************/
    public UserRegisterAPIController postData(String firstName, String lastName, String phoneNumber, String password, String email)
    {

        // Create Request Body
        createRequestForAPICall(firstName, lastName, phoneNumber, password, email);

        // Call Controller
        queryList();

        // postData returns this for chaining; the map built by createRequestForAPICall is not
        // stored by it.
        return this;
    }

    /************************************************/
    public HashMap<String, RequestBody> createRequestForAPICall(String firstName, String lastName, String phoneNumber, String password, String email)
    {
        // Keys are capitalized (Email, Password, PhoneNumber, FirstName, LastName), while city_id,
        // device_id and api_version stay lower case, e.g.
        // {"Email":"e","Password":"p",...,"api_version":"6.0"}.
        JSONObject bodyJson = new JSONObject();
        try
        {
            bodyJson.put("city_id", Utils.city_UDID);
            bodyJson.put("device_id", Constants.android_DeviceId);
            bodyJson.put("Email", email);
            bodyJson.put("Password", password);
            bodyJson.put("PhoneNumber", phoneNumber);
            bodyJson.put("FirstName", firstName);
            bodyJson.put("LastName", lastName);
            bodyJson.put("api_version", "6.0");
        } catch(Exception ex)
        {
            // A failing put is logged, and the body keeps only the fields added before it.
            Print.printMessage(ex);
        }
        //  call SuperClass create Request
        HashMap<String, RequestBody> map = createRequest();

        // Sent as one POST_JSON part alongside whatever the inherited createRequest map already
        // holds.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), bodyJson.toString());
        map.put("POST_JSON", requestBody);

        return map;
    }

    /************************************************/
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, Boolean>
    {
        private WebControllerCallback callback = null;
        private UserRegisterAPIController apiController =null;
        /**
         * Written in doInBackground and read in onPostExecute. It is reset to empty at the start
         * of each run, so no earlier value carries over.
         */
        private String responseMessage;

        @Override
        protected Boolean doInBackground(JsonObject... jsons)
        {
            responseMessage = "";
            boolean successful = false;
            JsonObject rootObject = jsons[0];
            int code = 0;

            if(rootObject.has("response_code"))
                code = rootObject.get("response_code").getAsInt();

            if(rootObject.has("response_message"))
                responseMessage = rootObject.get("response_message").getAsString();


            // A missing response_code stays 0 and, like any code other than 1, yields false.
            if(code != 1)
                return false;

            // Success needs both code 1 and response_data.successful true. A missing flag, a
            // missing response_data, or a response_data that is not an object (caught below)
            // leaves the result false.
            if(rootObject.has("response_data"))
            {
                try
                {
                    JsonObject data = rootObject.getAsJsonObject("response_data");
                    if(data.has("successful"))
                        successful = data.get("successful").getAsBoolean();

                } catch(Exception e)
                {
                    Print.printMessage(e);
                }
            }
            return successful;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            // doInBackground returns only true or false, never null, so unboxing here cannot fail.
            // On success, true itself is passed to the callback as the result object.
            if(aBoolean)
            {
                callback.postSuccess(aBoolean);
            }
            else
            {
                // Failure hands over the controller and the server's message, which is empty when
                // the response had none.
                callback.postFail(getAPIController(), responseMessage);

            }
        }

        public WebControllerCallback getCallback()
        {
            return callback;
        }

        public void setCallback(WebControllerCallback callback)
        {
            this.callback = callback;
        }

        public UserRegisterAPIController getAPIController()
        {
            return apiController;
        }

        public void setAPIController(UserRegisterAPIController apiController)
        {
            this.apiController = apiController;
        }
    }
}
