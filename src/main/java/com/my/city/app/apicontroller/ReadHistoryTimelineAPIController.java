/*
 * Reads the history timeline of a reported issue from the RAI history API and gives the callback
 * the reply as a JSON string. getController reuses a single instance, and postData cancels any
 * earlier call before queueing the new one.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;

public class ReadHistoryTimelineAPIController extends APIController<JsonObject> {
	private static ReadHistoryTimelineAPIController controller;

	public ReadHistoryTimelineAPIController(Context context) {
		super(context);
	}
	
    public static ReadHistoryTimelineAPIController getController(Context context) {
		if(controller == null){
			controller = new ReadHistoryTimelineAPIController(context);
		}
		
		controller.context = context;
		controller.resetRequestObject();

		return controller;
	}
    
    
    public ReadHistoryTimelineAPIController postData() {
		controller.queryList();
		return this;
	}


	@Override
	public void queryList() {
		cancelWebService();
		service = WebServiceController.getInstance(context).createRAIAPICaller().readHistoryTime(APIConstant.getRAIHistoryTimelineAPI(), createRequest());
	}
	
	@Override
	public void postSuccess(JsonObject data) {
		try{
			if(callback != null){
				// response_code is not checked, so even a server error arrives as success. Only an
				// exception, such as null data, leads to postCallbackFail with an empty message.
				callback.postSuccess(data.toString());
			}
		}catch (Exception e) {
			Print.log(e);
			postCallbackFail("");
		}
	}
    
}
