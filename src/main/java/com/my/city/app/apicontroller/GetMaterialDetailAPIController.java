/*
 * Fetches the detail of one material for a menu id and gives it to the callback as a single
 * Recycle. getController returns a shared static instance after resetting its request object and
 * updating its context. postData stores both ids and sends a multipart request built by
 * createRequest. postSuccess fills a Recycle from the first response_data element. Because the ids
 * are stored, queryList can resend the last request.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Recycle;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class GetMaterialDetailAPIController extends APIController<JsonObject> {

    /**
     * Created once and reused, so material_id and ITEM_MENU_ID always belong to whichever caller
     * posted last.
     */
    private static GetMaterialDetailAPIController controller;
    private String material_id;
    private String ITEM_MENU_ID;

    public GetMaterialDetailAPIController(Context context) {
        super(context);
        this.context=context;
    }

    @Override
    public void queryList() {
        queryMaterialList(material_id,ITEM_MENU_ID);
    }



    public static GetMaterialDetailAPIController getController(Context context){
        if (controller==null){
            controller=new GetMaterialDetailAPIController(context);
        }
        controller.resetRequestObject();
        controller.context=context;
        return controller;
    }


    public GetMaterialDetailAPIController postData(String material_id, String ITEM_MENU_ID) {
        controller.queryMaterialList(material_id,ITEM_MENU_ID);
        return this;
    }


    private void queryMaterialList(String id, String ID) {
        material_id=id;
        ITEM_MENU_ID=ID;
        cancelWebService();
        // Only the material id is trimmed; the menu id is sent as given.
        service= WebServiceController.getInstance(context).createMaterialAPICaller().
                getMaterialDetail(APIConstant.getMaterialDetailAPI(),
                        createRequest(ITEM_MENU_ID,material_id.trim()));
    }


    @Override
    protected void postSuccess(JsonObject object) {
        try {
            if (WebServiceController.isOKEY(object)){
                Recycle allRecyList =new Recycle();
                JsonArray allRecyJsonList = object.getAsJsonArray("response_data");
                // Only the first element is used. An empty or missing array throws, and the catch
                // turns that into a failure callback.
                allRecyList.setData(allRecyJsonList.get(0).getAsJsonObject());
                callback.postSuccess(allRecyList);
            }else {
                callback.postFail(this, object.get("response_message").getAsString());
            }
        }catch (Exception e){
            // After any exception, response_message is tried first. "Something went wrong." is
            // sent only when that read also fails, for example when the key is absent.
            try {
                callback.postFail(this, object.get("response_message").getAsString());
            }catch (Exception e2){
                Print.log(e2);
                callback.postFail(this, "Something went wrong.");
            }
        }
    }

    /**
     * Every part is sent as multipart/form-data text. The web login session takes priority over
     * the stored session id. sessionkey is left out unless the user is logged in and one of the
     * two sessions exists.
     */
    private HashMap<String, RequestBody> createRequest(String menuId, String materialId) {
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("city_id", RequestBody.create(MediaType.parse("multipart/form-data"), Utils.city_UDID));
        map.put("api_version", RequestBody.create(MediaType.parse("multipart/form-data"), "6.0"));
        map.put("menu_id", RequestBody.create(MediaType.parse("multipart/form-data"), menuId));
        map.put("device_id", RequestBody.create(MediaType.parse("multipart/form-data"), Constants.android_DeviceId + ""));
        map.put("material_id", RequestBody.create(MediaType.parse("multipart/form-data"), materialId));
        if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()){
            map.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getWebLoginSession()));

        }else {
            if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()){
                map.put("sessionkey", RequestBody.create(MediaType.parse("multipart/form-data"), AppPreference.getInstance(context).getSessionId()));
            }
        }
        return map;

    }

}
