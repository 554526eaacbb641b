/*
 * Fetches the bill PDF data for one transaction. postData builds a JSON string with city, device,
 * API version, an optional session key and the transaction id, stored under the POST_JSON form
 * part, then calls queryList to send the request. A successful HTTP body goes to postSuccess,
 * which hands it to ParseAsyncTask. That task reads the server status off the main thread and
 * reports back on it: postSuccess gets the response_data string, and postFail gets the server
 * message.
 */
package com.my.city.app.apicontroller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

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

public class GetBillPdfAPIController extends APIController<JsonObject> {

	public GetBillPdfAPIController(Context context) {
		super(context);
	}

	public static GetBillPdfAPIController newInstance(Context context) {
		GetBillPdfAPIController controller = new GetBillPdfAPIController(context);
		controller.resetRequestObject();
		return controller;
	}

	@Override
	public void queryList() {
		// Cancels any earlier call before service is replaced by the new one.
		cancelWebService();
		service = WebServiceController.getInstance(context).createGetMainAPICaller()
				.callURL(APIConstant.getBillPdfAPI(),createRequest());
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

	public GetBillPdfAPIController postData(String transactionId) {
		// The request map must be built before queryList sends the request.
		createRequestForAPICall(transactionId);
		queryList();
		return this;
	}

	public HashMap<String, RequestBody> createRequestForAPICall(String transaction_id){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("city_id", Utils.city_UDID);
			jsonObject.put("device_id", Constants.android_DeviceId);
			jsonObject.put("api_version", "6.0");

			// A web login session key wins over the stored session id, and neither is sent unless
			// the user is logged in; with no session the JSON has no session_key at all.
			if (AppPreference.getInstance(context).isHasWebLoginSession() && AppPreference.getInstance(context).isUserLogin()) {
				jsonObject.put("session_key", AppPreference.getInstance(context).getWebLoginSession());
			} else if (AppPreference.getInstance(context).hasSessionData() && AppPreference.getInstance(context).isUserLogin()) {
				jsonObject.put("session_key", AppPreference.getInstance(context).getSessionId());
			}

			jsonObject.put("transactionId",transaction_id);

		} catch (Exception e) {
			Print.printMessage(e);
		}

		HashMap<String, RequestBody> data = createRequest();
		// The whole JSON object travels as one form part; a failed put above is only logged, so
		// the part then holds just the keys added before the failure.
		data.put("POST_JSON",RequestBody.create(MediaType.parse("multipart/form-data"), jsonObject.toString()));
		return data;
	}

	public static class ParseAsyncTask extends AsyncTask<JsonObject, Void, String> {

		private WebControllerCallback callback;
		private GetBillPdfAPIController apiController;
		private String message;

		@Override
		protected String doInBackground(JsonObject... args) {
			message = "";
			String response = "";
			// Starting at 0 means a body without response_code can never count as success.
			int response_code = 0;
			JsonObject body = args[0];
			if (body.has("response_code")) {
				response_code = body.get("response_code").getAsInt();
			}
			if (body.has("response_message")) {
				message = body.get("response_message").getAsString();
			}
			// Success needs response_code 1 and a response_data key; anything else returns null,
			// which onPostExecute turns into postFail with response_message, or "" if the server
			// sent none.
			if ((response_code == 1) && body.has("response_data")) {
				response = body.get("response_data").getAsString();
			} else {
				return null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(String responseData) {
			// An empty response_data string is handled like a failure, so the callback never
			// receives "" as a success.
			if (responseData != null && !TextUtils.isEmpty(responseData)) {
				callback.postSuccess(responseData);
			} else {
				callback.postFail(getAPIController(), message);
			}
		}

		public WebControllerCallback getCallback() {
			return callback;
		}

		public void setCallback(WebControllerCallback callback) {
			this.callback = callback;
		}

		public GetBillPdfAPIController getAPIController() {
			return apiController;
		}

		public void setAPIController(GetBillPdfAPIController apiController) {
			this.apiController = apiController;
		}
	}
}
