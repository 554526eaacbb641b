/*
 * Declares the report-an-issue calls as a Retrofit interface, which
 * WebServiceController.createRAIAPICaller instantiates. Every method posts multipart parts to the
 * address passed in, and each reply comes back as a Gson JsonObject.
 */
package com.my.city.app.apicontroller.apicaller;

import com.google.gson.JsonObject;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * Report-an-issue calls: multipart posts to the address given.
 */
public interface RAIReportAPICaller {
    @Multipart
    @POST
    Call<JsonObject> reportAnIssue(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    @Multipart
    @POST
    Call<JsonObject> reportAnIssue(@Url String url, @PartMap HashMap<String, RequestBody> parts, @Part MultipartBody.Part file);

    @Multipart
    @POST
    Call<JsonObject> reportedIssuesV2(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    @Multipart
    @POST
    Call<JsonObject> getRAIReportList(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    @Multipart
    @POST
    Call<JsonObject> readHistoryTime(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    @Multipart
    @POST
    Call<JsonObject> addCommentAPI(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    /**
     * The same pairing as reportAnIssue: one version without an attached file and one with it.
     */
    @Multipart
    @POST
    Call<JsonObject> addCommentAPI(@Url String url, @PartMap HashMap<String, RequestBody> parts, @Part MultipartBody.Part file);

    @Multipart
    @POST
    Call<JsonObject> searchNearestIssue(@Url String url, @PartMap HashMap<String, RequestBody> parts);

    @Multipart
    @POST
    Call<JsonObject> submitRAIRating(@Url String url, @PartMap HashMap<String, RequestBody> parts);
}
