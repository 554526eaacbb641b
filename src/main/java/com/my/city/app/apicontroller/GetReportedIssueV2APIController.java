/*
 * Loads the reported-issue list and passes the raw JSON text to the callback. The shared instance
 * from `getController` cancels any pending call before sending the inherited base request to the
 * list URL.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

public class GetReportedIssueV2APIController extends APIController<JsonObject> {

	/**
	 * Shared instance; its context and request object are reset on each `getController` call.
	 */
	private static GetReportedIssueV2APIController controller;

	public static GetReportedIssueV2APIController getController(Context context) {
		if (controller == null) {
			controller = new GetReportedIssueV2APIController(context);
		}
		controller.context = context;
		controller.resetRequestObject();
		return controller;
	}

	public GetReportedIssueV2APIController(Context context) {
		super(context);
	}


	public GetReportedIssueV2APIController postData() {
		controller.queryList();
		return this;
	}

	@Override
	public void queryList() {
		cancelWebService();
		// Same `reportedIssuesV2` caller as the map controller, but with the list URL.
		service = WebServiceController.getInstance(context)
				.createRAIAPICaller().reportedIssuesV2(APIConstant.getReportedIssueListAPI(), createRequest());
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
