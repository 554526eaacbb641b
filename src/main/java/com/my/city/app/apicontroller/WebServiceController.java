/*
 * Builds the Retrofit client that every API call goes through and hands out typed service proxies
 * from it. The client waits up to 60 seconds to connect and to read, and an interceptor stamps a
 * token header on each request. getInstance keeps one shared instance and rebuilds it whenever
 * UILApplication.BASE_URL no longer matches the URL it was built with, so callers fetch it afresh
 * for each request rather than keeping it. The static helpers isOKEY and
 * createMaterialListRequestBody check replies and build request parts without needing an instance.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import com.google.gson.JsonObject;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.apicaller.RAIReportAPICaller;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

/**
 * Makes the Retrofit services of the city's API. Every call carries the API token of
 * {@link UILApplication#TOKEN}; services are rebuilt when the base URL changes.
 */
public class WebServiceController {
    /**
     * Replaced, never changed in place, when the base URL moves. It is read and written only
     * inside the synchronized getInstance.
     */
    private static WebServiceController instance;
    private final Retrofit retrofit;
    /**
     * The base URL this instance was built with, possibly empty. getInstance compares it with the
     * current one.
     */
    private final String baseUrl;

    /**
     * Multipart posts to the address given.
     */
    public interface MainAPICaller {
        @Multipart
        @POST
        Call<JsonObject> callURL(@Url String url, @PartMap HashMap<String, RequestBody> parts);

        @Multipart
        @POST
        Call<JsonObject> getMain(@Url String url, @PartMap HashMap<String, RequestBody> parts);
    }

    /**
     * Request-patrol calls, each taking its address per call like MainAPICaller.
     */
    public interface RPAPICaller {
        @Multipart
        @POST
        Call<JsonObject> getRPRequestList(@Url String url, @PartMap HashMap<String, RequestBody> parts);

        @Multipart
        @POST
        Call<JsonObject> submitRPRequest(@Url String url, @PartMap HashMap<String, RequestBody> parts);

        @Multipart
        @POST
        Call<JsonObject> getRPDetail(@Url String url, @PartMap HashMap<String, RequestBody> parts);

        @Multipart
        @POST
        Call<JsonObject> getRPNoteHistory(@Url String url, @PartMap HashMap<String, RequestBody> parts);

        @Multipart
        @POST
        Call<JsonObject> deleteRP(@Url String url, @PartMap HashMap<String, RequestBody> parts);
    }

    public interface MaterialAPICaller {
        @Multipart
        @POST
        Call<JsonObject> getMaterialList(@Url String url, @PartMap HashMap<String, RequestBody> parts);

        @Multipart
        @POST
        Call<JsonObject> getMaterialDetail(@Url String url, @PartMap HashMap<String, RequestBody> parts);
    }

    public interface OpinionAPICaller {
        @Multipart
        @POST
        Call<JsonObject> getOpinions(@Url String url, @PartMap HashMap<String, RequestBody> parts);

        @Multipart
        @POST
        Call<JsonObject> getCommentList(@Url String url, @PartMap HashMap<String, RequestBody> parts);
    }

    public interface ONPAPICaller {
        @Multipart
        @POST
        Call<JsonObject> getMyONPRequest(@Url String url, @PartMap HashMap<String, RequestBody> parts);

        /**
         * The call that SubmitONPRequestAPIController makes with APIConstant.getOnpSubmitAPI().
         */
        @Multipart
        @POST
        Call<JsonObject> submitONPRequest(@Url String url, @PartMap HashMap<String, RequestBody> parts);
    }

    public interface BusinessAPICaller {
        @Multipart
        @POST
        Call<JsonObject> checkIn(@Url String url, @PartMap HashMap<String, RequestBody> parts);

        @Multipart
        @POST
        Call<JsonObject> submitBuzzFeedback(@Url String url, @PartMap HashMap<String, RequestBody> parts);
    }

    /**
     * Address search, under the base URL.
     */
    public interface GeoCoderAPICaller {
        /**
         * Unlike the other callers, these paths are fixed and resolved against this instance's
         * base URL, so they follow whichever base URL getInstance last built with.
         */
        @Multipart
        @POST("geocoder/address_suggest")
        Call<JsonObject> addressSuggest(@PartMap HashMap<String, RequestBody> parts);

        @Multipart
        @POST("geocoder/address_by_id")
        Call<JsonObject> addressById(@PartMap HashMap<String, RequestBody> parts);

        @Multipart
        @POST("geocoder/geocode")
        Call<JsonObject> geocode(@PartMap HashMap<String, RequestBody> parts);

        @Multipart
        @POST("geocoder/reverse_geocode")
        Call<JsonObject> reverseGeocode(@PartMap HashMap<String, RequestBody> parts);

        @Multipart
        @POST("geocoder/waste_address_suggest")
        Call<JsonObject> wasteAddressSuggest(@PartMap HashMap<String, RequestBody> parts);
    }

    private WebServiceController(String baseUrl) {
        this.baseUrl = baseUrl;
        // The interceptor reads UILApplication.TOKEN at each request, not when the client is
        // built, so a new token is sent without a rebuild. header() sets the value and replaces
        // any token header the call already had.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("token", UILApplication.TOKEN).build()))
                .build();
        // Before the base URL is known, calls are made against a stand-in address;
        // APIController holds them and rebuilds them once the base URL arrives.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.isEmpty() ? "http://localhost/" : baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Synchronized so two threads cannot build rival instances at once. After BASE_URL changes,
     * the next call builds a new client, while proxies made from the old instance keep its
     * settings.
     */
    public static synchronized WebServiceController getInstance(Context context) {
        if (instance == null || !instance.baseUrl.equals(UILApplication.BASE_URL)) {
            instance = new WebServiceController(UILApplication.BASE_URL);
        }
        return instance;
    }

    /**
     * A reply is good when its response_code is 1.
     */
    public static boolean isOKEY(JsonObject json) {
        // An absent response_code makes get return null, and a non-numeric one makes getAsInt
        // throw. Both land in the catch and count as not OK, as does a null json.
        try {
            return json.get("response_code").getAsInt() == 1;
        } catch (Exception e) {
            Print.log(e);
            return false;
        }
    }

    /**
     * The parts of one page of the recycling materials, optionally filtered by a search text.
     */
    public static HashMap<String, RequestBody> createMaterialListRequestBody(Context context, int index, String menuId, String searchText) {
        // Each value goes as its own form part. index is sent as decimal text, so 2 becomes "2".
        HashMap<String, RequestBody> data = new HashMap<>();
        data.put("city_id", part(Utils.city_UDID));
        data.put("api_version", part("6.0"));
        // The "" + turns the id into text, so a null id is sent as the word null rather than
        // reaching part as null.
        data.put("device_id", part("" + Constants.android_DeviceId));
        data.put("menu_id", part(menuId));
        data.put("index", part(String.valueOf(index)));
        data.put("search_text", part(searchText));
        AppPreference preference = AppPreference.getInstance(context);
        // The web-login session wins when both sessions exist, and no session is sent unless the
        // user is logged in. The key here is sessionkey, without an underscore.
        if (preference.isHasWebLoginSession() && preference.isUserLogin()) {
            data.put("sessionkey", part(preference.getWebLoginSession()));
        } else if (preference.hasSessionData() && preference.isUserLogin()) {
            data.put("sessionkey", part(preference.getSessionId()));
        }
        return data;
    }

    private static RequestBody part(String value) {
        // Every value, whatever it holds, is labelled multipart/form-data.
        return RequestBody.create(MediaType.parse("multipart/form-data"), value);
    }

    public MainAPICaller createGetMainAPICaller() {
        // Each create call returns a new proxy tied to this instance's Retrofit, so a proxy kept
        // after getInstance rebuilds still uses the old client and its base URL.
        return retrofit.create(MainAPICaller.class);
    }

    public RAIReportAPICaller createRAIAPICaller() {
        return retrofit.create(RAIReportAPICaller.class);
    }

    public RPAPICaller createRPAPICaller() {
        return retrofit.create(RPAPICaller.class);
    }

    public MaterialAPICaller createMaterialAPICaller() {
        return retrofit.create(MaterialAPICaller.class);
    }

    public OpinionAPICaller createOpinionAPICaller() {
        return retrofit.create(OpinionAPICaller.class);
    }

    public ONPAPICaller createONPAPICaller() {
        return retrofit.create(ONPAPICaller.class);
    }

    public BusinessAPICaller createBusinessAPICaller() {
        return retrofit.create(BusinessAPICaller.class);
    }

    public GeoCoderAPICaller getGeoCoderAPI() {
        // Named get rather than create, but builds a new proxy the same way.
        return retrofit.create(GeoCoderAPICaller.class);
    }
}
