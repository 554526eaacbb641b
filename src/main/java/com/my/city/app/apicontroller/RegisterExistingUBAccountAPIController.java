/*
 * Sends the answers for registering an existing UB account and parses the account that comes back.
 * postData packs the answer map, together with city, device and session values, into one JSON
 * string sent as the POST_JSON part, and queryList then cancels any running call and posts it.
 * Each newInstance call returns a fresh controller, unlike the shared instances elsewhere.
 * postSuccess hands the reply to ParseAsyncTask. The task parses it in doInBackground and reports
 * either the Account or the server message from onPostExecute.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.Account;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterExistingUBAccountAPIController extends APIController<JsonObject>{

	public RegisterExistingUBAccountAPIController(Context context) {
		super(context);
	}

	
	/*
	 * Initialize the request object
	 * Always call this method for new request
	 */
	public static RegisterExistingUBAccountAPIController newInstance(Context context){
		RegisterExistingUBAccountAPIController newInstance = new RegisterExistingUBAccountAPIController(context);
		newInstance.resetRequestObject();
		
		return newInstance;
	}
	

	
	/**
	 * The POST_JSON body is built from params first, and queryList then sends the call.
	 */
	public RegisterExistingUBAccountAPIController postData(Map<String, String> params){
		createRequestForAPICall(params);
		queryList();
		
		return this;
	}

	
	@Override
	public void queryList() {
		cancelWebService();
		service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getRegisterExistingUBAccountAPI(), createRequest());
	}
	
	public HashMap<String, RequestBody> createRequestForAPICall(Map<String, String> params){
		
		JSONObject json = new JSONObject();
		
		try{
			json.put("city_id", Utils.city_UDID);
			json.put("device_id", Constants.android_DeviceId);
			json.put("api_version", "6.0");
			
			// The web login session takes precedence over the app session. Neither is added for a
			// logged-out user.
			if(AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()){
				json.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
			}
			else if(AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()){
				json.put("session_key", AppPreference.getInstance(context).getSessionId());
			}

			
			// Each map entry becomes {"key":...,"value":...} in the questionnaire array, in the
			// map's key order; for example {"zip":"12345"} gives [{"key":"zip","value":"12345"}].
			// A null params leaves out the questionnaire key entirely.
			if(params != null){
				JSONArray jsonArray = new JSONArray();
				
				Set<String> keys = params.keySet();
				for(String key: keys){
					String value = params.get(key);
					
					JSONObject questionnaireJson = new JSONObject();
					questionnaireJson.put("key", key);
					questionnaireJson.put("value", value);
					jsonArray.put(questionnaireJson);
				}
				
				json.put("questionnaire", jsonArray);
			}
			
		}catch (Exception e) {
			Print.printMessage(e);
		}
		
		HashMap<String, RequestBody> request = createRequest();
		
	    // The whole JSON travels as one text part rather than as separate form fields.
	    RequestBody bodyContent = RequestBody.create(MediaType.parse("multipart/form-data"), json.toString());
		request.put("POST_JSON", bodyContent);
		
		return request;
	}
	
	
	@Override
	protected void postSuccess(JsonObject data) {
		try{
			// A new task is made for each reply because an AsyncTask can only be executed once.
			ParseAsyncTask task = new ParseAsyncTask();
			task.setAPIController(this);
			task.setCallback(callback);
			task.execute(data);
			
		}catch (Exception e) {
			Print.printMessage(e);
		}
	}
	
	/*
	 * AsyncTask to parse data.
	 */
	public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, Account>{
		 private WebControllerCallback callback;
		 private RegisterExistingUBAccountAPIController apiController;
		 /**
		  * Set in doInBackground and read in onPostExecute, so a failure can pass on the server's
		  * own message.
		  */
		 private String responseMessage = "";
		 
		 @Override
		protected Account doInBackground(JsonObject... params) {
			 responseMessage = "";
			Account parsedData = new Account();
			
			JsonObject objData = params[0];
			
			// A missing response_code stays 0, which counts as failure. getAsInt also accepts a
			// numeric string such as "1".
			int responseCode = 0;
			if(objData.has("response_code")){
				responseCode = objData.get("response_code").getAsInt();
			}
			
			if(objData.has("response_message")){
				responseMessage = objData.get("response_message").getAsString();
			}
			
			
			// Success needs both code 1 and a response_data key; otherwise null is returned and
			// onPostExecute calls postFail with responseMessage. If parsing throws, for example
			// when response_data is not an object, the empty Account is still returned and is
			// reported as success.
			if(responseCode == 1 && objData.has("response_data")){
				try{
					String jsonValue = objData.getAsJsonObject("response_data").toString();
					parsedData = parseRegisteredAccountInfo(jsonValue);
				}catch (Exception e) {
					Print.printMessage(e);
				}	
			}else{
				
				return null;
			}
			
			return parsedData;
		}

		@Override
		protected void onPostExecute(Account result) {
			
			if(result != null){
				callback.postSuccess(result);
			}
			else{
				callback.postFail(getAPIController(), responseMessage);
			}
		}

		public WebControllerCallback getCallback() {
			return callback;
		}

		public void setCallback(WebControllerCallback callback) {
			this.callback = callback;
		}

		public void setAPIController(RegisterExistingUBAccountAPIController apiController) {
			this.apiController = apiController;
		}

		public RegisterExistingUBAccountAPIController getAPIController() {
			return apiController;
		}
	}
	
	
	
	
	/**
	 * Returns an empty Account for null or empty input. Otherwise it builds the Account from the
	 * AccountBasic object and attaches the financial data parsed from AccountFinancial; a missing
	 * object reaches those parsers as null. On an exception, whatever was built before it is
	 * returned.
	 */
	public static Account parseRegisteredAccountInfo(String jsonStr){
		Account parsedData = new Account();
		
		if(jsonStr == null || TextUtils.isEmpty(jsonStr))
			return parsedData;
		
		try{
			JSONObject json = new JSONObject(jsonStr);
			JSONObject jsonAccountBasic = json.optJSONObject("AccountBasic");
			JSONObject jsonAccountFinancial = json.optJSONObject("AccountFinancial");
			
			parsedData = GetAccountUserAPIController.parseUBAccountJson(jsonAccountBasic);			
			parsedData.setAccountFinancial(GetUBAccountDetailAPIController.parseAccountFinancialJsonObject(jsonAccountFinancial));
			
		}catch (Exception e) {
			Print.printMessage(e.getMessage());
		}
		
		return parsedData;
	}
}
