/*
 * Loads the payment site settings for the city. postData sends city, device, version and an
 * optional session key as one POST_JSON part. postSuccess starts ParseAsyncTask, which checks the
 * server status in the background. On success the task stores the raw response_data JSON in
 * AppPreference and builds a map from site Id to IncodeSiteSetting with parseIncodeSiteSettings.
 * The map then goes to the callback's postSuccess on the main thread; a server failure goes to
 * postFail with the server message. parseIncodeSiteSettings is static and public, so text stored
 * earlier can be parsed again without a network call.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.beans.IncodeSiteSetting;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetIncodeSiteSettingsAPIController extends APIController<JsonObject> {

	public GetIncodeSiteSettingsAPIController(Context context) {
		super(context);
	}

	public static GetIncodeSiteSettingsAPIController newInstance(Context context) {
		GetIncodeSiteSettingsAPIController controller = new GetIncodeSiteSettingsAPIController(context);
		controller.resetRequestObject();
		return controller;
	}

	@Override
	public void queryList() {
		cancelWebService();
		service = WebServiceController.getInstance(context).createGetMainAPICaller()
				.callURL(APIConstant.getIncodeSiteSetting(),createRequest());
	}

	@Override
	protected void postSuccess(JsonObject body) {
		try {
			ParseAsyncTask task = new ParseAsyncTask();
			task.setAPIController(this);
			task.setCallback(callback);
			task.execute(body);
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	public GetIncodeSiteSettingsAPIController postData() {
		createRequestForAPICall();
		queryList();
		return this;
	}

	public HashMap<String, RequestBody> createRequestForAPICall(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("city_id", Utils.city_UDID);
			jsonObject.put("device_id", Constants.android_DeviceId);
			jsonObject.put("api_version", "6.0");

			// A web login session key takes precedence over the stored session id, and only a
			// logged-in user sends either.
			if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
				jsonObject.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
			} else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
				jsonObject.put("session_key", AppPreference.getInstance(context).getSessionId());
			}


		} catch (Exception e) {
			Print.printMessage(e);
		}

		HashMap<String, RequestBody> data = createRequest();
		data.put("POST_JSON",RequestBody.create(MediaType.parse("multipart/form-data"), jsonObject.toString()));
		return data;
	}

	/**
	 * The controller must be set before execute: doInBackground reads its context to save the
	 * settings, and onPostExecute passes it to postFail.
	 */
	public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, HashMap<String,IncodeSiteSetting>> {

		private WebControllerCallback callback;
		private GetIncodeSiteSettingsAPIController apiController;
		private String message;

		@Override
		protected HashMap<String,IncodeSiteSetting>  doInBackground(JsonObject... args) {
			message = "";
			int response_code = 0;
			JsonObject body = args[0];
			if (body.has("response_code")) {
				response_code = body.get("response_code").getAsInt();
			}
			if (body.has("response_message")) {
				message = body.get("response_message").getAsString();
			}
			// Success needs response_code 1 and a response_data key; a missing code stays 0, so
			// that body returns null.
			if ((response_code == 1) && body.has("response_data")) {
				String jsonString = body.get("response_data").toString();
				// The raw JSON is saved before parsing, so it is stored even when parsing produces
				// an empty map.
				AppPreference.getInstance(apiController.getContext()).saveIncodeSiteSettings(jsonString);
				return parseIncodeSiteSettings(jsonString);
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(HashMap<String, IncodeSiteSetting> responseData) {
			// An empty map still counts as success; only null from doInBackground means failure.
			if (responseData != null) {
				callback.postSuccess(responseData);
			} else {
				callback.postFail(getAPIController(),message);
			}
		}


		public WebControllerCallback getCallback() {
			return callback;
		}

		public void setCallback(WebControllerCallback callback) {
			this.callback = callback;
		}

		public GetIncodeSiteSettingsAPIController getAPIController() {
			return apiController;
		}

		public void setAPIController(GetIncodeSiteSettingsAPIController apiController) {
			this.apiController = apiController;
		}

	}

	/**
	 * Expects an object like
	 * {"value":[{"Id":"A","ApplicationDisplayName":"Water","Configuration":{...}}]} and returns
	 * {"A": setting}. A missing or non-array value, or text that is not a JSON object, gives an
	 * empty map rather than null.
	 */
	public static HashMap<String, IncodeSiteSetting> parseIncodeSiteSettings(String responseData){
		HashMap<String, IncodeSiteSetting> siteList = new HashMap<>();

		try {
			JSONObject jo = new JSONObject(responseData);
			if(jo!=null && jo.has("value")){
				JSONArray jsonArray = jo.optJSONArray("value");
				if(jsonArray!=null){
					for(int i=0; i<jsonArray.length(); i++){
						JSONObject siteObject = jsonArray.optJSONObject(i);
						if(siteObject!=null){
							String id = siteObject.optString("Id");
							// Sites with a blank or missing Id are skipped, since the Id is the
							// map key.
							if( id == null || id.trim().length() <= 0) continue;
							try {
								IncodeSiteSetting setting = new IncodeSiteSetting();

								setting.setId(siteObject.optString("Id",""));
								setting.setApplicationDisplayName(siteObject.optString("ApplicationDisplayName",""));

								// If Configuration is missing, optJSONObject returns null and the
								// next call throws. The inner catch logs this and drops only this
								// site, so the loop goes on.
								JSONObject configuration = siteObject.optJSONObject("Configuration");

								setting.setConfigurationId(configuration.optString("Id",""));
								setting.setMaxAllowedPayment(Functions.parseDouble(configuration.optString("MaxAllowedPayment","0.0")));
								setting.setAllowOverPayments(configuration.optBoolean("AllowOverpayments",false));
								setting.setAllowPartialPayments(configuration.optBoolean("AllowPartialPayments",false));
								setting.setAllowMultipleAccountsPerTransaction(configuration.optBoolean("AllowMultipleAccountsPerTransaction",false));
								setting.setPendingActivityAffectsAccountBalance(configuration.optBoolean("PendingActivityAffectsAccountBalance",false));
								setting.setAllowOnlinePayments(configuration.optBoolean("AllowOnlinePayments",false));
								setting.setAllowAutoPayments(configuration.optBoolean("AllowAutoPayments",false));
								setting.setRestrictDraftDateRange(configuration.optBoolean("RestrictDraftDateRange",false));
								// When the server omits them, the draft day range defaults to days
								// 1 through 28.
								setting.setDraftDateMinPaymentDay(configuration.optInt("DraftDateMinPaymentDay",1));
								setting.setDraftDateMaxPaymentDay(configuration.optInt("DraftDateMaxPaymentDay",28));
								setting.setEnableConnectService(configuration.optBoolean("EnableConnectService",false));
								setting.setEnableDisconnectService(configuration.optBoolean("EnableDisconnectService",false));
								setting.setEmailRemindersEnabled(configuration.optBoolean("EmailRemindersEnabled",false));
								setting.setEnableNotificationsSignup(configuration.optBoolean("EnableNotificationsSignup",false));
								setting.setNotificationsSignupFormType(configuration.optString("NotificationsSignupFormType"));
								setting.setShowServiceRequests(configuration.optBoolean("ShowServiceRequests",false));
								setting.setSiteConnectionType(configuration.optString("SiteConnectionType",""));
								setting.setAllowDraftOnDueDateOnly(configuration.optBoolean("AllowDraftOnDueDateOnly",false));

								// If two sites share an Id, the later one replaces the earlier
								// entry.
								siteList.put(siteObject.optString("Id"), setting);
							} catch (Exception ex) {
								Print.printMessage(ex);
							}
						}

					}

				}
			}

		} catch (Exception e) {
			Print.printMessage(e);
		}

		return siteList;
	}
}
