/*
 * Shared base for the app's fragments: it applies the saved app language on attach, owns one
 * reusable progress dialog and one toast, and offers location, camera and storage permission
 * requests through the TedPermission library. It builds a contact-details login dialog whose
 * submit button runs validateLogin, which checks fields against the first entry of
 * MainActivity.cityInfo and saves the values to AppPreference. It also provides yes/no and message
 * dialogs, back-press flags that subclasses set and callers read, and map request setup whose
 * session id comes from the stored login state.
 */
package com.my.city.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.my.city.app.geocoder.APIRequestConfig;
import com.my.city.app.geocoder.GeoServiceType;
import com.my.city.app.geocoder.MapRequest;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.LocaleHelper;
import com.my.city.app.utils.UsPhoneNumberFormatter;
import com.my.city.app.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Subclasses reach MainActivity.instance and AppPreference through these helpers, so most methods
 * assume the fragment is attached to an activity when called.
 */
public class BaseFragment extends Fragment
{

	/**
	 * Created once in onCreate; it stays null if creation threw, and showProgressDialog then
	 * returns without doing anything.
	 */
	private ProgressDialog mDialog;
	/**
	 * The last toast shown; both showToast overloads cancel it first, so a new message replaces
	 * the old one instead of waiting behind it.
	 */
	private Toast mToast;
	/**
	 * Rebuilt on every showLoginDialog call; the click handlers read these fields, so they always
	 * see the most recently built dialog.
	 */
	private Dialog logInDialog;
	private EditText firstName, lastName, eMail, phoneNumber;

	/**
	 * Callbacks for showConfirmationDialog: the positive button calls onConfirm and the negative
	 * button calls onCancel.
	 */
	public interface OnConfirmationListener
	{
		void onConfirm();

		void onCancel();
	}

	/**
	 * The context is wrapped with the stored language before super.onAttach, so resources this
	 * fragment resolves use that locale.
	 */
	@Override
	public void onAttach(Context context)
	{
		String lang = AppPreference.getInstance(context).getAppLanguage();
		Context localeContext = LocaleHelper.wrap(context, lang);
		super.onAttach(localeContext);

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			String lang = AppPreference.getInstance(getActivity()).getAppLanguage();
			LocaleHelper.wrap(getActivity(), lang);
			// Indeterminate and not cancelable, so only dismissProgressDialog closes it;
			// showProgressDialog swaps in the loader layout each time it is shown.
			mDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogTheme);
			mDialog.setIndeterminate(true);
			mDialog.setCancelable(false);
		}
		catch (Exception e)
		{
			Print.log(e);
		}
	}

	public void checkLocationPermission(PermissionListener ccListener)
	{
		PermissionListener permissionlistener;
		// The request is made only when the main activity exists and neither permission-window
		// flag is set; otherwise the method returns and ccListener is never called.
		if (MainActivity.instance != null && !MainActivity.instance.androidPermissionWindowDenied && !MainActivity.instance.androidPermissionWindowDisplayed)
		{
			if (ccListener == null)
			{
				// Fallback listener that ignores the result
				permissionlistener = new PermissionListener()
				{
					@Override
					public void onPermissionGranted()
					{
					}

					@Override
					public void onPermissionDenied(List<String> deniedPermissions)
					{
					}
				};
			}
			else
			{
				permissionlistener = ccListener;
			}
			// Asks for coarse and fine location together; if the user refuses, the library shows
			// the location_reject text.
			TedPermission.create().setPermissionListener(permissionlistener).setDeniedMessage(getString(R.string.location_reject))
					.setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).check();
			if (MainActivity.instance != null)
				MainActivity.instance.androidPermissionWindowDisplayed = false;
		}
	}

	/**
	 * Returns true only when both location permissions are granted. It checks with getContext()
	 * when that is non-null, else with getActivity(), and returns false when neither is available
	 * or the check throws.
	 */
	public boolean isLocationPermissionEnable()
	{
		try
		{
			String permissionArrays[] = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
			// Every permission in the list must be granted
			if (getContext() != null)
			{
				for (String permission : permissionArrays)
				{
					if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED)
					{
						return false;
					}
				}
				return true;
			}
			else if (getActivity() != null)
			{
				for (String permission : permissionArrays)
				{
					if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED)
					{
						return false;
					}
				}
				return true;
			}
		}
		catch (Exception e)
		{
			Print.logMint("isLocationPermissionEnable", "isLocationPermissionEnable", e);
		}
		return false;
	}

	/**
	 * An empty message only cancels the previous toast. A null message throws on length(), which
	 * the catch logs.
	 */
	public void showToast(String message)
	{
		try
		{
			if (mToast != null)
			{
				mToast.cancel();
			}
			if (message.length() > 0)
			{
				mToast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
				mToast.show();
			}
		}
		catch (Exception e)
		{
			Print.printMessage(e);
		}
	}

	/**
	 * Same as the one-argument form, but it uses the given context, so it can still show a toast
	 * when getActivity() would return null.
	 */
	public void showToast(Context context, String message)
	{
		try
		{
			if (mToast != null)
			{
				mToast.cancel();
			}
			if (message.length() > 0)
			{
				mToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
				mToast.show();
			}
		}
		catch (Exception e)
		{
			Print.printMessage(e);
		}
	}

	/**
	 * Returns early if the dialog is missing or already visible, so repeated calls do not stack
	 * dialogs. A null activity throws here, and the outer catch swallows it.
	 */
	public void showProgressDialog()
	{
		try
		{

			if (mDialog == null || mDialog.isShowing())
			{
				return;
			}
			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						mDialog.show();
						// The layout is set after show(), so it replaces the dialog's default
						// content with the loader view.
						mDialog.setContentView(R.layout.loader_dialog);
					}
					catch (Exception e)
					{
						Print.logMint("MainActivity", "MainActivity:-> " + "ShowProgressDialog ", e);
					}
				}
			});
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The dismiss is posted to the main looper, so any thread can call this. The isShowing check
	 * runs later on that thread, so calling it when nothing is shown does nothing.
	 */
	public void dismissProgressDialog()
	{
		try
		{
			Runnable dismiss = new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						if (mDialog != null && mDialog.isShowing())
						{

							mDialog.dismiss();
							return;
						}
						else
						{
							return;
						}
					}
					catch (Exception e)
					{
						Print.printMessage(e);
					}

				}
			};
			new Handler(Looper.getMainLooper()).post(dismiss);
		}
		catch (Exception e)
		{
			Print.printMessage(e);
		}
	}

	/**
	 * Builds a fresh, non-cancelable dialog, so the user must leave through close, stay anonymous
	 * or submit. Fields are prefilled from stored user data. Stay anonymous starts hidden and
	 * becomes visible only when isStayAnonymousDisplay is true and user info is not required.
	 */
	public void showLoginDialog(boolean isStayAnonymousDisplay, final LoginDialogListener listener)
	{
		logInDialog = new Dialog(getActivity());
		logInDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		logInDialog.setContentView(R.layout.rai_login_dialog);
		logInDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView dialogTitle = (TextView) logInDialog.findViewById(R.id.dialogTitle);
		firstName = (EditText) logInDialog.findViewById(R.id.edt_firstName);
		lastName = (EditText) logInDialog.findViewById(R.id.edt_lastName);
		eMail = (EditText) logInDialog.findViewById(R.id.edt_email);
		phoneNumber = (EditText) logInDialog.findViewById(R.id.edt_phoneNumber);
		TextView tvCross = (TextView) logInDialog.findViewById(R.id.tvCross);

		CustomTextView stay_anonymous = (CustomTextView) logInDialog.findViewById(R.id.rai_login_cancel);
		CustomTextView save_use = (CustomTextView) logInDialog.findViewById(R.id.rai_login_submit);

		// With this flag set, the title's height and top margin are zeroed, which collapses it.
		if (Utils.isValet_CityInfo)
		{
			((LinearLayout.LayoutParams) dialogTitle.getLayoutParams()).topMargin = 0;
			((LinearLayout.LayoutParams) dialogTitle.getLayoutParams()).height = 0;
		}

		stay_anonymous.setText(getString(R.string.stay_anonymous));
		save_use.setText(getString(R.string.save_and_use));

		stay_anonymous.setVisibility(View.GONE);
		if (AppPreference.getInstance(MainActivity.instance).isUserInfoRequired())
		{
			stay_anonymous.setVisibility(View.GONE);
		}
		else if (isStayAnonymousDisplay)
		{
			stay_anonymous.setVisibility(View.VISIBLE);
		}

		// The formatter holds the phone field through a weak reference and reformats it as the
		// user types.
		UsPhoneNumberFormatter addLineNumberFormatter = new UsPhoneNumberFormatter(new WeakReference<EditText>(phoneNumber));
		phoneNumber.addTextChangedListener(addLineNumberFormatter);

		UserInfo ui = AppPreference.getInstance(getActivity()).getUserData();
		if (ui != null)
		{
			firstName.setText(ui.getFirstName());
			lastName.setText(ui.getLastName());
			eMail.setText(ui.getEmail());
			phoneNumber.setText(ui.getPhoneNumber());
		}

		// Close sets isReportIssueAnonymously to the opposite of isUserInfoRequired before calling
		// onCross, so anonymous reporting is allowed only when user info is optional.
		tvCross.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logInDialog.dismiss();
				if (AppPreference.getInstance(getActivity()).isUserInfoRequired())
				{
					Constants.isReportIssueAnonymously = false;
				}
				else
				{
					Constants.isReportIssueAnonymously = true;
				}
				listener.onCross();
			}
		});

		// When user info is required, this button is treated like close and calls onCross;
		// otherwise it marks reporting as anonymous and calls onAnonmyous.
		stay_anonymous.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				logInDialog.dismiss();
				if (AppPreference.getInstance(getActivity()).isUserInfoRequired())
				{
					Constants.isReportIssueAnonymously = false;
					listener.onCross();
				}
				else
				{
					Constants.isReportIssueAnonymously = true;
					listener.onAnonmyous();
				}

			}
		});

		save_use.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The anonymous flag is cleared before validation. If validation fails, the flag
				// stays cleared, the dialog stays open and a toast names the bad field.
				Constants.isReportIssueAnonymously = false;
				if (validateLogin(firstName, lastName, eMail, phoneNumber))
				{
					if (logInDialog != null)
					{
						logInDialog.dismiss();

					}
					listener.onSubmit();
				}
			}
		});

		logInDialog.setCancelable(false);
		logInDialog.show();
	}

	/**
	 * Returns true when at least one field passes its check; for example, a non-empty first name
	 * with every other field empty gives true. It also returns true if an exception occurs.
	 */
	private boolean validateLogin(String etfName, String etlName, String eteMail, String etnumber)
	{
		boolean ishit = true;
		try
		{
			boolean isPhoneRequiredFromLogin = MainActivity.cityInfo.get(0).isPhoneRequired();
			boolean firstName;
			boolean lastName;
			boolean email;
			boolean phoneNumber;
			firstName = Functions.trim(etfName).length() > 0 ? true : false;
			lastName = Functions.trim(etlName).length() > 0 ? true : false;
			email = Functions.trim(eteMail).length() > 0 && Functions.validateEmail(eteMail) ? true : false;
			if (isPhoneRequiredFromLogin)
			{
				// A required phone number passes only with a length from 14 to 20 characters. An
				// optional one also passes when empty.
				phoneNumber = etnumber.length() < 14 || etnumber.length() > 20 ? false : true;
			}
			else
			{
				phoneNumber = etnumber.length() > 0 ? etnumber.length() < 14 || etnumber.length() > 20 ? false : true : true;
			}
			ishit = firstName || lastName || email || phoneNumber;
		}
		catch (Exception e)
		{
			Print.log(e);
		}
		return ishit;
	}

	/**
	 * Checks first name, last name, email and phone in that order, using the requirement flags of
	 * cityInfo.get(0). It stops at the first failure with a toast. On success it saves all four
	 * values and refreshes the user icon in the main activity.
	 */
	public boolean validateLogin(EditText firstName, EditText lastName, EditText eMail, EditText phnNo)
	{
		String etfName = firstName.getText().toString();
		String etlName = lastName.getText().toString();
		String emailID = eMail.getText().toString();
		String number = phnNo.getText().toString();

		if (MainActivity.cityInfo.get(0).isFirstNameRequired() && Functions.trim(etfName).length() <= 0)
		{
			Functions.showToast(getActivity(), getString(R.string.please_enter_first_name));
			return false;
		}
		else if (MainActivity.cityInfo.get(0).isLastNameRequired() && Functions.trim(etlName).length() <= 0)
		{
			Functions.showToast(getActivity(), getString(R.string.please_enter_last_name));
			return false;
		}
		else if (MainActivity.cityInfo.get(0).isEmailRequired())
		{
			if (Functions.trim(emailID).length() <= 0 || !Functions.validateEmail(emailID))
			{
				Functions.showToast(getActivity(), getString(R.string.plz_enter_valid_email));
				return false;
			}
		}
		else if (Functions.trim(emailID).length() != 0 && (Functions.trim(emailID).length() <= 0 || !Functions.validateEmail(emailID)))
		{
			Functions.showToast(getActivity(), getString(R.string.plz_enter_valid_email));
			return false;
		}

		// The phone check runs whenever it is required or anything was entered. A 10-character
		// entry fails, 14 or 20 passes, and 21 fails.
		if (MainActivity.cityInfo.get(0).isPhoneRequired() || number.length() > 0)
		{
			if (number.length() >= 14 && number.length() <= 20)
			{

			}
			else
			{
				Functions.showToast(getActivity(), getString(R.string.phone_number_validation));
				return false;
			}
		}

		AppPreference.getInstance(getActivity()).saveUserInfoForDefaultLoginType(etfName, etlName, emailID, number);
		MainActivity.instance.addUserIcon();
		return true;
	}

	/**
	 * The buttons are labelled "Yes" and "No" directly; listener must be non-null or a tap throws.
	 */
	public void showConfirmationDialog(String message, final OnConfirmationListener listener)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setMessage(message);

		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				listener.onConfirm();
			}
		});

		alert.setNegativeButton("No", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				listener.onCancel();
			}
		});

		alert.show();
	}

	/**
	 * Same flow as the two-argument form, but the caller supplies the title and both button
	 * labels.
	 */
	public void showConfirmationDialog(String title, String message, String positiveButtonTxt, String negButtonTxt, final OnConfirmationListener listener)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(title);
		alert.setMessage(message);

		alert.setPositiveButton(positiveButtonTxt, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				listener.onConfirm();
			}
		});

		alert.setNegativeButton(negButtonTxt, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				listener.onCancel();
			}
		});

		alert.show();
	}

	/**
	 * Requests camera, read storage and write storage in one call. Unlike checkLocationPermission,
	 * it has no main-activity flag gate and no null-listener fallback.
	 */
	public void checkStoragePermission(PermissionListener permissionListener)
	{
		TedPermission.create().setPermissionListener(permissionListener).setDeniedMessage(getActivity().getResources().getString(R.string.other_permission_reject))
				.setPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).check();

	}

	/**
	 * showLoginDialog calls onSubmit after validation passes, onCross from the close button or
	 * stay anonymous when info is required, and onAnonmyous from stay anonymous when info is
	 * optional.
	 */
	public interface LoginDialogListener
	{
		void onSubmit();

		void onCross();

		void onAnonmyous();
	}

	/**
	 * Only stored here; the host reads it through isBackPressedDisable to decide whether to ignore
	 * back presses.
	 */
	private boolean isBackPressDisable = false;

	public boolean isBackPressedDisable()
	{
		return isBackPressDisable;
	}

	public void setBackPressDisable(boolean isBackPressDisable)
	{
		this.isBackPressDisable = isBackPressDisable;
	}

	/**
	 * Empty by default; subclasses override it when shouldOverrideOnBackPressed returns true.
	 */
	public void onBackPressed()
	{
	}

	private boolean shouldOverrideBackPressMethod = false;

	public void shouldOverrideBackPressMethod(boolean value)
	{
		shouldOverrideBackPressMethod = value;
	}

	public boolean shouldOverrideOnBackPressed()
	{
		return shouldOverrideBackPressMethod;
	}

	@Override
	public void onDestroy()
	{

		super.onDestroy();
		// The dismiss is posted, so it runs after onDestroy returns, on the main thread.
		dismissProgressDialog();
	}

	/**
	 * Display Alert Message only
	 * 
	 * @param message
	 *            Message displayed in dialog
	 */
	public void showMessageDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Display a message on alert dialog
		builder.setMessage(message);
		// Not cancelable, so only the Ok button closes it; with a null listener, Ok just
		// dismisses.
		builder.setCancelable(false);

		// Set a negative button that closes the dialog
		builder.setNegativeButton("Ok", null);

		builder.show();
	}

	/**
	 * 
	 * @param message
	 *            Message displayed in dialog
	 * @param listener
	 *            Ok button listener
	 */

	public void showMessageDialog(String message, DialogInterface.OnClickListener listener)
	{
		// Same dialog as the one-argument form, but the listener runs when Ok is tapped.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setNegativeButton("Ok", listener);
		builder.show();
	}

	/**
	 * Fills the request config from global constants with a fixed API version of "6.0". The
	 * session id prefers the web login session, falls back to the regular session, and is set only
	 * while the user is logged in; otherwise it is left unset.
	 */
	public MapRequest getMapRequest(GeoServiceType serviceType)
	{

		APIRequestConfig requestConfig = new APIRequestConfig();
		requestConfig.cityID = Utils.city_UDID;
		requestConfig.apiVersion = "6.0";
		requestConfig.deviceId = Constants.android_DeviceId;
		requestConfig.menuId = Constants.ITEM_MENU_ID;
		if (AppPreference.getInstance(getContext()).isHasWebLoginSession() && AppPreference.getInstance(getContext()).isUserLogin())
		{
			requestConfig.sessionId = AppPreference.getInstance(getContext()).getWebLoginSession();
		}
		else if (AppPreference.getInstance(getContext()).hasSessionData() && AppPreference.getInstance(getContext()).isUserLogin())
		{
			requestConfig.sessionId = AppPreference.getInstance(getContext()).getSessionId();
		}
		return MapRequest.getInstance(getActivity(), serviceType, requestConfig);
	}

	public MapRequest getMapRequest()
	{
		// The stored third-party map type string is turned into a GeoServiceType, which then goes
		// through the same request setup as the overload that takes a type.
		String servicSelected = AppPreference.getInstance(getContext()).getMapThirdPartyType();
		GeoServiceType mThirdPartyMapType = GeoServiceType.getServiceType(servicSelected);
		return getMapRequest(mThirdPartyMapType);
	}

}
