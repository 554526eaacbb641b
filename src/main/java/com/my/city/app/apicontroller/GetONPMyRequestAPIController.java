/*
 * Requests one page of session-linked ONP requests from a start index and a page size, and passes
 * the raw response text to the callback. getController keeps a single static instance bound to the
 * application context. postData saves index and count, wraps the request fields in one JSON part
 * named onp_request, and sends it. postSuccess doesn't check the response code, so error payloads
 * reach callback.postSuccess too.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class GetONPMyRequestAPIController extends APIController<JsonObject> {

    private String index;
    private String countPerRequest;
    private static GetONPMyRequestAPIController controller;

    public GetONPMyRequestAPIController(Context context) {
        super(context);
    }

    @Override
    public void queryList() {
        queryList(index, countPerRequest);
    }

    public static GetONPMyRequestAPIController getController(Context context) {
        if (controller == null) {
            // getApplicationContext is used at creation and again on every call, so the long-lived
            // instance never keeps an Activity context.
            controller = new GetONPMyRequestAPIController(context.getApplicationContext());
        }
        controller.context = context.getApplicationContext();
        controller.resetRequestObject();
        return controller;
    }


    public GetONPMyRequestAPIController postData(String index, String countPerRequest) {
        controller.queryList(index, countPerRequest);
        return this;
    }

    private void queryList(String index, String countPerRequest) {
        // Saved so that queryList can resend the same page.
        this.index = index;
        this.countPerRequest = countPerRequest;
        cancelWebService();
        service = WebServiceController.getInstance(context).createONPAPICaller().
                getMyONPRequest(APIConstant.getOnpMyRequestAPI(), createRequest(index, countPerRequest));
    }

    @Override
    public void postSuccess(JsonObject response) {
        try {

            if (callback !=null){

                // With no callback set, the response is dropped without notice.
                callback.postSuccess(response.toString());
            }
        } catch (Exception e) {
            Print.log(e);
            // An exception thrown inside the callback is reported with an empty message.
            postCallbackFail("");
        }

    }

    private void sendPostFailCallback(JsonObject response) {
        try {
            if (response.has("response_message")) {
                postCallbackFail(response.get("response_message").getAsString());
            }
        } catch (Exception e) {
            postCallbackFail("Something went wrong.");
        }
    }

    private HashMap<String, RequestBody> createRequest(String index, String countPerRequest) {
        HashMap<String, RequestBody> map = new HashMap<>();
        try{

            JSONObject object=new JSONObject();
            // The "" prefix turns a null argument into the text "null", so the key is always
            // present rather than removed.
            object.put("index",""+index);
            object.put("count",""+countPerRequest);
            object.put("menu_id", Constants.parent_id);
            object.put("city_id", Utils.city_UDID);
            object.put("deviceuid", Constants.android_DeviceId);
            object.put("api_version", "6.0");
            // The web login session wins over the stored session id, and neither is sent when the
            // user isn't logged in.
            if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()){
                object.put("sessionkey", AppPreference.getInstance(context).getWebLoginSession());
            }else {
                if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
                    object.put("sessionkey", AppPreference.getInstance(context).getSessionId());
                }
            }

            map.put("onp_request",RequestBody.create(MediaType.parse("multipart/form-data"),object.toString()));
        }catch (Exception e){
            // If building the JSON fails, the map is returned empty and the call carries no
            // onp_request part.
            Print.printMessage(e);
        }
        return map;
    }

}
