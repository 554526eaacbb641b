/*
 * Fetches the list of service request types and turns it into `UBServiceRequestCode` objects. Each
 * caller gets a new controller from `newInstance`. `postSuccess` hands the Gson response to a
 * `ParseAsyncTask`, which checks the response code and parses "response_data" off the main thread.
 * It then reports success with the list, or failure with the server message, from `onPostExecute`.
 * The static `parseServiceRequestCodes` maps each array entry's "value" and "text" to a code and
 * its description.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UBServiceRequestCode;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetServiceRequestTypesAPIController extends APIController<JsonObject> {

	/**
	 * Unlike the singleton controllers, this makes a fresh controller per call, so parallel
	 * requests do not share state.
	 */
	public static GetServiceRequestTypesAPIController newInstance(Context context) {
		GetServiceRequestTypesAPIController controller = new GetServiceRequestTypesAPIController(context);
		controller.resetRequestObject();
		return controller;
	}

	public GetServiceRequestTypesAPIController(Context context) {
		super(context);
	}


	@Override
	public void queryList() {
		cancelWebService();
		service = WebServiceController.getInstance(context).createGetMainAPICaller().callURL(APIConstant.getServiceRequestTypesAPI(), createRequest());
	}

	@Override
	protected void postSuccess(JsonObject json) {
		// Parsing is handed to a background task that carries this controller and the current
		// callback, so `onPostExecute` can report. An exception while starting the task is only
		// logged, and the callback is not told.
		try {
			ParseAsyncTask parseAsyncTask = new ParseAsyncTask();
			parseAsyncTask.setAPIController(this);
			parseAsyncTask.setCallback(callback);
			parseAsyncTask.execute(json);
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}


	public GetServiceRequestTypesAPIController postData() {
		createRequestForAPICall();
		// `queryList` sends the map from the inherited `createRequest()`; the map built by
		// `createRequestForAPICall` on the line above is not passed to it.
		queryList();
		return this;
	}


	/**
	 * Builds the JSON body and adds it as a "POST_JSON" part to the base map from
	 * `createRequest()`. This endpoint uses the key "session_key" with an underscore, where the
	 * other controllers send "sessionkey".
	 */
	public HashMap<String, RequestBody> createRequestForAPICall() {
		JSONObject json = new JSONObject();
		try {
			json.put("city_id", Utils.city_UDID);
			json.put("device_id", Constants.android_DeviceId);
			json.put("api_version", "6.0");
			// A web-login session wins over the app session; either is sent only for a logged-in
			// user.
			if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
				json.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
			} else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
				json.put("session_key", AppPreference.getInstance(context).getSessionId());
			}

		} catch (Exception e) {
			Print.printMessage(e);
		}

		HashMap<String, RequestBody> map = createRequest();
		map.put("POST_JSON", RequestBody.create(MediaType.parse("multipart/form-data"), json.toString()));
		return map;
	}

	/**
	 * Parses the service request codes from a JSON array string.
	 */
	public static List<UBServiceRequestCode> parseServiceRequestCodes(String serviceCodeDataJSON) {
		// A null or empty input returns an empty list. A parse error part-way through keeps the
		// codes already added; for example, [{"value":"A","text":"Leak"}] gives one code "A" with
		// description "Leak".
		List<UBServiceRequestCode> serviceRequestCodeList = new ArrayList<>();
		if (null != serviceCodeDataJSON && !TextUtils.isEmpty(serviceCodeDataJSON)) {
			try {
				JSONArray jsonArray = new JSONArray(serviceCodeDataJSON);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject serviceCodeObj = jsonArray.getJSONObject(i);
					if (null != serviceCodeObj) {
						UBServiceRequestCode serviceRequestCode = new UBServiceRequestCode();
						// `optString` yields "" when "value" or "text" is missing, so the entry is
						// still added.
						serviceRequestCode.setCode(serviceCodeObj.optString("value"));
						serviceRequestCode.setCodeDescription(serviceCodeObj.optString("text"));
						serviceRequestCodeList.add(serviceRequestCode);
					}
				}
			} catch (Exception e) {
				Print.printMessage(e.getMessage());
			}
		}
		return serviceRequestCodeList;
	}

	/**
	 * Static nested task, so it holds its controller and callback only through its own fields,
	 * which must be set before `execute`.
	 */
	public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, List<UBServiceRequestCode>> {

		private WebControllerCallback callback;
		private GetServiceRequestTypesAPIController apiController;
		/**
		 * Server message kept from `doInBackground` so `onPostExecute` can use it on failure.
		 */
		private String responseMessage;

		@Override
		protected List<UBServiceRequestCode> doInBackground(JsonObject... serviceRequestCodeResponse) {
			// Status is true only when "response_code" is present and equals 1; a missing code
			// counts as failure. The message defaults to "" when "response_message" is absent.
			responseMessage = "";
			boolean status = false;
			JsonObject jsonObject = serviceRequestCodeResponse[0];
			int response_code = 0;
			if (jsonObject.has("response_code")) {
				response_code = jsonObject.get("response_code").getAsInt();
				status = (response_code == 1);
			}

			if (jsonObject.has("response_message")) {
				responseMessage = jsonObject.get("response_message").getAsString();
			}

			// The task returns null for any non-success response, or when "response_data" is not
			// an array, because `getAsJsonArray` throws and the exception is caught.
			if (status && jsonObject.has("response_data")) {
				try {
					JsonArray serviceRequestCodeDataArray = jsonObject.getAsJsonArray("response_data");
					String serviceRequestCodeList = serviceRequestCodeDataArray.toString();
					return parseServiceRequestCodes(serviceRequestCodeList);
				} catch (Exception exception) {
					Print.printMessage(exception);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<UBServiceRequestCode> serviceRequestCodes) {
			// An empty list still counts as success; only null leads to `postFail` with the stored
			// server message, which may be "".
			if (null != serviceRequestCodes) {
				getCallback().postSuccess(serviceRequestCodes);
			} else {
				getCallback().postFail(getAPIController(), responseMessage);
			}
		}


		/**
		 * Accessors used by `postSuccess` to wire the task before it runs.
		 */
		public WebControllerCallback getCallback() {
			return callback;
		}

		public void setCallback(WebControllerCallback callback) {
			this.callback = callback;
		}

		public GetServiceRequestTypesAPIController getAPIController() {
			return apiController;
		}

		public void setAPIController(GetServiceRequestTypesAPIController apiController) {
			this.apiController = apiController;
		}
	}
}
