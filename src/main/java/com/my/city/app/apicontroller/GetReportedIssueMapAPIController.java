/*
 * Loads reported issues for the map view and passes the raw JSON text to the callback. The shared
 * instance from `getController` cancels any pending call before sending the inherited base request
 * to the map URL.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

public class GetReportedIssueMapAPIController extends APIController<JsonObject> {

	/**
	 * Shared instance; its context and request object are reset on each `getController` call.
	 */
	private static GetReportedIssueMapAPIController controller;

	public static GetReportedIssueMapAPIController getController(Context context) {
		if (controller == null) {
			controller = new GetReportedIssueMapAPIController(context);
		}
		controller.context = context;
		controller.resetRequestObject();
		return controller;
	}

	public GetReportedIssueMapAPIController(Context context) {
		super(context);
	}


	public GetReportedIssueMapAPIController postData() {
		controller.queryList();
		return this;
	}

	@Override
	public void queryList() {
		cancelWebService();
		// Uses the same `reportedIssuesV2` caller as the list controller but with the map URL.
		service = WebServiceController.getInstance(context)
				.createRAIAPICaller().reportedIssuesV2(APIConstant.getReportedIssueMapAPI(), createRequest());
	}


	@Override
	protected void postSuccess(JsonObject json) {
		// Forwards the response without checking its code; a delivery exception reports a failure
		// with an empty message.
		try {
			if (callback != null) {
				callback.postSuccess(json.toString());
			}
		} catch (Exception e) {
			Print.log(e);
			postCallbackFail("");
		}

	}

}
