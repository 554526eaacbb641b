package com.my.city.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Helpers for messages, text, web content, images and the keyboard.
 */
public class Functions {
    private static final String WEATHER_ICON = "weather_icon.png";
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static void showToast(Context context, String message) {
        if (context != null && message != null && !message.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static String trim(String text) {
        return text == null ? "" : text.trim();
    }

    public static boolean validateEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * A phone number of ten digits, or eleven with a leading 1; separators aside.
     */
    public static boolean chkPhoneNumber(String phone) {
        return Utils.isValidPhoneNo(phone);
    }

    /**
     * @return the number in the text, or 0 when there is none.
     */
    public static double getDouble(String value) {
        return parseDouble(value);
    }

    public static double parseDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            hideKeyboard(activity, activity.getCurrentFocus());
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (activity != null && view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void disableEditTextEditing(EditText editText) {
        editText.setFocusable(false);
        editText.setCursorVisible(false);
        editText.setInputType(InputType.TYPE_NULL);
    }

    public static void showSimpleDialog(Context context, String title, String message, String button) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setNeutralButton(button, null).show();
    }

    /**
     * One row of opening hours: the day and its hours.
     */
    public static View getHoursItem(LayoutInflater inflater, String day, String hours) {
        View row = inflater.inflate(R.layout.hours_item, null);
        ((TextView) row.findViewById(R.id.hours_day)).setText(day);
        ((TextView) row.findViewById(R.id.hours_time)).setText(hours);
        return row;
    }

    /**
     * Wraps HTML content in a page whose style fits the app.
     *
     * @param fitIframes makes embedded frames as wide as the screen
     * @param smallFont  uses the smaller text size of messages
     * @param fontColor  a CSS colour for the text, or "-1" to keep the default
     */
    public static String getHtmlData(String content, boolean fitIframes, boolean smallFont, String fontColor) {
        StringBuilder style = new StringBuilder("body{margin:8px;font-family:sans-serif;word-wrap:break-word;font-size:")
                .append(smallFont ? "14px" : "16px").append(";");
        if (!"-1".equals(fontColor)) {
            style.append("color:").append(fontColor).append(";");
        }
        style.append("}img{max-width:100%;height:auto;}");
        if (fitIframes) {
            style.append("iframe{width:100%;}");
        }
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><style>"
                + style + "</style></head><body>" + content + "</body></html>";
    }

    public static void openWebURL(Context context, String url, boolean inApp) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Whether an app other than a web browser handles the address (its own scheme, such as fb://).
     */
    public static boolean appInstalledOrNot(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getScheme().startsWith("http")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static void openApp(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Print.log(e);
        }
    }

    public static String loadJSONFromAsset(Activity activity, String fileName) {
        try (InputStream in = activity.getAssets().open(fileName)) {
            byte[] buffer = new byte[in.available()];
            int read = in.read(buffer);
            return new String(buffer, 0, Math.max(read, 0), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Print.log(e);
            return null;
        }
    }

    public static DisplayImageOptions getDisplayOptions(Context context, int cornerRadius, boolean withPlaceholder) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
        if (cornerRadius > 0) {
            builder.displayer(new RoundedBitmapDisplayer(cornerRadius));
        }
        if (withPlaceholder && Constants.urlPlaceholder != null) {
            BitmapDrawable placeholder = new BitmapDrawable(context.getResources(), Constants.urlPlaceholder);
            builder.showImageOnLoading(placeholder).showImageOnFail(placeholder).showImageForEmptyUri(placeholder);
        }
        return builder.build();
    }

    /**
     * @return the bitmap cut to a circle of the given diameter.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap, int size) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect rect = new Rect(0, 0, size, size);
        canvas.drawBitmap(scaled, rect, rect, paint);
        return output;
    }

    /**
     * @return a map marker tinted with the given colour (#RRGGBB).
     */
    public static BitmapDescriptor getMarkerDescriptor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    /**
     * Keeps the weather icon so that the home can show it offline.
     */
    public static void save_weatherIcon(Context context, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), WEATHER_ICON))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * @return the path of the kept weather icon, or "" when none was kept.
     */
    public static String has_weatherIcon(Context context) {
        File file = new File(context.getFilesDir(), WEATHER_ICON);
        return file.exists() && BitmapFactory.decodeFile(file.getPath()) != null ? file.getPath() : "";
    }

    /** An amount of money as the utility bills show it, e.g. "$1,234.50". */
    public static String formatAsCurrency(double amount) {
        return java.text.NumberFormat.getCurrencyInstance(java.util.Locale.US).format(amount);
    }

    /** Shows the PDF at this address (a bill) in the app's PDF viewer. */
    public static void openDefaultPDFApplicationFromUrl(Context context, String url) {
        try {
            Intent intent = new Intent(context, com.my.city.app.PDFActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", context.getString(R.string.ub_bill_title));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * @return the distance between the two places in miles.
     */
    public static double getDistanceMile(android.location.Location from, android.location.Location to) {
        return from.distanceTo(to) / 1609.344;
    }

    /**
     * @return the outer boundary points of every polygon in the KML containers (nested ones too).
     */
    public static java.util.List<com.google.android.gms.maps.model.LatLng> getPolygons(
            Iterable<com.google.maps.android.data.kml.KmlContainer> containers) {
        java.util.List<com.google.android.gms.maps.model.LatLng> points = new java.util.ArrayList<>();
        if (containers == null) {
            return points;
        }
        for (com.google.maps.android.data.kml.KmlContainer container : containers) {
            for (com.google.maps.android.data.kml.KmlPlacemark placemark : container.getPlacemarks()) {
                if (placemark.getGeometry() instanceof com.google.maps.android.data.kml.KmlPolygon) {
                    points.addAll(((com.google.maps.android.data.kml.KmlPolygon) placemark.getGeometry()).getOuterBoundaryCoordinates());
                }
            }
            if (container.hasContainers()) {
                points.addAll(getPolygons(container.getContainers()));
            }
        }
        return points;
    }

    /**
     * @return true when the point lies inside the polygon.
     */
    public static boolean liesOnPolygon(java.util.List<com.google.android.gms.maps.model.LatLng> polygon,
                                        com.google.android.gms.maps.model.LatLng point) {
        return com.google.maps.android.PolyUtil.containsLocation(point, polygon, false);
    }
    // ---- report an issue (report-an-issue area)

    /** The request codes of the photo pickers: one picture, several pictures, the camera. */
    public enum MediaCallingType {
        SINGLE_IMAGE, MULTIPLE_IMAGE, TAKE_PHOTO
    }

    /** Whether a screen reader (touch exploration) is on. */
    public static boolean isAccessibleOn(Context context) {
        android.view.accessibility.AccessibilityManager manager = (android.view.accessibility.AccessibilityManager)
                context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /** Opens the dialer with the number filled in; where there is no dialer, says so. */
    public static void callPerson(Activity activity, String phone) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim())));
        } catch (ActivityNotFoundException e) {
            showToast(activity, activity.getString(R.string.no_application_avail));
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /** Writes a downloaded KML file into the directory under the name. */
    public static void saveKml(java.io.File dir, byte[] bytes, String name) {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, name))) {
            out.write(bytes);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /** Adds every point of the KML containers, nested ones too, to the bounds; the number of points added. */
    public static int accessContainers(Iterable<com.google.maps.android.data.kml.KmlContainer> containers,
                                       com.google.android.gms.maps.model.LatLngBounds.Builder bounds) {
        int count = 0;
        if (containers == null) {
            return 0;
        }
        for (com.google.maps.android.data.kml.KmlContainer container : containers) {
            for (com.google.maps.android.data.kml.KmlPlacemark placemark : container.getPlacemarks()) {
                count += addPoints(placemark.getGeometry(), bounds);
            }
            count += accessContainers(container.getContainers(), bounds);
        }
        return count;
    }

    private static int addPoints(Object value, com.google.android.gms.maps.model.LatLngBounds.Builder bounds) {
        if (value instanceof com.google.maps.android.data.Geometry) {
            return addPoints(((com.google.maps.android.data.Geometry) value).getGeometryObject(), bounds);
        }
        if (value instanceof com.google.android.gms.maps.model.LatLng) {
            bounds.include((com.google.android.gms.maps.model.LatLng) value);
            return 1;
        }
        int count = 0;
        if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) {
                count += addPoints(item, bounds);
            }
        }
        return count;
    }

    /** The distance in metres between two locations. */
    public static double getDistanceInMeter(android.location.Location from, android.location.Location to) {
        return from.distanceTo(to);
    }

    /** The time stamp that names a report kept offline: the current time in milliseconds. */
    public static long getOfflineTimestamp() {
        return System.currentTimeMillis();
    }

    /** The colour the text names, or fallback when it names none. */
    public static int getParseColor(String color, int fallback) {
        try {
            return android.graphics.Color.parseColor(color.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /** A time as {date, time}, e.g. {"Mar 5, 2024", "2:07 PM"}. */
    public static String[] parseMillis(long millis) {
        java.util.Date date = new java.util.Date(millis);
        return new String[]{new java.text.SimpleDateFormat("MMM d, yyyy", java.util.Locale.US).format(date),
                new java.text.SimpleDateFormat("h:mm a", java.util.Locale.US).format(date)};
    }

    /** Opens the map app with directions to the point. */
    public static void showDirection(Context context, com.google.android.gms.maps.model.LatLng latLng, String title) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + latLng.latitude + "," + latLng.longitude));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /** Opens the address in the browser. */
    public static void openExternalURL(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /** Shows the layout (the bottom part of a card). */
    public static void expand(android.widget.LinearLayout layout) {
        layout.setVisibility(View.VISIBLE);
    }

    /** Hides the layout. */
    public static void collapse(android.widget.LinearLayout layout) {
        layout.setVisibility(View.GONE);
    }

    /** Opens a new e-mail to the address. */
    public static void sendMailTo(Activity activity, String email) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email.trim())));
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /** Opens the address in the app's web page over the given screen, titled. */
    public static void openBrowser(androidx.fragment.app.Fragment from, String url, String title) {
        try {
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putString("param_URL", url.trim());
            bundle.putString("TITLE", title);
            com.my.city.app.WebViewFragment page = new com.my.city.app.WebViewFragment();
            page.setArguments(bundle);
            from.getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, page).addToBackStack(null).commit();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /** The address of the driving directions between two points. */
    public static String getDirectionsUrl(com.google.android.gms.maps.model.LatLng origin, com.google.android.gms.maps.model.LatLng dest) {
        return "https://maps.googleapis.com/maps/api/directions/json?origin=" + origin.latitude + "," + origin.longitude
                + "&destination=" + dest.latitude + "," + dest.longitude + "&sensor=false&mode=driving";
    }

    /**
     * The open menu's context for the screen opened next: the shown item (content_id), the menu
     * (parent_id, parent_name) and its kind (menu_type).
     */
    public static android.os.Bundle getCommonBundle() {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("content_id", Constants.content_id);
        bundle.putString("parent_id", Constants.parent_id);
        bundle.putString("parent_name", Constants.parent_name);
        bundle.putString("menu_type", Constants.menuType);
        return bundle;
    }

    /** The value rounded to two decimals. */
    public static double roundToDecimal(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /**
     * Adds a record (a content item of a menu) to the user's favourites, once per item id, and
     * says so.
     */
    public static void createShortcut(Activity activity, String menuId, String menuType, String parentId, String itemId,
                                      String name, String thumb, String group, String kind) {
        try {
            org.json.JSONObject item = new org.json.JSONObject();
            item.put("menu_id", menuId);
            item.put("menu_type", menuType);
            item.put("parent_id", parentId);
            item.put("item_id", itemId);
            item.put("name", name);
            item.put("thumb", thumb);
            item.put("group", group);
            item.put("kind", kind);
            com.my.city.app.utils.AppPreference.getInstance(activity).addFavorite(item);
            showToast(activity, name);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /** Opens the URL in the device's browser, outside the app. */
    public static void openDefaultBrowser(Context context, String url) {
        openApp(context, url);
    }

    /** Opens the store page of an app that is not installed: a package name, or the store URL itself. */
    public static void redirectToPlayStore(Context context, String app) {
        String url = app.contains(":") ? app : "market://details?id=" + app;
        openDefaultBrowser(context, url);
    }

    /** The notice category the app puts before a menu's own ones: all the menu's notices. */
    public static com.my.city.app.beans.NoticeCategory createLocalNoticeCategoryObject(String menuId) {
        return new com.my.city.app.beans.NoticeCategory("", menuId, com.my.city.app.utils.UILApplication.application.getString(R.string.all_notices));
    }
}
