/*
 * Sends a login request and turns the server's answer into a stored user. postData builds a JSON
 * body from the credentials plus the city and device ids. queryList cancels any running call and
 * starts the login call through WebServiceController. postSuccess receives the response JsonObject
 * and runs a ParseAsyncTask. Its background step checks response_code and saves user and session
 * data through AppPreference, and its UI-thread step reports either the UserInfo or the response
 * message to the controller's callback.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

public class UserLoginAPIController extends APIController<JsonObject>
{
    //------------------------------------------------
    // Base Methods
    //------------------------------------------------

    public UserLoginAPIController(Context _context)
    {
        super(_context);
    }

    /**
     * Calls resetRequestObject on the new controller before returning it, so callers always get a
     * controller whose inherited request object has just been reset.
     */
    public static UserLoginAPIController getUserLoginAPIController(Context context)
    {
        UserLoginAPIController controller = new UserLoginAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    /**
     * Cancels any call still held in service before starting a new one, and stores the new call
     * object back into service so the next queryList or cancel acts on it.
     */
    @Override
    public void queryList()
    {
        cancelWebService();

        // Create Request
        createRequest();

        // call APIController
        service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getUserLoginAPI(), createRequest());
    }

    /************************************************/
    @Override
    protected void postSuccess(JsonObject data)
    {
        // A new task is built for each response because an AsyncTask instance can be executed only
        // once. The controller and its current callback are copied in so the task can report back
        // after this method has returned.
        try
        {
            // parse the login response in the background
            ParseAsyncTask task = new ParseAsyncTask();
            task.setContext(context);
            task.setAPIController(this);
            task.setCallback(callback);
            // execute must be called from the UI thread. doInBackground then runs off that thread,
            // and onPostExecute comes back to it.
            task.execute(data);
        } catch(Exception e)
        {
            // A failure while setting up or starting the task is only logged, so in that case the
            // callback receives neither success nor failure.
            Print.printMessage(e);
        }

    }

    /************************************************/
    //------------------------------------------------
    // Helper Methods
    //------------------------------------------------
    public UserLoginAPIController postData(String userName, String password)
    {
        // The map returned here is not stored by postData. queryList passes the result of the
        // inherited no-argument createRequest() to the API caller.
        createRequest(userName, password);

        // Starts the call at once; returning this lets the call be chained.
        queryList();
        return this;
    }

    /************************************************/
    private HashMap<String, RequestBody> createRequest(String userName, String password)
    {
        // The body is a flat JSON object: the two credentials, city_id and device_id read from
        // static fields, and a fixed api_version, e.g.
        // {"username":"u","password":"p","city_id":...,"device_id":...,"api_version":"6.0"}.
        JSONObject bodyJson = new JSONObject();
        try
        {
            bodyJson.put("username", userName);
            bodyJson.put("password", password);
            bodyJson.put("city_id", Utils.city_UDID);
            bodyJson.put("device_id", Constants.android_DeviceId);
            bodyJson.put("api_version", "6.0");
        } catch(Exception ex)
        {
            // put is declared to throw JSONException. If it does, the failure is logged and the
            // body keeps only the fields added before it.
            Print.printMessage(ex);
        }
        //  call SuperClass create Request
        HashMap<String, RequestBody> map = createRequest();

        // The whole JSON text becomes a single part under the key POST_JSON. It is added to the
        // map from the inherited createRequest, so any entries that method supplies travel with
        // it.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), bodyJson.toString());
        map.put("POST_JSON", requestBody);

        return map;
    }
    //------------------------------------------------
    // Dummy
    //------------------------------------------------

    private JsonObject createDummyObject()
    {
        // Parses a fixed JSON literal into a JsonObject with the shape ParseAsyncTask reads:
        // response_code 1 plus user_data and session_data objects.
        JsonParser parser = new JsonParser();
        String com = "{\"response_code\":1,\"response_message\":\"success\",\"user_data\":{\"first_name\":\"Demo\",\"last_name\":\"Admin\",\"user_store_id\":\"2\",\"user_store_user_id\":\"\",\"phone\":\"1234567890\",\"email\":\"demo.admin@mail.example\",\"city_id\":\"CITY_ID_PLACEHOLDER\",\"ub_info\":[{\"Id\":\"6350360e-f104-4ffc-bf34-a79a00eb5be3\",\"AccountNumber\":\"B15-000004-000\",\"AccountClass\":\"RES\",\"Status\":\"Active\",\"FirstName\":\"Name\",\"LastName\":\"Tool\",\"ContactFullName\":\"Name Tool\",\"ServiceAddressLocation\":\"Tool1264 ToolStreet\",\"ServiceAddressCity\":\"Lubbock\",\"ServiceAddressState\":\"TX\",\"ServiceAddressZip\":\"79414\",\"ContactAddressLine1\":\"Tool1264 ToolStreet \",\"ContactAddressLine2\":\"\",\"ContactAddressCity\":\"LUBBOCK,\",\"ContactAddressState\":\"TX\",\"ContactAddressZip\":\"79414\",\"EmailAddress\":\"\",\"PhoneNumber\":\"(123) 456-7890\"},{\"Id\":\"befd0d89-b12d-4d8b-a531-a65e0089e992\",\"AccountNumber\":\"mb1-000822-000\",\"AccountClass\":\"RES\",\"Status\":\"Active\",\"FirstName\":\"Alex\",\"LastName\":\"Doe\",\"ContactFullName\":\"Alex Doe\",\"ServiceAddressLocation\":\"822 Sample Road\",\"ServiceAddressCity\":\"Santa Fe\",\"ServiceAddressState\":\"NM\",\"ServiceAddressZip\":\"87501\",\"ContactAddressLine1\":\"line one\",\"ContactAddressLine2\":\"line two\",\"ContactAddressCity\":\"city\",\"ContactAddressState\":\"state\",\"ContactAddressZip\":\"zip\",\"EmailAddress\":\"jordan.sample@mail.example\",\"PhoneNumber\":\"(555) 010-0001\"},{\"Id\":\"0650350c-1646-4723-b2f6-a5bf00bc31da\",\"AccountNumber\":\"mb1-112500-000\",\"AccountClass\":\"RES\",\"Status\":\"Active\",\"FirstName\":\"Jefferson Airplane\",\"LastName\":\"\",\"ContactFullName\":\"Jefferson Airplane\",\"ServiceAddressLocation\":\"1125 Sample Road\",\"ServiceAddressCity\":\"SF\",\"ServiceAddressState\":\"NM\",\"ServiceAddressZip\":\"87501\",\"ContactAddressLine1\":\"1125 Sample Road\",\"ContactAddressLine2\":\"\",\"ContactAddressCity\":\"SF\",\"ContactAddressState\":\"NM\",\"ContactAddressZip\":\"87505\",\"EmailAddress\":\"CASEY.DEMO@MAIL.EXAMPLE\",\"PhoneNumber\":\"\"},{\"Id\":\"7bf38ae5-a97d-4f6b-9e7b-a46600c03231\",\"AccountNumber\":\"ABC-000030-000\",\"AccountClass\":\"RES\",\"Status\":\"Active\",\"FirstName\":\"Chris\",\"LastName\":\"Example\",\"ContactFullName\":\"Chris Example\",\"ServiceAddressLocation\":\"9003 EXAMPLE St\",\"ServiceAddressCity\":\"Lubbock\",\"ServiceAddressState\":\"TX\",\"ServiceAddressZip\":\"79414\",\"ContactAddressLine1\":\"New Address\",\"ContactAddressLine2\":\"\",\"ContactAddressCity\":\"New City\",\"ContactAddressState\":\"New State\",\"ContactAddressZip\":\"New Zip\",\"EmailAddress\":\"CASEY.DEMO@MAIL.EXAMPLE\",\"PhoneNumber\":\"\"},{\"Id\":\"5be47bc7-caf6-4522-8a14-a90300be4012\",\"AccountNumber\":\"WAL-000000-006\",\"AccountClass\":\"RES\",\"Status\":\"Active\",\"FirstName\":\"Meter\",\"LastName\":\"Tester\",\"ContactFullName\":\"Meter Tester\",\"ServiceAddressLocation\":\"4215 Demo Loop\",\"ServiceAddressCity\":\"Lubbock\",\"ServiceAddressState\":\"TX\",\"ServiceAddressZip\":\"79414\",\"ContactAddressLine1\":\"4215 Demo Loop\",\"ContactAddressLine2\":\"\",\"ContactAddressCity\":\"Lubbock\",\"ContactAddressState\":\"TX\",\"ContactAddressZip\":\"79414\",\"EmailAddress\":\"sam.tester@mail.example\",\"PhoneNumber\":\"(555) 010-0002\"},{\"Id\":\"74d556bf-a4ba-4a08-b55b-a45600b58770\",\"AccountNumber\":\"mbp-222200-001\",\"AccountClass\":\"RES\",\"Status\":\"Active\",\"FirstName\":\"Buffalo\",\"LastName\":\"Springfield\",\"ContactFullName\":\"Buffalo Springfield\",\"ServiceAddressLocation\":\"2222p Sample Road\",\"ServiceAddressCity\":\"SF\",\"ServiceAddressState\":\"NM\",\"ServiceAddressZip\":\"87501\",\"ContactAddressLine1\":\"1015 Sample Road\",\"ContactAddressLine2\":\"\",\"ContactAddressCity\":\"Santa Fe\",\"ContactAddressState\":\"NM\",\"ContactAddressZip\":\"87501\",\"EmailAddress\":\"robin.demo@mail.example\",\"PhoneNumber\":\"\"},{\"Id\":\"fbb1b476-afe5-42c8-888b-a8aa00ae29aa\",\"AccountNumber\":\"001-000005-000\",\"AccountClass\":\"RES\",\"Status\":\"Active\",\"FirstName\":\"Name\",\"LastName\":\"Tool\",\"ContactFullName\":\"Name Tool\",\"ServiceAddressLocation\":\"Tool6736 ToolStreet\",\"ServiceAddressCity\":\"Lubbock\",\"ServiceAddressState\":\"TX\",\"ServiceAddressZip\":\"79414\",\"ContactAddressLine1\":\"Tool6736 ToolStreet \",\"ContactAddressLine2\":\"\",\"ContactAddressCity\":\"Lubbock,\",\"ContactAddressState\":\"TX\",\"ContactAddressZip\":\"79414\",\"EmailAddress\":\"CASEY.DEMO@MAIL.EXAMPLE\",\"PhoneNumber\":\"(123) 123-1234\"},{\"Id\":\"605c9a59-eb19-4aef-bcf2-a84801123f0b\",\"AccountNumber\":\"MER-000001-000\",\"AccountClass\":\"RES\",\"Status\":\"New\",\"FirstName\":\"Jordan\",\"LastName\":\"Sample\",\"ContactFullName\":\"Jordan Sample\",\"ServiceAddressLocation\":\"1321 Test Dr\",\"ServiceAddressCity\":\"Lubbock\",\"ServiceAddressState\":\"TX\",\"ServiceAddressZip\":\"79414\",\"ContactAddressLine1\":\"1234 56th Street\",\"ContactAddressLine2\":\"\",\"ContactAddressCity\":\"Lubbock\",\"ContactAddressState\":\"TX\",\"ContactAddressZip\":\"79444\",\"EmailAddress\":\"\",\"PhoneNumber\":\"(555) 010-0003\"},{\"Id\":\"6b3ecbf9-bd19-4b4b-847a-a7b4004f5374\",\"AccountNumber\":\"745-000001-000\",\"AccountClass\":\"RES\",\"Status\":\"Active\",\"FirstName\":\"Quinn\",\"LastName\":\"Placeholder\",\"ContactFullName\":\"Quinn Placeholder\",\"ServiceAddressLocation\":\"1684 Sample Ln\",\"ServiceAddressCity\":\"Dallas\",\"ServiceAddressState\":\"TX\",\"ServiceAddressZip\":\"75207\",\"ContactAddressLine1\":\"1684 Sample Ln\",\"ContactAddressLine2\":\"\",\"ContactAddressCity\":\"Dallas\",\"ContactAddressState\":\"TX\",\"ContactAddressZip\":\"75207\",\"EmailAddress\":\"lee.test@mail.example\",\"PhoneNumber\":\"\"},{\"Id\":\"6fadab4a-3c70-49e4-85cc-a76d00fd7292\",\"AccountNumber\":\"mb1-959002-000\",\"AccountClass\":\"RES\",\"Status\":\"Disconnect\",\"FirstName\":\"Name\",\"LastName\":\"Tool\",\"ContactFullName\":\"Name Tool\",\"ServiceAddressLocation\":\"Tool8028 ToolStreet\",\"ServiceAddressCity\":\"Lubbock\",\"ServiceAddressState\":\"TX\",\"ServiceAddressZip\":\"79414\",\"ContactAddressLine1\":\"Tool8028 ToolStreet \",\"ContactAddressLine2\":\"\",\"ContactAddressCity\":\"LUBBOCK,\",\"ContactAddressState\":\"TX\",\"ContactAddressZip\":\"79414\",\"EmailAddress\":\"\",\"PhoneNumber\":\"\"}],\"id\":\"238\"},\"session_data\":{\"city_id\":\"CITY_ID_PLACEHOLDER\",\"device_id\":\"1234\",\"user_id\":\"238\",\"session_id\":\"SESSION_ID_PLACEHOLDER\",\"date_added\":\"2019-12-10 23:02:34\",\"expiry\":\"2019-12-11 00:02:34\",\"access_token\":\"ACCESS_TOKEN_PLACEHOLDER\",\"refresh_token\":\"REFRESH_TOKEN_PLACEHOLDER\"}}";
        JsonObject obj = parser.parse(com).getAsJsonObject();
        return obj;
    }

    /************************************************/
    public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, UserInfo>
    {
        /**
         * Passed to AppPreference.getInstance in the background step, so it must be set through
         * setContext before execute.
         */
        private Context context = null;
        private UserLoginAPIController APIController = null;
        /**
         * Receives the outcome in onPostExecute; it must be set before execute, or reporting the
         * result throws a NullPointerException.
         */
        private WebControllerCallback callback = null;

        /**
         * The defaults of 0 and empty string mean a response without these keys counts as a
         * failure reported with an empty message. Both are written in doInBackground and read
         * later in onPostExecute, which AsyncTask runs only after the background step has
         * finished.
         */
        private int response_code = 0;
        private String response_message = "";

        @Override
        protected UserInfo doInBackground(JsonObject... jsons)
        {
            // Only the first argument is read, so execute is expected to receive exactly one
            // JsonObject.
            JsonObject rootObject = jsons[0];
            if(rootObject.has("response_code"))
                response_code = rootObject.get("response_code").getAsInt();

            if(rootObject.has("response_message"))
                response_message = rootObject.get("response_message").getAsString();

            UserInfo userInfo = null;
            // Any code other than 1, including a missing code left at 0, returns null before
            // anything is saved. onPostExecute then reports failure with the server's message.
            if(response_code != 1)
                return userInfo;


            // With code 1 but no user_data, null is still returned, and the failure carries
            // whatever response_message held.
            if(rootObject.has("user_data"))
            {
                try
                {
                    JsonObject data = rootObject.getAsJsonObject("user_data");
                    // AppPreference's save methods are called with org.json objects, so each Gson
                    // object is round-tripped through its JSON text.
                    JSONObject userObject = new JSONObject(data.toString());
                    // userInfo is assigned before session data is handled. A later exception in
                    // this block therefore still leaves a non-null result, and the login is
                    // reported as successful.
                    userInfo=AppPreference.getInstance(context).saveUserData(userObject);

                    // If session_data is absent, getAsJsonObject gives null and the next line
                    // throws. The catch below logs it without clearing userInfo, and no session
                    // data is saved.
                    JsonObject session_data = rootObject.getAsJsonObject("session_data");
                    JSONObject sesionObject = new JSONObject(session_data.toString());
                    AppPreference.getInstance(context).saveSessionData(sesionObject);

                } catch(Exception e)
                {
                    Print.printMessage(e);
                }
            }
            return userInfo;
        }

        @Override
        protected void onPostExecute(UserInfo userinfo)
        {
            // Runs on the UI thread: a non-null UserInfo means success, and null means failure
            // with the message captured in doInBackground.
            if(userinfo != null)
            {
                callback.postSuccess(userinfo);
            }
            else
            {
                // Failure reports the controller set through setAPIController together with
                // response_message, which is empty when the response had no message.
                callback.postFail(getAPIController(), response_message);
            }
        }
        //------------------------------------------------
        // Getter Setter
        //------------------------------------------------

        public WebControllerCallback getCallback()
        {
            return callback;
        }

        /**
         * Set by postSuccess before execute; onPostExecute dereferences it without a null check.
         */
        public void setCallback(WebControllerCallback callback)
        {
            this.callback = callback;
        }

        public Context getContext()
        {
            return context;
        }

        public void setContext(Context context)
        {
            this.context = context;
        }

        /**
         * The controller is held only so it can be handed to the callback on failure.
         */
        public void setAPIController(UserLoginAPIController APIController)
        {
            this.APIController = APIController;
        }

        public UserLoginAPIController getAPIController()
        {
            return APIController;
        }

    }

}
