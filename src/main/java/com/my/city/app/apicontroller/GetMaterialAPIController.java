/*
 * Fetches one page of the material list for a menu id, optionally filtered by search text, and
 * turns the response into Recycle objects. getMaterialList returns one shared static instance
 * after resetting its request object and replacing its context. postData saves the index, search
 * text and menu id, then builds the call through WebServiceController. postSuccess parses the
 * reply, caches an unfiltered first page in SyncDBHelper and stores accountInformation in
 * AppPreference and on this instance. It then records Has_more and calls the callback.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Recycle;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.utils.AppPreference;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetMaterialAPIController extends APIController<JsonObject> {

    private static final String TAG = "GetMaterialAPIController";
    /**
     * Created on the first getMaterialList call and reused after that, so all callers share index,
     * searchText, hasMore and accountInformation.
     */
    private static GetMaterialAPIController controller;
    private int index;
    private String searchText;
    private String ITEM_MENU_ID;
    private boolean hasMore;
    /**
     * Stays null until a response with an accountInformation object is parsed. A later response
     * without that key clears only the AppPreference copy, not this field.
     */
    private JSONObject accountInformation=null;

    public GetMaterialAPIController(Context context) {
        super(context);
        this.context = context;
    }

    public JSONObject getAccountInformation() {
        return accountInformation;
    }

    /**
     * True only when Has_more is present and equals "Yes" ignoring case, so "yes" gives true while
     * "No" or a missing key gives false. A value that can't be read as a string is logged and
     * gives false.
     */
    public static boolean hasMore(JsonObject object){
        try {
            if (object.has("Has_more")){
                return object.get("Has_more").getAsString().equalsIgnoreCase("Yes");
            }
        }catch (Exception e){
            Print.printMessage(e);
        }
        return false;
    }

    public static GetMaterialAPIController getMaterialList(Context context) {
        if (controller == null) {
            controller = new GetMaterialAPIController(context);
        }
        // The reset and the context swap run on every call, including the first, so the instance
        // always uses the latest caller's context.
        controller.resetRequestObject();
        controller.context = context;
        return controller;
    }

    /**
     * Never returns null: an empty list when isOKEY rejects the response, otherwise one Recycle
     * per response_data element in array order. If response_data is absent, jArr is null and
     * size() throws.
     */
    public static ArrayList<Recycle> pareGetMaterialAPIResponse(JsonObject object) {
        if (WebServiceController.isOKEY(object)) {
            ArrayList<Recycle> allRecyList = new ArrayList<>();
            JsonArray jArr = object.getAsJsonArray("response_data");
            for (int i = 0; i < jArr.size(); i++) {
                Recycle recycle = new Recycle();
                recycle.setData(jArr.get(i).getAsJsonObject());
                allRecyList.add(recycle);
            }
            return allRecyList;
        }
        return new ArrayList<>();
    }

    @Override
    public void queryList() {
        queryMaterialList(index, searchText, ITEM_MENU_ID);
    }


    public GetMaterialAPIController postData(int index, String searchText, String ITEM_MENU_ID) {
        // Acts on the static controller rather than this; the two are the same object when this
        // came from getMaterialList.
        controller.queryMaterialList(index, searchText, ITEM_MENU_ID);
        return this;
    }


    private void queryMaterialList(int i, String queryText, String ID) {
        // The values are saved before the call is built so that queryList can resend it and
        // postSuccess can tell whether this is the unfiltered first page.
        index = i;
        searchText = queryText;
        ITEM_MENU_ID = ID;
        cancelWebService();
        service = WebServiceController.getInstance(context).createMaterialAPICaller().
                getMaterialList(APIConstant.getMaterialListAPI(),
                        WebServiceController.createMaterialListRequestBody(context,
                                index, ITEM_MENU_ID, searchText.trim()));
    }


    public boolean isHasMore() {
        return hasMore;
    }


    @Override
    protected void postSuccess(JsonObject object) {
        try {
            if (WebServiceController.isOKEY(object)) {
                // Only page 0 with a blank search is cached. For example, index 0 with "  " is
                // saved, but index 20 or "glass" is not.
                if (index==0 && searchText.trim().length()==0){
                    Print.printMessage(TAG,"Data Saved on Offline db");
                    cacheResponse(object.toString());
                }
                ArrayList<Recycle> recycleAllList = GetMaterialAPIController.pareGetMaterialAPIResponse(object);
                // Runs for every OK response, so a response without accountInformation clears the
                // cached account in AppPreference.
                getAccountInformation(object);
                // hasMore is updated before the callback runs, so isHasMore() inside it gives this
                // page's value. It stays unchanged when the key is absent.
                if (object.has("Has_more")){
                    hasMore=object.get("Has_more").getAsString().equalsIgnoreCase("Yes");
                }
                callback.postSuccess(recycleAllList);
            } else {
                // A non-OK response without response_message throws here, and the catch below
                // reports "Something went wrong." instead.
                callback.postFail(this, object.get("response_message").getAsString());
            }
        } catch (Exception e) {
            Print.log(e);
            callback.postFail(this, "Something went wrong.");
        } finally {
            // Runs after success, failure and exception alike.
            isWebServiceRunning = false;
        }
    }

    /**
     * Overloads the public getter. A non-object accountInformation throws, is logged, and leaves
     * both stored copies unchanged.
     */
    private void getAccountInformation(JsonObject object) {
        try {
            if (!object.has("accountInformation")) {
                AppPreference.getInstance(getContext()).setCacheWasteAccount("");
                return;
            }
            JsonObject jsonObject = object.getAsJsonObject("accountInformation");
            if (jsonObject!=null){
                AppPreference.getInstance(getContext()).setCacheWasteAccount(jsonObject.toString());
                accountInformation=new JSONObject(jsonObject.toString());
            }
        }catch (Exception e){
            Print.printMessage(e);
        }

    }

    /**
     * A failed save is only logged, so the parsed list still reaches the callback.
     */
    private void cacheResponse(String response) {
        try {
            SyncDBHelper.getInstance(context).saveMaterialAPIResponse(response);
        } catch (Exception e) {
            Print.printMessage(TAG,
                    "Data not saved on Offline db",e);
            Print.printMessage(e);
        }
    }


}
