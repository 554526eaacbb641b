/*
 * Shows one record from a list of city-hall entries read from the local database, with previous
 * and next arrows that step through the entries sharing the same parent id. onCreateView reads the
 * arguments, loads the list and finds the starting index; it then runs initCompnent to bind views
 * and setData to fill them for the entry at currID, and onViewCreated wires the web toolbar
 * afterwards. setData rebuilds the WebView for each entry and chooses between an HTML description,
 * a loaded URL or a PDF that PDFDownloadTask streams into PDFView. The fields currID, cityHall,
 * city_hall_web, currentUrl and shouldOpenExternalBrowser are shared by the click listeners, the
 * WebView callbacks and the toolbar.
 */
package com.my.city.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.my.city.app.beans.CityHall;
import com.my.city.app.circularlist.Global;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AlertDialogManager;
import com.my.city.app.utils.CivicWebViewChromeClient;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.UIModule;
import com.my.city.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class CityHallDetailFragment extends BaseFragment implements OnClickListener {

	private static final String TAG = "CityHallDetailFragment";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView img_proile, img_fb, img_tw, img_linkedin, img_insta;
	private CustomTextView txt_profile_name, txt_profile_designation,
			city_hall_tv_website, city_hall_email, city_hall_tv_call;
	/**
	 * True once HTML content is shown and false for a URL page; shouldOverrideUrlLoading reads it
	 * to send links without the "#mycivic" suffix to an external browser.
	 */
	boolean shouldOpenExternalBrowser;
	private LinearLayout ll_city_hall_social, webToolbar, ll_noResult;
	private View v;
	private RelativeLayout cityhallMainContainer, rl_place_rl_withImage,
			pdfLayout;
	private ImageView city_hall_iv_prev, city_hall_iv_next;
	private String city_hall_id, cityhall_parent_id, city_hall_name,
			displayType;
	private View loaderDialog;
	private WebView city_hall_web;
	private ImageView webBack, webForward, webStop, webRefresh, webClose;
	private LinearLayout.LayoutParams webLayoutParams;
	private LinearLayout llContainer;
	String pdfUrl = "";
	PDFView pdfView;
	ProgressBar progressBar;
	private ScrollView scrollView;
	/**
	 * Index of the shown entry in cityHallArray; -1 means the requested id was not found.
	 */
	private int currID = -1;
	/**
	 * Toolbar icon opacity: alpha (0.5) dims an unavailable action and alphaVisible (1) shows it
	 * at full strength.
	 */
	private float alpha = (float) 0.5, alphaVisible = 1;
	private List<CityHall> cityHallArray;
	private CityHall cityHall;
	private DisplayImageOptions options;
	/**
	 * Records that the placeholder-based display options were built, so setData builds them once
	 * rather than on every navigation.
	 */
	private boolean hasHolder = false;
	/**
	 * Last URL seen by shouldOverrideUrlLoading; the back button compares it with the entry's
	 * website to decide whether to close the PDF panel.
	 */
	private String currentUrl = "";
	private View callLayout;
	private View emailLayout;
	private View webLayout;
	private ImageView callImg;
	private ImageView webImg;
	private ImageView emailImg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		MainActivity.actionbar_tv_title.setText(Constants.parent_name);
		v = inflater.inflate(R.layout.city_hall_detail, container, false);
		imageLoader
				.init(ImageLoaderConfiguration.createDefault(getActivity()));
		// Clears the shared content id before this screen loads its own entry.
		Constants.content_id = "";
		Bundle bundle = getArguments();
		city_hall_id = bundle.getString("city_hall_id");
		city_hall_name = bundle.getString("city_hall_name");
		cityhall_parent_id = bundle.getString("cityhall_parent_id");
		displayType = bundle.getString("display_type", "");
		// Loads the sibling entries for the parent id, passing 1 as the last argument when the
		// display type is "6" and 0 otherwise.
		cityHallArray = new DBParser(UILApplication.application.getDbHelper()
				.getReadableDatabase()).getCityHall(String.format(
				DBParser.getCityHall_Some, cityhall_parent_id), 0, displayType
				.equalsIgnoreCase("6") ? 1 : 0);

		// Takes the first entry whose id matches case-insensitively; for example, an id found at
		// index 2 of a three-item list gives currID 2, so the next arrow starts hidden.
		for (int i = 0; i < cityHallArray.size(); i++) {
			if (cityHallArray.get(i).getCityhall_id()
					.equalsIgnoreCase(city_hall_id)) {
				currID = i;
				break;
			}
		}
		// Without a match there is nothing to show, so a back key press is sent to the activity
		// and the unfilled view is returned.
		if (currID == -1) {
			getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
			return v;
		}
		// onCreateView runs on the main thread, so runOnUiThread executes this runnable
		// immediately; the views are bound and filled before onViewCreated calls initToolBar.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
				MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
				Utils.setCityNumber(MainActivity.btn_city_no, false);
				MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
				initCompnent();
				if (cityHallArray != null && cityHallArray.size() > 0)
					setData();
			}
		});
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after setData has already created city_hall_web, so the toolbar's initial back and
		// forward opacity reflects that WebView.
		initToolBar();
	}

	/**
	 * Any exception is logged and the remaining lookups in the block are skipped, leaving the
	 * later fields null.
	 */
	private void initCompnent() {
		try {
			loaderDialog = v.findViewById(R.id.loaderDialog);
			cityhallMainContainer = (RelativeLayout) v
					.findViewById(R.id.cityHall_MainContainer);
			scrollView = (ScrollView) v.findViewById(R.id.cityHallScrollView);
			llContainer = (LinearLayout) v.findViewById(R.id.llContainer);
			rl_place_rl_withImage = (RelativeLayout) v
					.findViewById(R.id.place_rl_withImage);

			webToolbar = (LinearLayout) v.findViewById(R.id.ll_webToolBar);

			// The web toolbar stays hidden unless setData shows a non-PDF URL page.
			webToolbar.setVisibility(View.GONE);

			ll_noResult = (LinearLayout) v.findViewById(R.id.ll_noResult);
			ll_city_hall_social = (LinearLayout) v
					.findViewById(R.id.ll_city_hall_social);
			txt_profile_name = (CustomTextView) v
					.findViewById(R.id.txt_profile_name);
			txt_profile_designation = (CustomTextView) v
					.findViewById(R.id.txt_profile_designation);
			city_hall_tv_call = (CustomTextView) v
					.findViewById(R.id.city_hall_tv_call);
			city_hall_tv_website = (CustomTextView) v
					.findViewById(R.id.city_hall_tv_website);
			city_hall_email = (CustomTextView) v
					.findViewById(R.id.city_hall_email);
			img_proile = (ImageView) v.findViewById(R.id.img_proile);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_proile
					.getLayoutParams();
			// Scales a 150-unit square by screen density; with a density of 2 the image is 300 by
			// 300 pixels.
			lp.height = (int) (150 * Global.density);
			lp.width = (int) (150 * Global.density);
			img_proile.setLayoutParams(lp);
			img_fb = (ImageView) v.findViewById(R.id.img_fb);

			img_tw = (ImageView) v.findViewById(R.id.img_tw);

			img_linkedin = (ImageView) v.findViewById(R.id.img_linkedin);
			img_insta = (ImageView) v.findViewById(R.id.img_insta);

			pdfLayout = (RelativeLayout) v.findViewById(R.id.pdf_layout);

			pdfView = (PDFView) v.findViewById(R.id.pdfView);
			progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
			city_hall_iv_prev = (ImageView) v
					.findViewById(R.id.city_hall_iv_prev);
			city_hall_iv_next = (ImageView) v
					.findViewById(R.id.city_hall_iv_next);
			city_hall_iv_prev.setOnClickListener(this);
			city_hall_iv_next.setOnClickListener(this);
			// Hides whichever arrow has no entry beyond it; with a single-entry list both arrows
			// are hidden.
			if (currID == 0)
				city_hall_iv_prev.setVisibility(View.INVISIBLE);
			if (currID == cityHallArray.size() - 1)
				city_hall_iv_next.setVisibility(View.INVISIBLE);
			webLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);



			this.callLayout		= v.findViewById(R.id.callLayout);
			this.callImg		= (ImageView) v.findViewById(R.id.callImg);

			this.webLayout		= v.findViewById(R.id.webLayout);
			this.webImg			= (ImageView) v.findViewById(R.id.webImg);

			this.emailLayout	= v.findViewById(R.id.emailLayout);
			this.emailImg		= (ImageView) v.findViewById(R.id.emailImg);

			updateButtonsTheme();
		} catch (Exception e) {
			Print.printMessage(e);
		}

	}

	/**
	 * Called on first load and on every arrow press, so each step resets the visibility of every
	 * field and replaces the listeners, letting an empty value from one entry hide a row shown for
	 * the previous one.
	 */
	private void setData() {
		// With a placeholder configured the options are built with true on the first call only;
		// otherwise they are built with false once, while options is still null.
		if (Constants.urlPlaceholder != null) {
			if (!hasHolder) {
				hasHolder = true;
				options = Functions.getDisplayOptions(getActivity(), 0, true);
			}
		} else if (options == null)
			options = Functions.getDisplayOptions(getActivity(), 0, false);

		cityHall = cityHallArray.get(currID);
		txt_profile_name.setText(cityHall.getCityhall_name());
		txt_profile_designation.setText(cityHall.getCityhall_title());

		// The designation badge appears only for a non-empty title and then gets the rounded
		// background.
		if (cityHall.getCityhall_title().equalsIgnoreCase("")) {
			txt_profile_designation.setVisibility(View.GONE);
		} else {
			txt_profile_designation.setVisibility(View.VISIBLE);
			txt_profile_designation
					.setBackgroundResource(R.drawable.rounded_blue_shape);
		}

		if (cityHall.getCityhall_thumb().equals("")) {
			img_proile.setVisibility(View.GONE);
		} else {
			img_proile.setVisibility(View.VISIBLE);
			imageLoader.displayImage(cityHall.getCityhall_thumb(), img_proile,
					options);
		}
		// Each contact row and social icon follows the same rule: an empty string hides it,
		// otherwise it is shown with a listener that reads the current cityHall when clicked.
		if (cityHall.getCityhall_phone().equals("")) {
			callLayout.setVisibility(View.GONE);
		} else {
			callLayout.setVisibility(View.VISIBLE);
			callLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Functions.callPerson(getActivity(),
							cityHall.getCityhall_phone());
				}
			});
		}
		if (cityHall.getCityhall_email().equals("")) {
			emailLayout.setVisibility(View.GONE);
		} else {
			emailLayout.setVisibility(View.VISIBLE);
			emailLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Functions.sendMailTo(getActivity(),
							cityHall.getCityhall_email());
				}
			});
		}

		if (cityHall.getCityhall_website().equals("")) {
			webLayout.setVisibility(View.GONE);
		} else {
			webLayout.setVisibility(View.VISIBLE);
			webLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Functions.openBrowser(CityHallDetailFragment.this,
							cityHall.getCityhall_website(),
							cityHall.getCityhall_name());
				}
			});
		}

		if (cityHall.getCityhall_fb().equals("")) {
			img_fb.setVisibility(View.GONE);
		} else {
			img_fb.setVisibility(View.VISIBLE);
			img_fb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Functions.openBrowser(CityHallDetailFragment.this,
							cityHall.getCityhall_fb(),
							cityHall.getCityhall_name());
				}
			});
		}

		if (cityHall.getCityhall_insta().equals("")) {
			img_insta.setVisibility(View.GONE);
		} else {
			img_insta.setVisibility(View.VISIBLE);
			img_insta.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Functions.openBrowser(CityHallDetailFragment.this,
							cityHall.getCityhall_insta(),
							cityHall.getCityhall_name());
				}
			});
		}

		if (cityHall.getCityhall_twitter().equals("")) {
			img_tw.setVisibility(View.GONE);
		} else {
			img_tw.setVisibility(View.VISIBLE);
			img_tw.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Functions.openBrowser(CityHallDetailFragment.this,
							cityHall.getCityhall_twitter(),
							cityHall.getCityhall_name());
				}
			});
		}

		if (cityHall.getCityhall_linkedin().equals("")) {
			img_linkedin.setVisibility(View.GONE);
		} else {
			img_linkedin.setVisibility(View.VISIBLE);
			img_linkedin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Functions.openBrowser(CityHallDetailFragment.this,
							cityHall.getCityhall_linkedin(),
							cityHall.getCityhall_name());
				}
			});
		}


		// Removes and destroys the previous entry's WebView before building a new one, so
		// llContainer holds only one WebView at a time.
		if (city_hall_web != null) {
			llContainer.removeView(city_hall_web);
			city_hall_web.destroy();
		}
		city_hall_web = UIModule.createWebView(getActivity(), true, new UIModule.WebViewURLLoadCallback() {
			@Override
			public boolean urlRequest(WebView nWebView, String nURL) {
				// Links tagged with "#mycivic" stay inside the app
				if (!cityHall.getCityhall_category_display_type().equalsIgnoreCase("6")) {
					if (nURL.toLowerCase().endsWith("#mycivic")) {
						loadDataUrl(nWebView, nURL);
					} else {
						UIModule.openExtrnalWebView(getActivity(), nURL);
					}
				} else
					loadDataUrl(nWebView, nURL);
				// Returning true tells the callback the URL was handled, whichever way it went.
				return true;
			}
		});
		city_hall_web.setFocusable(true);
		city_hall_web.setFocusableInTouchMode(true);
		city_hall_web.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		city_hall_web.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		city_hall_web.setHapticFeedbackEnabled(true);
		city_hall_web.setOnKeyListener((v, keyCode, event) -> {
			event.getAction();
			return false;
		});
		city_hall_web.setWebChromeClient(new CivicWebViewChromeClient());
		// A download started inside the page is treated as a PDF and streamed into PDFView instead
		// of being saved.
		city_hall_web.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimeType, long contentLength) {
				try {
					downloadPDFAndDisplay(url);
					Print.printMessage(TAG, "URL " + url + " userAgent " + userAgent +
							" Content Dispostion " + contentDisposition + " Mime type " + mimeType);

				} catch (Exception e) {
					Print.printMessage(TAG, TAG, e);
				}

			}
		});
		city_hall_web.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shows the page loader while a page loads; onPageFinished hides it again.
				showProgressDialog();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				currentUrl = url;
				String hostName = Uri.parse(url).getHost();
				if (url.startsWith("tel:")) {
					Functions.callPerson(getActivity(), url.substring("tel:".length()));
					// Reloads so the WebView stays on the current page after the dialer or mail
					// app is launched.
					view.reload();
					return true;
				} else if (url.startsWith("mailto:")) {
					Intent emailIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					if (emailIntent.resolveActivity(getActivity()
							.getPackageManager()) != null) {
						startActivity(emailIntent);
					} else {
						showToast(getString(R.string.no_application_avail));
					}
					view.reload();
					return true;
				} else if (shouldOpenExternalBrowser && !url.endsWith("#mycivic")) {
					Functions.openWebURL(getActivity(), url, false);
					return true;
				} else if (!TextUtils.isEmpty(hostName) && url.startsWith("fb://") && hostName.contains("profile")) {
					return true;
				} else if (Functions
						.appInstalledOrNot(MainActivity.instance, url)) {
					Functions.openApp(MainActivity.instance, url);
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgressDialog();
				super.onPageFinished(view, url);
			}
		});

		// Resets the toolbar, progress bar and PDF panel before the branches below show whichever
		// one applies to this entry.
		webToolbar.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		pdfLayout.setVisibility(View.GONE);
		// Display type "6" replaces the profile layout with full-page content: a URL, HTML from
		// the description, or an empty page with the no-result panel.
		if (cityHall.getCityhall_category_display_type().equalsIgnoreCase("6")) {
			rl_place_rl_withImage.setVisibility(View.GONE);
			if (cityHall.getWeb_view_type().equalsIgnoreCase("url")) {
				String url = cityHall.getCityhall_website();
				if (!(url.trim().startsWith("http://")
						|| url.trim().startsWith("https://"))) {
					url = "http://" + url;
				}
				if (url != null && url.trim().endsWith(".pdf")) {
					downloadPDFAndDisplay(url);
				} else {
					webToolbar.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					pdfLayout.setVisibility(View.GONE);
				}
				// The URL is passed to the WebView in both branches, including after a PDF
				// download has started.
				loadDataUrl(city_hall_web, url);
				shouldOpenExternalBrowser = false;
				ll_noResult.setVisibility(View.GONE);
			} else if (cityHall.getWeb_view_type().equalsIgnoreCase("html")) {
				String data = null;
				// A description containing "iframe", in any case, is passed to getHtmlData with
				// true as its second argument; otherwise false is passed.
				if (cityHall.getCityhall_description().toString()
						.toLowerCase().contains("iframe")) {
					data = Functions
							.getHtmlData(cityHall
											.getCityhall_description().toString(),
									true, false, "-1");
				} else {
					data = Functions
							.getHtmlData(cityHall
											.getCityhall_description().toString(),
									false, false, "-1");
				}
				city_hall_web.loadDataWithBaseURL(null, data, "text/html",
						"UTF-8", null);
				shouldOpenExternalBrowser = true;
				ll_noResult.setVisibility(View.GONE);
			} else {
				city_hall_web.loadData("", "text/html", "UTF-8");
				ll_noResult.setVisibility(View.VISIBLE);
			}

			llContainer.setFocusable(true);
			llContainer.setFocusableInTouchMode(true);
			llContainer
					.setDescendantFocusability(WebView.FOCUS_AFTER_DESCENDANTS);
			llContainer.addView(city_hall_web);
			// Returns early so the profile-layout path below does not add the WebView a second
			// time.
			return;
		} else {
			rl_place_rl_withImage.setVisibility(View.VISIBLE);
		}
		// Outside display type "6", the description fills the WebView under the profile block, and
		// an empty description shows the no-result panel.
		if (!cityHall.getCityhall_description().equalsIgnoreCase("")) {
			String data = null;
			if (cityHall.getCityhall_description().toString()
					.toLowerCase().contains("iframe")) {
				data = Functions.getHtmlData(cityHall
						.getCityhall_description().toString(), true, false,
						"-1");
			} else {
				data = Functions.getHtmlData(cityHall
						.getCityhall_description().toString(), false, false,
						"-1");
			}
			city_hall_web.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
			shouldOpenExternalBrowser = true;
			ll_noResult.setVisibility(View.GONE);
		} else {
			city_hall_web.loadData("", "text/html", "UTF-8");
			ll_noResult.setVisibility(View.VISIBLE);
		}

		llContainer.setFocusable(true);
		llContainer.setFocusableInTouchMode(true);
		llContainer.setDescendantFocusability(WebView.FOCUS_AFTER_DESCENDANTS);
		llContainer.addView(city_hall_web);
	}


	/**
	 * Shows the spinner and PDF panel before the download starts; onPDFFailed hides them again if
	 * the download or render fails.
	 */
	private void downloadPDFAndDisplay(String url) {
		try {
			progressBar.setVisibility(View.VISIBLE);
			pdfLayout.setVisibility(View.VISIBLE);
			new PDFDownloadTask(url).execute();
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	private void loadDataUrl(WebView nWebView, String nURL) {
		try {
			nWebView.loadUrl(nURL);
			setupWebviewAgent(nURL);
			// The offline toast is shown only when an accessibility service is on; the load is
			// attempted either way.
			if (!Constants.isOnline(getContext())) {
				if (Functions.isAccessibleOn(getContext())) {
					MainActivity.instance.showToast(getString(R.string.no_internet));
				}
			}
			Print.printMessage(TAG, "loadDataUrl() " + nURL);
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	private void setupWebviewAgent(String nURL) {
		try {
			// The agent is set after loadDataUrl has already issued loadUrl for the same URL.
			if (null == nURL || nURL.isEmpty() || null == city_hall_web) return;

			Uri mURI = Uri.parse(nURL);
			String mScheme = mURI.getScheme();
			String mAuthority = mURI.getHost();
			boolean mIsFB = false;

			if ("fb".equalsIgnoreCase(mScheme) && null != mAuthority && mAuthority.contains("profile")) mIsFB = true;
			if (null != mAuthority && mAuthority.contains("facebook.com")) mIsFB = true;

			if (mIsFB) city_hall_web.getSettings().setUserAgentString(Utils.USER_AGENT_DESKTOP);
			else city_hall_web.getSettings().setUserAgentString(Utils.USER_AGENT);
		} catch (Exception mE) {
			Print.log(mE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.city_hall_iv_next:
				// The index changes only inside the bounds; for example, at currID 1 of 3 a press
				// moves to 2, setData redraws, and because 2 >= 2 the next arrow is hidden.
				if (currID < cityHallArray.size() - 1) {
					currID = currID + 1;
					city_hall_iv_prev.setVisibility(View.VISIBLE);
					city_hall_iv_next.setVisibility(View.VISIBLE);
					setData();
					if (currID >= cityHallArray.size() - 1)
						city_hall_iv_next.setVisibility(View.INVISIBLE);
				}
				// Both arrow cases scroll back to the top so the new entry starts at its header.
				scrollView.fullScroll(View.FOCUS_UP);
				scrollView.smoothScrollTo(0, 0);
				break;
			case R.id.city_hall_iv_prev:
				if (currID > 0) {
					currID = currID - 1;
					city_hall_iv_prev.setVisibility(View.VISIBLE);
					city_hall_iv_next.setVisibility(View.VISIBLE);
					setData();
					if (currID <= 0)
						city_hall_iv_prev.setVisibility(View.INVISIBLE);
				}
				scrollView.fullScroll(View.FOCUS_UP);
				scrollView.smoothScrollTo(0, 0);
				break;
			case R.id.callLayout:
				Functions.callPerson(getActivity(), cityHallArray.get(currID)
						.getCityhall_phone());
				break;
			case R.id.emailLayout:
				Functions.sendMailTo(getActivity(), cityHallArray.get(currID)
						.getCityhall_email());
				break;
		}
	}

	@Override
	public void onResume() {
		// Forwards the fragment lifecycle to the WebView so page timers and media pause and resume
		// with the screen.
		if (city_hall_web != null)
			city_hall_web.onResume();
		super.onResume();
	}

	@Override
	public void onPause() {
		if (city_hall_web != null)
			city_hall_web.onPause();
		super.onPause();
	}

	/**
	 * Runs downloadPDF off the main thread because it opens a network connection.
	 */
	private class PDFDownloadTask extends AsyncTask<Object, Object, Object> {
		String url;

		public PDFDownloadTask(String url) {
			this.url = url;
		}

		@Override
		protected Object doInBackground(Object... params) {
			downloadPDF(url);
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Hides the page loader once downloadPDF returns; the PDF itself is rendered later in
			// the runnable posted to PDFView, so rendering may still be in progress.
			super.onPostExecute(result);
			dismissProgressDialog();
		}
	}

	/**
	 * Runs on the AsyncTask background thread, and PDFView is loaded on the main thread. On any
	 * failure the connection is closed, the progress bar and PDF panel are hidden and a message
	 * is shown.
	 */
	private void downloadPDF(String url) {
		// Declared outside the try so the catch block can disconnect a connection that opened
		// before the failure; it stays null if the URL could not be parsed.
		HttpURLConnection urlConnection = null;
		try {
			URL url1 = new URL(url);
			urlConnection = (HttpURLConnection) url1.openConnection();

			final BufferedInputStream in = new BufferedInputStream(
					urlConnection.getInputStream());
			// Effectively-final copy for the inner classes; the connection stays open while
			// PDFView reads the stream and is closed on load completion or failure.
			final HttpURLConnection finalUrlConnection = urlConnection;
			pdfView.post(new Runnable() {

				@Override
				public void run() {
					try {
			pdfView.fromStream(in).onLoad(new OnLoadCompleteListener() {

				@Override
				public void loadComplete(int nbPages) {
					// The listener can fire after the fragment has been detached, in which case
					// there is no activity to post to.
					if (getActivity() == null)
						return;
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							finalUrlConnection.disconnect();
							progressBar.setVisibility(View.INVISIBLE);
						}

					});
				}
			}).onError(new OnErrorListener() {

				@Override
				public void onError(Throwable t) {
					onPDFFailed(finalUrlConnection);
				}
			}).load();
					} catch (Exception e) {
						Print.printMessage(TAG, TAG, e);
						onPDFFailed(finalUrlConnection);
					}
				}
			});
		} catch (Exception e) {
			Print.printMessage(TAG, TAG, e);
			final HttpURLConnection failedConnection = urlConnection;
			progressBar.post(new Runnable() {

				@Override
				public void run() {
					onPDFFailed(failedConnection);
				}
			});
		}
	}

	/**
	 * Must run on the main thread because it changes views; both failure paths in downloadPDF call
	 * it from posted or listener code for that reason.
	 */
	private void onPDFFailed(HttpURLConnection connection) {
		if (connection != null)
			connection.disconnect();
		progressBar.setVisibility(View.INVISIBLE);
		pdfLayout.setVisibility(View.GONE);
		Functions.showToast(getContext(), getString(R.string.something_wrong_try_again_later));
	}

	/**
	 * Looks the toolbar up again from v so the reference is set even if initCompnent failed before
	 * reaching it.
	 */
	private void initToolBar() {
		webToolbar = (LinearLayout) v.findViewById(R.id.ll_webToolBar);
		webBack = (ImageView) v.findViewById(R.id.webBack_iv);
		webForward = (ImageView) v.findViewById(R.id.webforward_iv);
		webStop = (ImageView) v.findViewById(R.id.webStop_iv);
		webRefresh = (ImageView) v.findViewById(R.id.webRefresh_iv);
		webClose = (ImageView) v.findViewById(R.id.webClose_iv);

		webBack.setColorFilter(Constants.font_color);
		webForward.setColorFilter(Constants.font_color);
		webStop.setColorFilter(Constants.font_color);
		webRefresh.setColorFilter(Constants.font_color);
		webClose.setColorFilter(Constants.font_color);

		setBackward();
		setForward();
		setRefresh();
		setStop(true);

		// The full-screen navigation type adds a close button; the refresh type leaves only
		// refresh usable by disabling and dimming back, forward and stop.
		if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal())
			setClose();
		if (Constants.navigationType == Constants.NavigationType.REFRESH.ordinal()) {
			webBack.setEnabled(false);
			webForward.setEnabled(false);
			webStop.setEnabled(false);
			webBack.setAlpha(alpha);
			webForward.setAlpha(alpha);
			webStop.setAlpha(alpha);
		}
		webToolbar.setBackgroundColor(Constants.topBar_Color);
	}

	private void setForward() {
		if (webForward == null)
			return;
		// Opacity is set once here from the WebView's history; the listener always calls goForward
		// whatever the opacity.
		if (city_hall_web != null && city_hall_web.canGoForward()) {
			webForward.setAlpha(alphaVisible);
		} else {
			webForward.setAlpha(alpha);
		}

		webForward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				city_hall_web.goForward();
			}
		});

	}

	private void setBackward() {
		if (webBack == null)
			return;

		if (city_hall_web != null && city_hall_web.canGoBack()) {
			webBack.setAlpha(alphaVisible);
		} else {
			webBack.setAlpha(alpha);
		}

		webBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// If the WebView has moved to a URL other than the entry's website and the PDF
					// panel is open, the first back press only closes the panel; for example,
					// after a download from a page link the panel closes before the history is
					// used.
					if (currentUrl.trim().length() > 0
							&& !currentUrl
							.trim()
							.equalsIgnoreCase(
									cityHall.getCityhall_website())) {
						if (pdfLayout.getVisibility() == View.VISIBLE) {
							pdfLayout.setVisibility(View.GONE);
							return;
						}
					}
					city_hall_web.goBack();
				} catch (Exception e) {
					Print.printMessage(e);
				}
			}
		});

	}

	/**
	 * The parameter only sets the icon's opacity; the stop listener is attached in both cases.
	 */
	private void setStop(boolean shouldEnable) {
		if (webStop == null)
			return;

		if (shouldEnable) {
			webStop.setAlpha(alphaVisible);
		} else {
			webStop.setAlpha(alpha);
		}
		webStop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				city_hall_web.stopLoading();
			}
		});

	}

	private void setRefresh() {
		if (webRefresh == null)
			return;

		webRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					city_hall_web.reload();
				} catch (Exception e) {
					Print.printMessage(e);
				}
			}
		});

	}

	private void setClose() {
		if (webClose == null)
			return;
		webClose.setVisibility(View.VISIBLE);

		webClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When Constants.showAlert is set, the user confirms in a dialog and only the
				// positive button leaves the screen; otherwise close goes back at once.
				if (Constants.showAlert)
					new AlertDialogManager(getActivity(), false,
							getString(R.string.alert_title),
							getString(R.string.alert_onWeb_msg),
							getString(R.string.alert_close),
							getString(R.string.alert_cancel),
							new AlertDialogManager.AlertListener() {

								@Override
								public void onAlertClick(int which) {
									if (which == AlertDialog.BUTTON_POSITIVE)
										getActivity().onBackPressed();
								}

							}).show();
				else
					getActivity().onBackPressed();
			}
		});

	}

	@Override
	public void showProgressDialog() {
		loaderDialog.setVisibility(View.VISIBLE);
	}

	@Override
	public void dismissProgressDialog() {
		loaderDialog.setVisibility(View.GONE);
	}

	/**
	 * Tints the website, call and email rows with the top-bar colour; an exception is logged and
	 * the remaining rows keep their layout styling.
	 */
	private void updateButtonsTheme() {
		try {

			city_hall_tv_website.setTextColor(Constants.topBar_Color);
			webLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));
			webImg.setColorFilter(Constants.topBar_Color);


			city_hall_tv_call.setTextColor(Constants.topBar_Color);
			callLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));
			callImg.setColorFilter(Constants.topBar_Color);


			city_hall_email.setTextColor(Constants.topBar_Color);
			emailLayout.setBackground(Constants.getMaterialIconDrawable(getContext()));
			emailImg.setColorFilter(Constants.topBar_Color);

		} catch (Exception e) {
			Print.printMessage(e);
		}
	}
}
