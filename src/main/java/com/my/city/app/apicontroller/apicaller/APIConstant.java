/*
 * Builds each endpoint address by appending a fixed path to UILApplication.BASE_URL at call time,
 * so a base URL set or changed later shows up in the very next address; nothing is cached. Paths
 * are appended with no separator, so BASE_URL must end in '/'. A base ending in .../v1/ gives
 * .../v1/user/login, while a base without the slash would glue the path onto its last segment.
 * getBaseUrlAPI alone returns a full address of its own.
 */
package com.my.city.app.apicontroller.apicaller;

import com.my.city.app.utils.UILApplication;

/**
 * Addresses of the city's API. Every address but the base-URL lookup lies under
 * {@link UILApplication#BASE_URL}, which that lookup supplies.
 */
public class APIConstant {

    /**
     * The base-URL lookup; the system property city.portal.url points it at another server.
     */
    public static String getBaseUrlAPI() {
        // System.getProperty reads the property anew on each call and returns the built-in default
        // when the property is unset.
        return System.getProperty("city.portal.url", "https://api.city-portal.example/token/get_baseurl");
    }

    public static String getUserLoginAPI() {
        // The account paths under user/ are log-in, register, update, forgot password and the list
        // of linked accounts; two more follow in the last section.
        return UILApplication.BASE_URL + "user/login";
    }

    public static String getRegisterAPI() {
        return UILApplication.BASE_URL + "user/register";
    }

    public static String getUpdateUserInfoAPI() {
        return UILApplication.BASE_URL + "user/update";
    }

    public static String getForgotPasswordAPI() {
        return UILApplication.BASE_URL + "user/forgot_password";
    }

    public static String getUserAccountsAPI() {
        return UILApplication.BASE_URL + "user/accounts";
    }

    /**
     * The city's web log-in page, for cities whose log-in type is web.
     */
    public static String getWebLoginAPI() {
        // Built the same way as the API paths, although it names a page.
        return UILApplication.BASE_URL + "web_login";
    }

    public static String getRegisterDeviceAPI() {
        // Device paths: register here, and language at getLanguageUpdateAPI.
        return UILApplication.BASE_URL + "device/register";
    }

    public static String getDatabaseCacheUrl() {
        return UILApplication.BASE_URL + "city/database_cache";
    }

    public static String getSurveyListAPI() {
        return UILApplication.BASE_URL + "survey/list";
    }

    public static String getSubmitSurveyAPI() {
        return UILApplication.BASE_URL + "survey/submit";
    }

    public static String getLanguageUpdateAPI() {
        return UILApplication.BASE_URL + "device/language";
    }

    public static String getNotificationListAPI() {
        // Notification paths. manageNotificationSubscription and updateNotificationStatusAPI lack
        // the get prefix but build their addresses the same way.
        return UILApplication.BASE_URL + "notification/list";
    }

    public static String getNotificationCategoriesAPI() {
        return UILApplication.BASE_URL + "notification/categories";
    }

    public static String manageNotificationSubscription() {
        return UILApplication.BASE_URL + "notification/subscription";
    }

    public static String updateNotificationStatusAPI() {
        return UILApplication.BASE_URL + "notification/status";
    }

    public static String getIncodeSiteSetting() {
        // From here to getRemoveUserAccountAPI, all paths lie under utility/. Two more, the
        // notification-info pair, come further down.
        return UILApplication.BASE_URL + "utility/site_setting";
    }

    public static String getPaymentMethodsAPI() {
        return UILApplication.BASE_URL + "utility/payment_methods";
    }

    public static String getPaymentMethodUrlAPI() {
        return UILApplication.BASE_URL + "utility/payment_method_url";
    }

    public static String getRegisterAutoPayAPI() {
        // Register, edit, info and cancel of auto pay share the utility/autopay/ prefix.
        return UILApplication.BASE_URL + "utility/autopay/register";
    }

    public static String getEditAutoPayAPI() {
        return UILApplication.BASE_URL + "utility/autopay/edit";
    }

    public static String getBillPdfAPI() {
        return UILApplication.BASE_URL + "utility/bill_pdf";
    }

    public static String getUBQuestionsAPI() {
        return UILApplication.BASE_URL + "utility/questions";
    }

    public static String getServiceRequestTypesAPI() {
        return UILApplication.BASE_URL + "utility/service_request_types";
    }

    public static String getSubmitServiceRequestAPI() {
        return UILApplication.BASE_URL + "utility/service_request";
    }

    public static String getRegisterExistingUBAccountAPI() {
        return UILApplication.BASE_URL + "utility/register_existing_account";
    }

    public static String getUBServicesAPI() {
        return UILApplication.BASE_URL + "utility/services";
    }

    public static String getIncodeTSMInfoAPI() {
        return UILApplication.BASE_URL + "utility/tsm_info";
    }

    public static String getIncodePaymentProcessAPI() {
        return UILApplication.BASE_URL + "utility/payment";
    }

    public static String getAutoPayInfoAPI() {
        return UILApplication.BASE_URL + "utility/autopay/info";
    }

    public static String getCancelAutoPayAPI() {
        return UILApplication.BASE_URL + "utility/autopay/cancel";
    }

    public static String getUBAccountDetailAPI() {
        return UILApplication.BASE_URL + "utility/account_detail";
    }

    public static String getRemoveUserAccountAPI() {
        // utility/remove_account is distinct from user/remove_linked_account, which
        // getDeleteUserAccountAPI returns; keep the two apart when changing either.
        return UILApplication.BASE_URL + "utility/remove_account";
    }

    public static String getReportAndIssueAPI() {
        // Report-an-issue paths under rai/. They continue after the section marker below with
        // report detail, delete and duplicate check.
        return UILApplication.BASE_URL + "rai/report_issue";
    }

    public static String getReportedIssueListAPI() {
        return UILApplication.BASE_URL + "rai/reported_issues";
    }

    public static String getReportedIssueMapAPI() {
        return UILApplication.BASE_URL + "rai/reported_issues_map";
    }

    public static String getRAIMyReportListingAPI() {
        return UILApplication.BASE_URL + "rai/my_reports";
    }

    public static String getRAIHistoryTimelineAPI() {
        return UILApplication.BASE_URL + "rai/history_timeline";
    }

    public static String getRAICommentAPIUrl() {
        return UILApplication.BASE_URL + "rai/comment";
    }

    public static String getNearestIssueAPI() {
        return UILApplication.BASE_URL + "rai/nearest_issues";
    }

    public static String getSubmitRAIRatingAPI() {
        return UILApplication.BASE_URL + "rai/rating";
    }

    public static String getRequestPatrolListAPI() {
        // Five request-patrol paths: list, submit, detail, note history and delete.
        return UILApplication.BASE_URL + "request_patrol/list";
    }

    public static String getRPSubmitRequestAPI() {
        return UILApplication.BASE_URL + "request_patrol/submit";
    }

    public static String getRPDetailAPI() {
        return UILApplication.BASE_URL + "request_patrol/detail";
    }

    public static String getRPNoteHistoryAPI() {
        return UILApplication.BASE_URL + "request_patrol/note_history";
    }

    public static String getRPDeleteAPI() {
        return UILApplication.BASE_URL + "request_patrol/delete";
    }

    public static String getOnpSubmitAPI() {
        // Used by SubmitONPRequestAPIController with ONPAPICaller.submitONPRequest.
        return UILApplication.BASE_URL + "onp/submit";
    }

    public static String getOnpMyRequestAPI() {
        return UILApplication.BASE_URL + "onp/my_requests";
    }

    public static String getMaterialListAPI() {
        // Recycle paths: the materials list, the detail of one material, and, at the end of the
        // class, the suggested-name submission.
        return UILApplication.BASE_URL + "recycle/materials";
    }

    public static String getMaterialDetailAPI() {
        return UILApplication.BASE_URL + "recycle/material_detail";
    }

    public static String getBuzzCheckInURL() {
        // business/ paths: check-in, opinions, feedback and opinion comments.
        return UILApplication.BASE_URL + "business/check_in";
    }

    public static String getOpinionListAPI() {
        return UILApplication.BASE_URL + "business/opinions";
    }

    public static String getSubmitBuzzFeedbackAPI() {
        return UILApplication.BASE_URL + "business/submit_feedback";
    }

    public static String getCommentOpinionAPI() {
        return UILApplication.BASE_URL + "business/comment_opinion";
    }
    // ---- report an issue, accounts, waste and recycle (report-an-issue area)

    public static String getRAIReportDetailAPI() {
        // Despite its marker, this section holds paths under several prefixes: rai/, user/,
        // waste/, utility/ and recycle/.
        return UILApplication.BASE_URL + "rai/report_detail";
    }

    public static String getDeleteRAIReportAPI() {
        return UILApplication.BASE_URL + "rai/delete_report";
    }

    public static String getCheckDuplicateIssueAPI() {
        return UILApplication.BASE_URL + "rai/check_duplicate";
    }

    public static String getDeleteUserAccountAPI() {
        return UILApplication.BASE_URL + "user/remove_linked_account";
    }

    public static String getDeleteInsiteAccountAPI() {
        // user/delete is a separate path from the linked-account removal just above.
        return UILApplication.BASE_URL + "user/delete";
    }

    public static String getSaveWasteAddressAPI() {
        // Waste paths under waste/: saving an address, saving its notification settings, the
        // settings themselves, and the zones of an address.
        return UILApplication.BASE_URL + "waste/save_address";
    }

    public static String getSaveWasteNotificationAPI() {
        return UILApplication.BASE_URL + "waste/save_notification";
    }

    public static String getWasteSettingAPI() {
        return UILApplication.BASE_URL + "waste/setting";
    }

    public static String getWasteAddressZonesAPI() {
        return UILApplication.BASE_URL + "waste/address_zones";
    }

    public static String getUBNotificationInfoAPI() {
        // Two more utility/ paths, outside the utility block above.
        return UILApplication.BASE_URL + "utility/notification_info";
    }

    public static String getEditUBNotificationInfoAPI() {
        return UILApplication.BASE_URL + "utility/edit_notification_info";
    }

    public static String getSubmitMaterialSuggestedNameAPI() {
        // Called by SubmitMaterialSuggestedNameAPIController.queryList, which posts to it through
        // MainAPICaller.callURL.
        return UILApplication.BASE_URL + "recycle/suggest_name";
    }
}
