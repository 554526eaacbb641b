/*
 * Implements GeoCoder by choosing between the platform Geocoder and the app's server endpoints.
 * For coordinates, INTERNAL mode runs Android's Geocoder in an AsyncTask and falls back to the
 * server's reverse lookup on error; other modes go to the server directly. Suggestions, text
 * lookups and lookups by address id go through API controllers whose WebControllerCallbacks are
 * adapted to MapRequestCallback. One APIRequestConfig is shared by all requests and can be
 * replaced through setAPIRequestConfig.
 */
package com.my.city.app.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DefaultGeoCoder implements GeoCoder {
    /**
     * Fixed per instance: INTERNAL picks the platform Geocoder for coordinates, and WASTE_LOCATION
     * picks a separate suggestion endpoint.
     */
    private GeoServiceType geoServiceType;
    private Context context;
    /**
     * Holds only the latest task so a new geocode request can cancel the previous one.
     */
    private FetchAddress fetchAddress;
    private APIRequestConfig config;

    public DefaultGeoCoder(Context context, GeoServiceType geoServiceType, APIRequestConfig config) {
        this.context = context;
        this.geoServiceType = geoServiceType;
        this.config = config;
    }


    @Override
    public void geocode(Double latitude, Double longitude, final MapRequestCallback<GeoResult> callback) {
        try {
            if (fetchAddress != null) {
                // A canceled AsyncTask skips onPostExecute, so a stale lookup cannot report to its
                // callback.
                fetchAddress.cancel(true);
            }

            if (geoServiceType != GeoServiceType.INTERNAL) {
                fetchAddressFromAPI(latitude, longitude, new GeoResult(), callback);
            } else {
                fetchAddress = new FetchAddress();
                fetchAddress.setCallback(callback);
                if (MapRequest.isOnline(context)) {
                    fetchAddress.execute(new LatLng(latitude, longitude));
                }
            }
        } catch (Exception e) {
            // Any exception while starting either path is reported as onError(null).
            callback.onError(null);
        }
    }

    @Override
    public void getAddressSuggestion(String address, final MapRequestCallback<ArrayList<GeoResult>> callback) {
        // WASTE_LOCATION uses its own suggest controller; every other type uses
        // AddressSuggestAPIController.
        if(geoServiceType == GeoServiceType.WASTE_LOCATION) {
            Print.printMessage("Using Geo Service Waste Location");
            WasteAddressSuggestAPIController addressSuggestAPIController = WasteAddressSuggestAPIController.getController(context);
            // The callback is attached before postData and startWebService, so the response
            // reaches this request's listener.
            addressSuggestAPIController.setWebControllerCallback(getSearchAddressTextAPICallback(callback));
            if (MapRequest.isOnline(context)) {
                addressSuggestAPIController.postData(address, config).startWebService();
            }
        }
        else {
            AddressSuggestAPIController addressSuggestAPIController = AddressSuggestAPIController.getController(context);
            addressSuggestAPIController.setWebControllerCallback(getSearchAddressTextAPICallback(callback));
            if (MapRequest.isOnline(context)) {
                addressSuggestAPIController.postData(address, config).startWebService();
            }
        }
    }

    @Override
    public void reverseGeocode(String geoString, final MapRequestCallback<GeoResult> callback) {
        GeocodeAPIController geocodeAPIController = GeocodeAPIController.getController(context);
        geocodeAPIController.setWebControllerCallback(createWebControllCallback(callback));
        if (MapRequest.isOnline(context)) {
            // Sends the text both raw and URL-encoded; for example "12 Main St" is also sent as
            // "12+Main+St".
            geocodeAPIController.postData(geoString, URLEncoder.encode(geoString), config).startWebService();
        } else {
            // Offline, the error is reported at once without a request.
            callback.onError(null);
        }
    }

    @Override
    public void addressById(GeoResult result, final MapRequestCallback<GeoResult> callback) {
        // Only suggestions flagged by additional_call_required need a second request by id; others
        // are handed back at once, synchronously.
        if (result.isAdditionalCallRequired()) {
            AddressByIdAPIController addressByIdAPIController = AddressByIdAPIController.getController(context);
            addressByIdAPIController.setWebControllerCallback(createWebControllCallback(callback));
            addressByIdAPIController.postData(result.getAddressId(), config);
            addressByIdAPIController.startWebService();
        } else {
            callback.onResult(result);
        }
    }

    @Override
    public APIRequestConfig getAPIRequestConfig() {
        return config;
    }

    @Override
    public void setAPIRequestConfig(APIRequestConfig config) {
        this.config = config;
    }

    /**
     * Runs the platform Geocoder off the main thread. doInBackground fills the result field and
     * returns the address line, or "Error" on an exception. onPostExecute then runs on the main
     * thread and either delivers the result or falls back to the server.
     */
    private class FetchAddress extends AsyncTask<LatLng, Void, String> {
        private LatLng latLng;
        /**
         * Filled in the background and read in onPostExecute.
         */
        private GeoResult result = new GeoResult();
        private MapRequestCallback<GeoResult> callback;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(LatLng... params) {

            try {
                latLng = params[0];
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                // Asks for at most one match.
                List<Address> addresses = geocoder.getFromLocation(params[0].latitude, params[0].longitude, 1);
                String result = "";
                if (addresses.size() > 0) {
                    // The returned line only signals success; the callback receives the GeoResult,
                    // not this string.
                    result = addresses.get(0).getAddressLine(0) == null ? "" : addresses.get(0).getAddressLine(0);
                    this.result.setFeatureName(addresses.get(0).getFeatureName());
                    this.result.setSubLocality(addresses.get(0).getSubLocality());
                    String subThoroughfare = addresses.get(0).getSubThoroughfare();
                    String thoroughfare = addresses.get(0).getThoroughfare();
                    // Clears the feature name when it equals the house number, e.g. both "221", so
                    // the number is not repeated in the street line.
                    if (this.result.getFeatureName() != null && subThoroughfare != null) {
                        if (subThoroughfare.equalsIgnoreCase(this.result.getFeatureName())) {
                            this.result.setFeatureName("");
                        }

                    }
                    if (thoroughfare != null && subThoroughfare != null) {
                        // Replaces the sub-locality with number and street, e.g. "221" and "Baker
                        // Street" give "221 Baker Street".
                        this.result.setSubLocality(subThoroughfare + " " + thoroughfare);
                    }

                    this.result.setCityLine(addresses.get(0).getLocality());
                    this.result.setStateLine(addresses.get(0).getAdminArea());
                    this.result.setPostalCode(addresses.get(0).getPostalCode());
                    this.result.setCountry(addresses.get(0).getCountryName());
                    this.result.setStreetLine("");

                    // The feature name becomes the street line unless it is just the postal code.
                    if (this.result.getFeatureName() != null && !this.result.getFeatureName().equalsIgnoreCase(this.result.getPostalCode())) {
                        this.result.setStreetLine(this.result.getFeatureName());
                    }
                    if (this.result.getSubLocality() != null) {
                        // Joins with a comma only when a street line exists: "Tower" gives "Tower,
                        // 221 Baker Street", while an empty one gives " 221 Baker Street" with a
                        // leading space.
                        String addition = this.result.getStreetLine().trim().length() > 0 ? "," : "";
                        this.result.setStreetLine(this.result.getStreetLine() + addition + " " + this.result.getSubLocality());
                    }
                } else {
                    // No match resets the result but still returns "", so the callback gets an
                    // address-less result with coordinates.
                    this.result.reset();
                }

                return result;
            } catch (Exception e) {
                // Any exception, for example when the platform geocoding service fails, ends in
                // the "Error" sentinel below.
                e.printStackTrace();
            }
            return "Error";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Coordinates are set on both outcomes before the result is delivered or passed on.
            this.result.setLatitude(latLng.latitude);
            this.result.setLongitude(latLng.longitude);
            if (!result.equalsIgnoreCase("Error")) {
                callback.onResult(this.result);
            } else {
                // Falls back to the server; its callback receives the server's GeoResult, not this
                // partly filled one.
                fetchAddressFromAPI(latLng.latitude, latLng.longitude, this.result, callback);
            }
        }

        public MapRequestCallback<GeoResult> getCallback() {
            return callback;
        }

        public void setCallback(MapRequestCallback<GeoResult> callback) {
            this.callback = callback;
        }
    }


    /**
     * Adapts single-result controller callbacks: failures pass on the server message, while
     * network errors and token expiry both become onError(null).
     */
    private WebControllerCallback createWebControllCallback(final MapRequestCallback<GeoResult> mapRequestCallback) {
        return new WebControllerCallback<GeoResult>() {

            @Override
            public void postSuccess(GeoResult result) {
                try {
                    mapRequestCallback.onResult(result);
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }

            @Override
            public void postFail(APIController controller, String errorMessage) {
                mapRequestCallback.onError(errorMessage);
            }

            @Override
            public void pre() {

            }

            @Override
            public void onNetworkError() {
                mapRequestCallback.onError(null);
            }

            @Override
            public void onTokenExp() {
                mapRequestCallback.onError(null);
            }
        };
    }

    /**
     * List variant; every call into the listener is wrapped so an exception it throws is logged,
     * not propagated.
     */
    private WebControllerCallback getSearchAddressTextAPICallback(final MapRequestCallback<ArrayList<GeoResult>> callback) {
        return new WebControllerCallback<ArrayList<GeoResult>>() {
            @Override
            public void pre() {

            }

            @Override
            public void postSuccess(ArrayList<GeoResult> response) {

                try {
                    callback.onResult(response);
                } catch (Exception e) {
                    Print.log(e);
                }
            }

            @Override
            public void postFail(APIController controller, String errorMesage) {

                try {
                    callback.onError(errorMesage);
                } catch (Exception e) {
                    Print.log(e);
                }
            }

            @Override
            public void onNetworkError() {

                try {
                    callback.onError(null);
                } catch (Exception e) {
                    Print.log(e);
                }
            }

            @Override
            public void onTokenExp() {

                try {
                    callback.onError(null);
                } catch (Exception e) {
                    Print.log(e);
                }
            }


        };
    }

    /**
     * Always returns ""; the outcome reaches the caller only through the callback.
     */
    private String fetchAddressFromAPI(double latitude, double longitude, final GeoResult result, final MapRequestCallback<GeoResult> callback) {
        try {
            if (!MapRequest.isOnline(context)) {
                return "";
            }
            // The first cityInfo entry gives the city's default position, used only when the flag
            // below is set.
            String lat = String.valueOf(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()));
            String lon = String.valueOf(Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()));
            ReverseGeocodingAPIController reverseGeocodingAPIController = ReverseGeocodingAPIController.getController(context);
            // One-shot flag: the first request after it is set looks up the city's default
            // position instead of the given one, then clears it so later requests use their own
            // coordinates.
            if (Constants.LOAD_DEFAULT_CITY_CONTACT_ADDRESS) {
                Constants.LOAD_DEFAULT_CITY_CONTACT_ADDRESS = false;
                reverseGeocodingAPIController.postData("" + lat, "" + lon, config);
            } else {
                reverseGeocodingAPIController.postData("" + latitude, "" + longitude, config);
            }
            // Passes its callback directly to startWebService instead of setting it on the
            // controller beforehand.
            reverseGeocodingAPIController.startWebService(new WebControllerCallback<GeoResult>() {
                @Override
                public void pre() {

                }

                @Override
                public void onNetworkError() {
                    callback.onError(null);
                }

                @Override
                public void postSuccess(GeoResult result) {

                    try {
                        callback.onResult(result);
                    } catch (Exception e) {
                        MapRequest.log(e);
                    }
                }

                @Override
                public void postFail(APIController failedController, String error) {
                    callback.onError(error);
                }

                @Override
                public void onTokenExp() {
                    callback.onError(null);
                }
            });
        } catch (Exception e) {
            MapRequest.log(e);
        }
        return "";
    }
}
