/*
 * Drives the request-patrol feature end to end under Robolectric: each test starts a server
 * through TestServer, builds MainActivity and waits for the home menu before doing anything.
 * Static helpers resolve the screen shown in the content frame, descending into a CommonFragment's
 * visible page, and type, click and confirm dialogs on it. Some tests walk the UI steps
 * themselves, some seed requests through SubmitRPRequestAPIController before opening the list, and
 * some put one step fragment with a RequestPatrol straight into the content frame. Each test
 * registers a user whose email carries System.nanoTime(), so each starts with its own empty list.
 * Clicks idle the main looper, and waits for server replies go through TestServer.idleUntil with a
 * label naming what is awaited.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.SubmitRPRequestAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.login.LoginActivity;
import com.my.city.app.requestpatrol.model.RequestPatrol;
import com.my.city.app.login.RegisterUserActivity;
import com.my.city.app.requestpatrol.MyRequestPatrolRequestFragment;
import com.my.city.app.requestpatrol.RPAddNotes_Fr;
import com.my.city.app.requestpatrol.RPLocation_Fr;
import com.my.city.app.requestpatrol.RPSegmentBasicInfo2Fragment;
import com.my.city.app.requestpatrol.RPSegmentDriveWayVechileInfoFragment;
import com.my.city.app.requestpatrol.RPSegmentKeyLeftInfoFragment;
import com.my.city.app.requestpatrol.RPSegmentPetInfoFragment;
import com.my.city.app.requestpatrol.RPSegmentWeaponInfoFragment;
import com.my.city.app.requestpatrol.RequestPatrolBasicInfoFragment;
import com.my.city.app.requestpatrol.RequestPatrolDetailFragment;
import com.my.city.server.CityServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Request patrol, begun from the home against the replacement server: a new request in
 * its steps, the list with its filter, the detail with its notes, and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPatrolTest {
    private CityServer server;
    /**
     * The activity every helper and test acts on; setUp rebuilds it before each test.
     */
    private MainActivity main;

    /**
     * The provider is set up and the server started before the activity is built, and the final
     * wait makes every test begin with the home menu already listed.
     */
    @Before
    public void setUp() {
        server = TestServer.start();
        // the system creates the permission library's provider when the app starts
        Robolectric.setupContentProvider(com.gun0912.tedpermission.provider.TedPermissionProvider.class);
        // setup() drives the activity through create, start and resume and makes it visible, so
        // its views exist for findViewById.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tapHomeItem binds labels from the menu adapter, so it finds nothing until the home
        // titles have loaded.
        TestServer.idleUntil("the home menu", () -> !StartApp.homeTitles(main).isEmpty());
    }

    // ---- helpers shared with OvernightParkingTest ------------------------------------------

    /** Taps the home menu item with this title. */
    static void tapHomeItem(MainActivity main, String title) {
        // The items are not read from laid-out children: a view holder is created and bound for
        // each position, so items that would be off screen are still found.
        RecyclerView menu = main.findViewById(R.id.arcRecyclerView);
        RecyclerView.Adapter adapter = menu.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(menu, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView label = holder.itemView.findViewById(R.id.label_app_name);
            // getText() returns a CharSequence, hence contentEquals; the first label that matches
            // is clicked and the search stops there.
            if (label != null && title.contentEquals(label.getText())) {
                label.performClick();
                return;
            }
        }
        // Reached only when no position's label matches, so a renamed or missing menu item fails
        // with its title in the message.
        throw new AssertionError("no home item " + title);
    }

    /**
     * screen() returns the CommonFragment itself while none of its pages reports a visible hint,
     * so this wait also covers the time until a page is shown.
     */
    static void tapHome(MainActivity main, String title) {
        tapHomeItem(main, title);
        // a content menu's category screen goes on to the menu's pages by itself
        TestServer.idleUntil("the screen of " + title, () -> !(screen(main) instanceof CategoryViewerFragment)
                && !(screen(main) instanceof com.my.city.app.common.CommonFragment));
    }

    /** Registers a user through the log-in screen and logs in with it. */
    static void registerAndLogIn(MainActivity main, String email) {
        // Robolectric does not launch started activities; each one is taken from
        // getNextStartedActivity() of the activity that started it and built here by hand.
        main.findViewById(R.id.side_menu_login).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        // The registration screen is the one started by the log-in screen's register button, so
        // its intent comes from the login shadow.
        RegisterUserActivity register = Robolectric.buildActivity(RegisterUserActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(register.findViewById(R.id.et_firstName), "Ann");
        type(register.findViewById(R.id.et_lastName), "Lee");
        type(register.findViewById(R.id.et_email), email);
        type(register.findViewById(R.id.et_phoneNumber), "5550104567");
        type(register.findViewById(R.id.et_password), "Secret#123");
        type(register.findViewById(R.id.et_confirmationPassword), "Secret#123");
        register.findViewById(R.id.btn_register).performClick();
        // A showing dialog is taken as the end of registration; it is dismissed before the log-in
        // fields are filled on the log-in activity, which is still held.
        TestServer.idleUntil("the registration", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        type(login.findViewById(R.id.et_username), email);
        type(login.findViewById(R.id.et_password), "Secret#123");
        login.findViewById(R.id.btn_signIn).performClick();
        // A finishing log-in activity marks success; an email already registered would presumably
        // stall here, which is why callers make it unique.
        TestServer.idleUntil("the log-in", login::isFinishing);
    }

    /**
     * The cast throws ClassCastException for any view that is not an EditText;
     * AutoCompleteTextView passes because it extends EditText.
     */
    static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    /** The screen shown; of a content menu's pages, the page shown. */
    static Fragment screen(MainActivity main) {
        // Runs committed but pending transactions first, so a replace just made by a click is what
        // findFragmentById returns.
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // For a content menu's container, returns the first child page whose user-visible hint is
        // set; with no such page the container itself is returned.
        if (shown instanceof com.my.city.app.common.CommonFragment) {
            for (Fragment page : shown.getChildFragmentManager().getFragments()) {
                if (page.getUserVisibleHint()) {
                    return page;
                }
            }
        }
        return shown;
    }

    static View view(MainActivity main, int id) {
        // Throws NullPointerException if the screen has no view yet or the id is not in its
        // layout.
        return screen(main).getView().findViewById(id);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    static void click(MainActivity main, int id) {
        // Idling runs only what the click posted to the main looper, such as dialogs and fragment
        // commits; replies from the server are waited for separately.
        view(main, id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the dialog on top. */
    static void confirm() {
        // The top dialog may be an AndroidX or a framework AlertDialog; any other dialog type
        // fails the second cast.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog) {
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Types into the address field, waits for the server's suggestions and picks the first. */
    static void pickAddress(MainActivity main, String typed) {
        AutoCompleteTextView street = (AutoCompleteTextView) view(main, R.id.Street_Edt);
        street.setText(typed);
        // Suggestions arrive from the server, so the wait holds until the adapter has at least one
        // entry.
        TestServer.idleUntil("the address suggestions", () -> street.getAdapter().getCount() > 0);
        // The listener is called directly with a null parent and view, position 0 and id 0, so
        // only the position picks the first suggestion.
        street.getOnItemClickListener().onItemClick(null, null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ---- request patrol -----------------------------------------------------------------

    private void openRequestPatrol() {
        // The nanoTime suffix gives a new user each run, which is why the list is expected to show
        // its empty-state view.
        registerAndLogIn(main, "ann" + System.nanoTime() + "@example.com");
        tapHome(main, "Request Patrol");
        assertTrue(screen(main) instanceof MyRequestPatrolRequestFragment);
        TestServer.idleUntil("the empty list", () -> view(main, R.id.no_record).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theSideMenusRequestPatrolOpensForItsOwnMenu() {
        registerAndLogIn(main, "sm" + System.nanoTime() + "@example.com");
        ListView side = main.findViewById(R.id.side_menu_list);
        // Position 4 of the side menu is clicked with a view got from the adapter but not
        // attached, passing 4 as both position and id.
        side.performItemClick(side.getAdapter().getView(4, null, side), 4, 4);
        assertTrue(screen(main) instanceof MyRequestPatrolRequestFragment);
        // The list is opened with the side menu's own id in its arguments rather than the home
        // menu's.
        assertEquals("205", screen(main).getArguments().getString("menu_id"));
    }

    private static void pickDate(Calendar c) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based like the picker's month, so it is passed without
        // adjustment.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void pickTime(int hour) {
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is on the 24-hour scale and minutes are always 0, so 9 and 18 mean nine in the
        // morning and six in the evening.
        d.updateTime(hour, 0);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The steps of a new request, from the list's button to the notes; returns at the success dialog. */
    private void createRequest(String street, int daysAhead, String note) {
        click(main, R.id.openTooltip);
        assertTrue(screen(main) instanceof RequestPatrolBasicInfoFragment);
        // Leave is today plus daysAhead and return is three days later; for daysAhead 1, leaving
        // is tomorrow and return is four days from now. Cloning keeps the two dates from sharing
        // one Calendar.
        Calendar leave = Calendar.getInstance();
        leave.add(Calendar.DATE, daysAhead);
        Calendar back = (Calendar) leave.clone();
        back.add(Calendar.DATE, 3);
        click(main, R.id.dateOfLeaving);
        pickDate(leave);
        click(main, R.id.lblTimeOfLeaving);
        pickTime(9);
        click(main, R.id.lblDtOfRtrn);
        pickDate(back);
        click(main, R.id.lblTimeOfRtrn);
        pickTime(18);
        type(view(main, R.id.edtFirstName), "Ann");
        type(view(main, R.id.edtLastName), "Lee");
        type(view(main, R.id.edtRequestMadeBy), "Ann Lee");
        type(view(main, R.id.edtPhoneNumber), "5550104567");
        type(view(main, R.id.edtEmailAddress), "ann@example.com");
        type(view(main, R.id.edtPassword), "pw1");
        type(view(main, R.id.edtRetypePassword), "pw1");
        type(view(main, R.id.edtSecurityQ1), "First pet?");
        type(view(main, R.id.edtSecurityQ2), "Rex");
        // Each step is checked by its fragment type before input, so a step shown out of order
        // fails at the first assertion after it.
        click(main, R.id.btn_submit);

        assertTrue(screen(main) instanceof RPLocation_Fr);
        // The address that gets stored is the server's first suggestion for this text, not the
        // text itself.
        pickAddress(main, street);
        click(main, R.id.rai_nextBt);

        assertTrue(screen(main) instanceof RPSegmentBasicInfo2Fragment);
        // The alarm answer is set to yes before the company name is typed.
        click(main, R.id.edtAlrmSystemYes);
        type(view(main, R.id.edtAlrmCompanyName), "SafeHome");
        click(main, R.id.btn_submit);

        assertTrue(screen(main) instanceof RPSegmentWeaponInfoFragment);
        click(main, R.id.edtRadioYes);
        // A yes answer is expected to add a first weapon row whose type and location are filled
        // here.
        LinearLayout weapons = (LinearLayout) view(main, R.id.weaponContainer);
        type(weapons.getChildAt(0).findViewById(R.id.weaponType), "Rifle");
        type(weapons.getChildAt(0).findViewById(R.id.weaponLocation), "Safe in the cellar");
        click(main, R.id.btn_submit);

        assertTrue(screen(main) instanceof RPSegmentKeyLeftInfoFragment);
        click(main, R.id.edtRadioYes);
        // The key-left step keeps its rows in a container with the same id as the weapon step,
        // holding name and phone fields.
        LinearLayout keys = (LinearLayout) view(main, R.id.weaponContainer);
        type(keys.getChildAt(0).findViewById(R.id.name), "Bob Neighbour");
        type(keys.getChildAt(0).findViewById(R.id.phonenumber), "5550109999");
        click(main, R.id.btn_submit);

        assertTrue(screen(main) instanceof RPSegmentDriveWayVechileInfoFragment);
        // The driveway step is submitted without any input.
        click(main, R.id.btn_submit);

        assertTrue(screen(main) instanceof RPSegmentPetInfoFragment);
        click(main, R.id.edtRadioYes);
        type(((LinearLayout) view(main, R.id.weaponContainer)).getChildAt(0).findViewById(R.id.name), "Tom the cat");
        click(main, R.id.btn_submit);

        assertTrue(screen(main) instanceof RPAddNotes_Fr);
        type(view(main, R.id.edt_addNotes), note);
        click(main, R.id.rai_submitBt);
        // The notes step asks for confirmation before sending; the helper returns once the top
        // dialog carries rai_cancel_Bt, the success dialog's button.
        confirm();
        TestServer.idleUntil("the success dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.rai_cancel_Bt) != null);
    }

    private int rows() {
        RecyclerView list = (RecyclerView) view(main, R.id.listView);
        // Returns 0 while the adapter is unset, so waits can poll before the first load.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private RecyclerView.ViewHolder row(int i) {
        RecyclerView list = (RecyclerView) view(main, R.id.listView);
        // View type 0 is used for every row, and binding at position i works whether or not that
        // row is laid out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, i);
        return holder;
    }

    @Test
    public void newRequestInStepsIsStoredAndListed() {
        openRequestPatrol();
        createRequest("Main Spring", 1, "Please check the back door.");
        // Closing the success dialog with its cancel button leads back to the list, which then
        // loads the new request.
        ShadowDialog.getLatestDialog().findViewById(R.id.rai_cancel_Bt).performClick();
        assertTrue(screen(main) instanceof MyRequestPatrolRequestFragment);
        TestServer.idleUntil("the new row", () -> rows() == 1);
        RecyclerView.ViewHolder row = row(0);
        // The row shows the full address from the chosen suggestion, built from street, city,
        // state and zip.
        assertEquals("100 Main St, Springfield, IL 62701", ((TextView) row.itemView.findViewById(R.id.rp_address)).getText().toString());
    }
    /** Sends a request through the app's own submit controller, as the last step does. */
    private void seed(String street, String zip, int leaveIn, int days, boolean withAddress) throws Exception {
        // Mirrors the model the steps build, with menu id 114, and sends it as the last step does,
        // skipping the UI.
        RequestPatrol rp = new RequestPatrol();
        rp.setMenuId("114");
        Calendar leave = Calendar.getInstance();
        // Dates are relative to now: leaveIn -1 with days 3 means left yesterday and back in two
        // days, which the list treats as active.
        leave.add(Calendar.DATE, leaveIn);
        Calendar back = (Calendar) leave.clone();
        back.add(Calendar.DATE, days);
        rp.setDateOfLeaving(leave);
        // One Calendar serves as both date and time of leaving, and another as both date and time
        // of return.
        rp.setTimeOfLeaving(leave);
        rp.setDateOfReturn(back);
        rp.setTimeOfReturn(back);
        rp.setFirstName("Ann");
        rp.setLastName("Lee");
        rp.setRequestMadeBy("Ann Lee");
        rp.setPhoneNumber("5550104567");
        rp.setEmailAddress("ann@example.com");
        rp.setSecurityQuestion("First pet?");
        rp.setSecurityQuestion2("Rex");
        // When withAddress is false the address fields stay unset.
        if (withAddress) {
            rp.setStreetAddress(street);
            rp.setCity("Springfield");
            rp.setState("IL");
            rp.setZip(zip);
            rp.setAddressLat("39.80");
            rp.setAddressLng("-89.64");
        }
        rp.setIsWeaponInHome(false);
        rp.setIsHasPetAtHome(true);
        com.my.city.app.requestpatrol.model.PetInfo pet = new com.my.city.app.requestpatrol.model.PetInfo();
        pet.setPetName("Tom the cat");
        rp.addPetInfo(pet);
        rp.setIsHasCarAtHome(true);
        com.my.city.app.requestpatrol.model.VechileInfo car = new com.my.city.app.requestpatrol.model.VechileInfo();
        car.setVMake("Honda");
        rp.addVechileInfo(car);
        rp.setAddNote("Water the plants.");
        SubmitRPRequestAPIController c = SubmitRPRequestAPIController.getController(main);
        // The request's JSON text is sent as the part named POST_JSON.
        c.addPart("POST_JSON", rp.createRPSubmitRequest(main).toString());
        // A one-element array lets the callback write the reply; null means no answer has come
        // yet.
        String[] reply = {null};
        c.setWebControllerCallback(new WebControllerCallback<String>() {
            public void pre() {
            }

            public void postSuccess(String data) {
                reply[0] = data;
            }

            // Every failure path stores "fail", so the wait below ends and the assertion reports
            // it.
            public void postFail(APIController controller, String data) {
                reply[0] = "fail";
            }

            public void onNetworkError() {
                reply[0] = "fail";
            }

            public void onTokenExp() {
                reply[0] = "fail";
            }
        });
        c.postData().startWebService();
        TestServer.idleUntil("the submit", () -> reply[0] != null);
        // The reply is the assertion message; success means it contains response_code "0".
        assertTrue(reply[0], reply[0].contains("\"response_code\":\"0\""));
    }

    private String rowAddress(int i) {
        return ((TextView) row(i).itemView.findViewById(R.id.rp_address)).getText().toString();
    }

    @Test
    public void listFiltersByTypeAndAddressAndResets() throws Exception {
        registerAndLogIn(main, "cy" + System.nanoTime() + "@example.com");
        // The first request is already under way and the second starts in twenty days, so only the
        // first counts as active.
        seed("100 Main St", "62701", -1, 3, true);   // active: away since yesterday
        seed("212 Oak Ave", "62702", 20, 5, true);   // upcoming
        tapHome(main, "Request Patrol");
        TestServer.idleUntil("two rows", () -> rows() == 2);

        click(main, R.id.expandSearch);
        click(main, R.id.type);
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = types.getListView();
        // Index 1 of the type dialog's list is taken to be "Active", which the next assertion
        // checks on the shown label.
        list.performItemClick(list.getChildAt(1), 1, 1);   // "Active"
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Active", text(main, R.id.type));
        click(main, R.id.submit);
        TestServer.idleUntil("the active request", () -> rows() == 1);
        assertEquals("100 Main St, Springfield, IL 62701", rowAddress(0));

        click(main, R.id.expandSearch);
        // Reset clears the filter and reloads, so both rows return before the address filter is
        // tried.
        click(main, R.id.reset);
        TestServer.idleUntil("both again", () -> rows() == 2);
        // Lowercase text still finds "212 Oak Ave", as the single expected row requires.
        type(view(main, R.id.address), "oak");
        click(main, R.id.submit);
        TestServer.idleUntil("the Oak Ave request", () -> rows() == 1);
        assertEquals("212 Oak Ave, Springfield, IL 62702", rowAddress(0));
    }

    @Test
    public void detailShowsTheRequestAndItsNotesAndDeleteRemovesIt() throws Exception {
        registerAndLogIn(main, "di" + System.nanoTime() + "@example.com");
        // A request starting in two days for four days, with one pet and one car and no weapons.
        seed("35 Elm St", "62703", 2, 4, true);
        tapHome(main, "Request Patrol");
        TestServer.idleUntil("the row", () -> rows() == 1);
        row(0).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen(main) instanceof RequestPatrolDetailFragment);
        TestServer.idleUntil("the detail", () -> view(main, R.id.dataContainer).getVisibility() == View.VISIBLE);
        assertEquals("35 Elm St, Springfield, IL 62703", text(main, R.id.lbl_address));
        assertEquals("Yes", text(main, R.id.mlblPetsHave));
        assertEquals("No", text(main, R.id.mlblWeaponHave));
        // One pet was seeded, so the pets container holds exactly one child.
        assertEquals(1, ((LinearLayout) view(main, R.id.mContainerPets)).getChildCount());
        // Vehicle titles are numbered from 1, so the only seeded car reads "Vehicle #1".
        assertEquals("Vehicle #1", ((TextView) ((LinearLayout) view(main, R.id.mContainerCarInfo)).getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Water the plants.", text(main, R.id.mlblAdditionInfo));

        // The activity tab loads the request's notes into historyList; two entries are expected.
        click(main, R.id.activityTAB);
        RecyclerView notes = (RecyclerView) view(main, R.id.historyList);
        TestServer.idleUntil("the notes", () -> notes.getAdapter() != null && notes.getAdapter().getItemCount() == 2);

        click(main, R.id.btnDelete);
        // Confirming deletion takes the app back to the list, which is then loaded again.
        confirm();
        TestServer.idleUntil("back on the list", () -> screen(main) instanceof MyRequestPatrolRequestFragment);
        TestServer.idleUntil("the empty list", () -> view(main, R.id.no_record).getVisibility() == View.VISIBLE);
        // the list was fetched again: the server holds no request any more
        assertEquals("No requests found.", ShadowToast.getTextOfLatestToast());
    }

    /** Opens a step of the form directly over the home with a request in progress. */
    private void open(Fragment step, RequestPatrol rp) {
        Bundle args = new Bundle();
        // Steps read the request in progress as a Serializable under the key "data".
        args.putSerializable("data", rp);
        step.setArguments(args);
        // Putting the step on the back stack over the home mirrors how the steps are reached in
        // the app.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, step).addToBackStack(null).commit();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void locationStepNeedsAChosenAddress() {
        // A new RequestPatrol has no chosen address, so next is refused with a toast and the step
        // stays.
        open(new RPLocation_Fr(), new RequestPatrol());
        click(main, R.id.rai_nextBt);
        assertEquals(main.getString(R.string.not_determin_location), ShadowToast.getTextOfLatestToast());
        assertTrue(screen(main) instanceof RPLocation_Fr);
    }

    @Test
    public void weaponStepNeedsTypeAndPlaceOfEachWeapon() {
        open(new RPSegmentWeaponInfoFragment(), new RequestPatrol());
        // Yes with an empty first row must fail; after both fields are filled, a second row is
        // added.
        click(main, R.id.edtRadioYes);
        click(main, R.id.btn_submit);
        assertEquals(main.getString(R.string.lbl_weapon_info_missing), ShadowToast.getTextOfLatestToast());
        LinearLayout rows = (LinearLayout) view(main, R.id.weaponContainer);
        type(rows.getChildAt(0).findViewById(R.id.weaponType), "Shotgun");
        type(rows.getChildAt(0).findViewById(R.id.weaponLocation), "Closet");
        click(main, R.id.addWeapon);
        assertEquals(2, ((LinearLayout) view(main, R.id.weaponContainer)).getChildCount());
        // Switching to no lets the step pass even though the added second row is still empty.
        click(main, R.id.edRadioNo);
        click(main, R.id.btn_submit);
        assertTrue(screen(main) instanceof RPSegmentKeyLeftInfoFragment);
    }

    @Test
    public void serverRefusalShowsTheFailureDialog() {
        // Only the menu id is set, so the server refuses the request for its missing date of
        // leaving.
        RequestPatrol rp = new RequestPatrol();
        rp.setMenuId("114");
        open(new RPAddNotes_Fr(), rp);
        click(main, R.id.rai_submitBt);
        confirm();
        // The failure dialog is recognised by its rai_new_report button, which shows the try-again
        // text above the server's message.
        TestServer.idleUntil("the failure dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.rai_new_report) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.try_again), ((TextView) d.findViewById(R.id.rai_new_report)).getText().toString());
        assertEquals("Please fill in date of leaving.", ((TextView) d.findViewById(R.id.message_body)).getText().toString());
    }
}
