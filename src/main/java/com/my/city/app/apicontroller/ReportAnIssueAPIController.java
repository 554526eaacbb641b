/*
 * Submits a new issue report to the report API, attaching a file part when one is set, and passes
 * the raw reply text to the callback. getController returns one shared instance with the new
 * context and a reset request. postData cancels any report still in flight before sending.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.apicontroller.apicaller.RAIReportAPICaller;

public class ReportAnIssueAPIController extends APIController<JsonObject> {
	private static ReportAnIssueAPIController controller;

	public ReportAnIssueAPIController(Context context) {
		super(context);
	}

	public static ReportAnIssueAPIController getController(Context context) {
		if(controller == null){
			controller = new ReportAnIssueAPIController(context);
		}

		controller.context = context;
		controller.resetRequestObject();

		return controller;
	}


	public ReportAnIssueAPIController postData() {
		controller.queryList();
		return this;
	}
	

	@Override
	public void queryList() {
		cancelWebService();
		RAIReportAPICaller service = WebServiceController.getInstance(context).createRAIAPICaller();

		String url = APIConstant.getReportAndIssueAPI();

		// With a file, the multipart overload sends it alongside the form map; without one, only
		// the map is sent.
		if (fileBodyObject != null) {
			this.service = service.reportAnIssue(url, createRequest(), fileBodyObject);
		} else {
			this.service = service.reportAnIssue(url, createRequest());
		}
	}

	@Override
	public void postSuccess(JsonObject data) {
		try{
			if(callback != null){
				// The reply is forwarded without checking response_code. A null data throws and
				// ends in postCallbackFail with an empty message.
				callback.postSuccess(data.toString());
			}
		}catch (Exception e) {
			Print.log(e);
			postCallbackFail("");
		}
	}

}
