/*
 * Requests one service's usage between two dates through the parent's createBody and send. It
 * parses response_data into a UBTSMInfo that holds the chart strings and keys plus a
 * month-by-month consumption list. setTSMError must be called before postData, because the flag is
 * copied into the body while postData runs.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.APIConstant;
import com.my.city.app.utilitybilling.model.UBNonTSMConsumptionData;
import com.my.city.app.utilitybilling.model.UBTSMInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fetches the usage of one service of a utility account between two dates: the smart-meter chart's
 * page and keys, and the billed consumption by month (UBTSMInfo). With tsmError set (the smart-meter
 * chart failed) only the billed consumption is asked for.
 */
public class IncodeTSMInfoAPIController extends UtilityAPIController {
    /**
     * Defaults to false and is read only while postData builds the body.
     */
    private boolean tsmError;

    public IncodeTSMInfoAPIController(Context context) {
        super(context);
    }

    public static IncodeTSMInfoAPIController newInstance(Context context) {
        IncodeTSMInfoAPIController controller = new IncodeTSMInfoAPIController(context);
        controller.resetRequestObject();
        return controller;
    }

    public void setTSMError(boolean tsmError) {
        this.tsmError = tsmError;
    }

    public IncodeTSMInfoAPIController postData(String accountIdentifier, String serviceId, Date startDate, Date endDate) {
        // Both dates use the same year-month-day format with Locale.US. A null date throws inside
        // the try, so the body is sent without that key and the keys after it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        JSONObject body = createBody();
        try {
            body.put("accountIdentifier", accountIdentifier);
            body.put("serviceId", serviceId);
            body.put("startDate", format.format(startDate));
            body.put("endDate", format.format(endDate));
            // Sent as a JSON boolean, not as text.
            body.put("tsmError", tsmError);
        } catch (Exception e) {
            Print.printMessage(e);
        }
        send(body);
        return this;
    }

    @Override
    protected String getUrl() {
        return APIConstant.getIncodeTSMInfoAPI();
    }

    @Override
    protected Object parse(JsonObject response) throws Exception {
        // If response_data is absent, getAsJsonObject returns null and the toString call throws
        // out of parse.
        JSONObject json = new JSONObject(response.getAsJsonObject("response_data").toString());
        UBTSMInfo info = new UBTSMInfo();
        info.setClientId(json.optString("ClientId"));
        info.setAppKey(json.optString("AppKey"));
        info.setAppSecret(json.optString("AppSecret"));
        info.setTsmHtml(json.optString("TsmHtml"));
        info.setChartInfo(json.optString("ChartInfo"));
        info.setDataSeries(json.optString("DataSeries"));
        info.setSmartMeterInfo(json.optString("SmartMeterInfo"));
        List<UBNonTSMConsumptionData> consumption = new ArrayList<>();
        JSONArray array = json.optJSONArray("Consumption");
        // A missing Consumption array gives an empty list, not null.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // Year, Month and Amount each default to 0 when missing. Amount is narrowed to float,
            // so 12.3456789, for instance, becomes about 12.345679.
            consumption.add(new UBNonTSMConsumptionData(item.optInt("Year"), item.optInt("Month"), (float) item.optDouble("Amount", 0)));
        }
        info.setUbNonTSMConsumptionDataList(consumption);
        return info;
    }
}
