/*
 * Asks the server to remove a linked user account identified by accountID. postData stores the ID
 * and sends it, with the login session key, as a JSON text part named POST_JSON; the no-argument
 * queryList resends the last stored ID. Unlike the shared controllers, getController builds a new
 * instance on each call and does not reset the request. postSuccess passes the server's message to
 * the callback as success when response_code is "1" and as failure otherwise.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.geocoder.MapRequest;
import com.my.city.app.utils.AppPreference;

import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONObject;

public class RemoveUserAccountAPIController extends APIController<JsonObject> {
	/**
	 * Stays empty until postData runs, so calling queryList before that sends an empty identifier.
	 */
	private String accountID = "";

	public RemoveUserAccountAPIController(Context context) {
		super(context);
	}
	
    public static RemoveUserAccountAPIController getController(Context context) {
    	// A fresh instance per call means the stored accountID and callback are not shared between
    	// callers.
    	RemoveUserAccountAPIController controller = new RemoveUserAccountAPIController(context);
		controller.context = context;

		return controller;
	}
    
    
	@Override
	public void queryList() {
		queryList(accountID);
	}
    
	public RemoveUserAccountAPIController postData(String accountID) {
		queryList(accountID);
		return this;
	}

	
	private void queryList(String accountID){
		this.accountID = accountID;
		cancelWebService();
		service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getRemoveUserAccountAPI(), createRequest(accountID));
	}
	
	
	@Override
	protected void postSuccess(JsonObject data) {
		try{
			String responseMessage = "";
			String responseCode = "";
			
			if(data != null){
				JSONObject jObject = new JSONObject(data.toString());
				responseMessage = jObject.optString("response_message", "");
				responseCode = jObject.optString("response_code", "-1");
			}
			
			if(callback != null){
				
				// Only "1" is success. A null data leaves the code empty and goes to postFail with
				// an empty message. The server's response_message is passed in both branches.
				if(responseCode.equalsIgnoreCase("1")){
					callback.postSuccess(responseMessage);
				}
				else{
					callback.postFail(this, responseMessage);
				}
			}
			
		}catch (Exception e) {
			// A parse failure is reported with an empty message.
			MapRequest.log(e);
			postCallbackFail("");
		}
	}
	
	
	
	private HashMap<String, RequestBody> createRequest(String accountID) {
		HashMap<String, RequestBody> map = createRequest();
		
		JSONObject json = new JSONObject();
		try{
			json.put("accountIdentifier", accountID);
			
			// The web login session takes precedence over the app session, and no key is added for
			// a logged-out user.
			if(AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()){
				json.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
			}
			else if(AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()){
				json.put("session_key", AppPreference.getInstance(context).getSessionId());
			}
			
		}catch (Exception e) {
			Print.printMessage(e);
		}
		
	    addPart("POST_JSON", json.toString());
		
		return map;
	}

}
