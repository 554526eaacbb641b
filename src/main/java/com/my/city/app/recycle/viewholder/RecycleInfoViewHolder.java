/*
 * Builds one titled section of a recycling detail screen from a material (Recycle) or a stream
 * (StreamObject). createUI inflates the row layout and stores the data. The caller may then set a
 * click action and calls updateUI, which asks content() for a title and a text by UI type and
 * hides whichever one is empty. For the depot list type it also adds one tappable row per depot.
 * The data is fixed at creation, so different data needs a new holder.
 */
package com.my.city.app.recycle.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.DepotObject;
import com.my.city.app.beans.Recycle;
import com.my.city.app.beans.StreamObject;

/**
 * One section of a material's or depot's detail: a title and its text, chosen by the UI type
 * ("UI_TYPE_*" for the material's own texts, "UI_STREAM*" for a disposal stream, "UI_DEPORT*" for a
 * depot). "UI_DEPORT" lists the depot it is given (the detail adds one per depot), or a stream's
 * depots; a tap on one goes to the click action.
 */
public class RecycleInfoViewHolder {

    public interface ClickAction {
        void onClick(DepotObject object);
    }

    private final View view;
    private final Recycle recycle;
    private final StreamObject stream;
    private final String uiType;
    private final LayoutInflater inflater;
    private ClickAction clickAction;

    private RecycleInfoViewHolder(View view, LayoutInflater inflater, Recycle recycle, StreamObject stream, String uiType) {
        this.view = view;
        this.inflater = inflater;
        this.recycle = recycle;
        this.stream = stream;
        this.uiType = uiType;
    }

    public static RecycleInfoViewHolder createUI(Fragment fragment, FragmentActivity activity, LayoutInflater inflater, Recycle recycle, StreamObject stream, String uiType) {
        View view = inflater.inflate(R.layout.row_recycle_info_rai, null);
        return new RecycleInfoViewHolder(view, inflater, recycle, stream, uiType);
    }

    public View getView() {
        return view;
    }

    /**
     * Depot rows read this field only when tapped, so the action may be set before or after
     * updateUI.
     */
    public void setClickAction(ClickAction clickAction) {
        this.clickAction = clickAction;
    }

    public void updateUI() {
        try {
            TextView title = view.findViewById(R.id.tv_recycleInfoTitle);
            TextView text = view.findViewById(R.id.tv_recycleInfoText);
            // content() returns two strings. A UI type it does not know gives two empty strings
            // and so hides both views.
            String[] content = content();
            title.setText(content[0]);
            // An empty part is set to GONE so it takes no space; for example, UI_STREAM shows only
            // the title.
            title.setVisibility(content[0].length() > 0 ? View.VISIBLE : View.GONE);
            text.setText(content[1]);
            text.setVisibility(content[1].length() > 0 ? View.VISIBLE : View.GONE);
            // Depot rows are added only for UI_DEPORT with a stream; with a null stream only the
            // title shows.
            if ("UI_DEPORT".equals(uiType) && stream != null) {
                LinearLayout depots = view.findViewById(R.id.ll_recycleInfoDepots);
                // Cleared first, so a second updateUI call does not duplicate the depot rows.
                depots.removeAllViews();
                // A DepotObject passed as the stream stands for just itself, as a one-item list;
                // any other stream lists its own depots.
                for (final DepotObject depot : stream instanceof DepotObject
                        ? java.util.Collections.singletonList((DepotObject) stream) : stream.getDepotList()) {
                    // Inflated against the container for its layout params but not attached;
                    // addView below attaches it.
                    TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, depots, false);
                    row.setText(depot.getTitle());
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // depot is final per loop pass, so each listener keeps its own row's
                            // depot; with no action set, a tap does nothing.
                            if (clickAction != null) clickAction.onClick(depot);
                        }
                    });
                    depots.addView(row);
                }
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /** The title and the text of this section. */
    private String[] content() {
        // A switch on a null String throws before any case is tried; updateUI's catch then logs it
        // and the views keep their layout defaults.
        switch (uiType) {
            case "UI_TYPE_RETHINK": return new String[]{"Rethink", recycle.getText("txt_rethink")};
            case "UI_TYPE_ROT": return new String[]{"Rot", recycle.getText("txt_rot")};
            case "UI_TYPE_RECYCLE_INFO": return new String[]{"Recycle", recycle.getText("txt_recycle")};
            case "UI_TYPE_REUSE": return new String[]{"Reuse", recycle.getText("txt_reuse")};
            case "UI_TYPE_REDUCE": return new String[]{"Reduce", recycle.getText("txt_reduce")};
            case "UI_TYPE_DID_YOU_KNOW": return new String[]{"Did you know?", recycle.getText("txt_did_you_know")};
            case "UI_TYPE_SPECIAL_INSTRACTION": return new String[]{"Special instructions", recycle.getText("txt_special_instruction")};
            case "UI_TYPE_LAND_FILL_GRAY_CART": return new String[]{"Landfill (gray cart)", recycle.getText("txt_landfill_gray_cart")};
            case "UI_TYPE_DROP_OFF": return new String[]{"Drop-off", recycle.getText("txt_drop_off_instruction")};
            case "UI_TYPE_SET_OUT_TIME": return new String[]{"Set-out time", recycle.getText("txt_setout_time")};
            // Stream and depot types read stream, so they need a non-null one; the UI_TYPE_* cases
            // read recycle instead.
            case "UI_STREAM": return new String[]{stream.getTitle(), ""};
            case "UI_STREAM_description": return new String[]{"", stream.getDescription()};
            case "UI_STREAM_backyard": return new String[]{"Backyard composting", stream.getBackYardComposing()};
            case "UI_STREAM_setouttime": return new String[]{"Set-out time", stream.getSetOutTime()};
            case "UI_STREAM_land_fill_cart": return new String[]{"Cart", stream.getLandFillCart()};
            case "UI_DEPORT": return new String[]{"Drop-off depots", ""};
            case "UI_DEPORT_2": return new String[]{stream.getTitle(), ""};
            case "UI_DEPORT_description": return new String[]{"", stream.getDescription()};
            // The depot details come from the stream's JSON data by key, through text().
            case "UI_DEPORT_hour_op": return new String[]{"Hours", text("depot_hours")};
            case "UI_DEPORT_website": return new String[]{"Website", text("depot_website")};
            case "UI_DEPORT_address": return new String[]{"Address", text("depot_address")};
            case "UI_DEPORT_phonenumber": return new String[]{"Phone", text("depot_phone")};
            default: return new String[]{"", ""};
        }
    }

    /**
     * Missing data or a missing key gives "", which hides that part. Values are trimmed, so " 9-5
     * " becomes "9-5".
     */
    private String text(String key) {
        return stream != null && stream.getData() != null ? stream.getData().optString(key, "").trim() : "";
    }
}
