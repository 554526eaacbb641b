/*
 * Converts server replies into beans, mostly by handing each JSON object's text to one shared
 * Gson, which fills same-named fields. The list parsers walk a JSON array and collect one bean per
 * item. The register check reads only the status code and its message. Methods that take the raw
 * reply string log any error and return false or the list built so far instead of throwing.
 */
package com.my.city.app.parser;

import android.content.Context;

import com.google.gson.Gson;
import com.my.city.app.Print;
import com.my.city.app.beans.IssueBean;
import com.my.city.app.beans.OnpReport;
import com.my.city.app.beans.Report;
import com.my.city.app.beans.ReportedIssue;
import com.my.city.app.utils.Functions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns the server's replies for issues, reports and requests into beans. The beans' fields carry
 * the names of the reply's keys.
 */
public class ResponseParser {
    /**
     * Gson instances can be shared between threads, so one static instance serves every call.
     */
    private static final Gson gson = new Gson();

    /**
     * True when the reply's status (top-level or in response_status) is 1; otherwise, when asked,
     * shows the server's message.
     */
    public static boolean parseRegister_device(Context context, String response, boolean showMessage) {
        try {
            JSONObject json = new JSONObject(response);
            // The status may be nested under response_status or sit at the top level. A missing
            // code reads as 0 and so counts as failure.
            JSONObject status = json.has("response_status") ? json.getJSONObject("response_status") : json;
            if (status.optInt("response_code", 0) == 1) {
                return true;
            }
            // The toast is skipped when the message is empty or absent, so a failure can end with
            // no message shown.
            if (showMessage && status.optString("response_message", "").length() > 0) {
                Functions.showToast(context, status.optString("response_message"));
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return false;
    }

    public static IssueBean parseIssues_Object(JSONObject issue) {
        return gson.fromJson(issue.toString(), IssueBean.class);
    }

    public static ReportedIssue parse_ReportedIssue(JSONObject issue) {
        return gson.fromJson(issue.toString(), ReportedIssue.class);
    }

    public ArrayList<ReportedIssue> parse_ReportedIssues(JSONArray issues) {
        ArrayList<ReportedIssue> list = new ArrayList<>();
        for (int i = 0; i < issues.length(); i++) {
            JSONObject issue = issues.optJSONObject(i);
            // Items that are not objects, e.g. null or a number, are skipped, so the result can be
            // shorter than the array.
            if (issue != null) {
                list.add(parse_ReportedIssue(issue));
            }
        }
        return list;
    }

    /**
     * The reports of the my_issues list; each keeps its raw JSON, which the rating getters read.
     */
    public ArrayList<Report> parseReport_Response(Context context, String response) {
        ArrayList<Report> list = new ArrayList<>();
        try {
            JSONArray issues = new JSONObject(response).getJSONArray("my_issues");
            for (int i = 0; i < issues.length(); i++) {
                JSONObject issue = issues.getJSONObject(i);
                Report report = gson.fromJson(issue.toString(), Report.class);
                report.setRawText(issue.toString());
                list.add(report);
            }
        } catch (Exception e) {
            // A bad item stops the loop; the reports parsed before it stay in the returned list.
            Print.log(e);
        }
        return list;
    }

    public ArrayList<OnpReport> parseONPReport_Response(String response) {
        ArrayList<OnpReport> list = new ArrayList<>();
        try {
            // Here the items sit under response_status.response_data, not at the top level.
            JSONArray data = new JSONObject(response).getJSONObject("response_status").getJSONArray("response_data");
            for (int i = 0; i < data.length(); i++) {
                list.add(gson.fromJson(data.getJSONObject(i).toString(), OnpReport.class));
            }
        } catch (Exception e) {
            Print.log(e);
        }
        return list;
    }
}
