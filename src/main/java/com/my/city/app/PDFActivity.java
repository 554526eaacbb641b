/*
 * Displays a PDF with the PDFView library, either from an app asset or downloaded over HTTP, with
 * the title and source taken from intent extras. onStart chooses the source: assets load at once,
 * while a URL is fetched after a one-second delay by a background task that opens the connection
 * and then hands the stream to PDFView on the UI thread. isDownloaded marks a finished load so a
 * restart does not fetch again, and failures caught along either path end in onPDFFailed.
 */
package com.my.city.app;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.google.android.material.appbar.AppBarLayout;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PDFActivity extends BaseActivity implements View.OnClickListener {

	PDFView pdfView;

	ProgressBar progressBar;
	/**
	 * Set only by the load-complete callbacks and checked before a download starts.
	 */
	boolean isDownloaded;
	/**
	 * An HTTP URL or, when isFromAsset is true, a path inside the assets folder.
	 */
	String pdfUrl = "";
	String title = "";
	private CustomTextView actionbar_tv_title;

	private RelativeLayout topbar_rl_bg;
	private AppBarLayout appBarLayout;
	private FrameLayout menuOpener;
	private ImageView backBt;
	private WebView myWebView;
	private boolean isFromAsset;
	/**
	 * Main-thread handler holding the delayed download; cleared in onStop.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_pdf);
		pdfView = (PDFView) findViewById(R.id.pdfView);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		// Without extras, pdfUrl and title keep their empty defaults and isFromAsset stays false,
		// so the URL path is taken.
		if (getIntent() != null && getIntent().getExtras() != null) {
			pdfUrl = getIntent().getExtras().getString("url");
			title = getIntent().getExtras().getString("title");
			isFromAsset = getIntent().getExtras().getBoolean("isFromAsset");
		}
		actionbar_tv_title = (CustomTextView) findViewById(R.id.actionbar_tv_title);
		actionbar_tv_title.setText(title);

		actionbar_tv_title.setTextColor(Constants.font_color);
		topbar_rl_bg = (RelativeLayout) findViewById(R.id.topbar_rl_bg);
		topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
		appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
		appBarLayout.setBackgroundColor(Constants.topBar_Color);

		if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
			topbar_rl_bg.setVisibility(View.GONE);
			appBarLayout.setVisibility(View.GONE);
		}

		// The actionbar_left_phone view is reused as a back button tinted with the font colour;
		// clicking it finishes the activity through onClick.
		backBt = (ImageView) findViewById(R.id.actionbar_left_phone);
		backBt.setImageResource(R.drawable.back);
		backBt.setVisibility(View.VISIBLE);
		backBt.setColorFilter(Constants.font_color, PorterDuff.Mode.MULTIPLY);
		backBt.setOnClickListener(this);

		menuOpener = (FrameLayout) findViewById(R.id.linear);
		menuOpener.setVisibility(View.INVISIBLE);

		progressBar.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Remote loads wait 1000 ms and are skipped if a previous load already completed, for
		// example when the activity is started again after being stopped.
		if (isFromAsset) {
			loadPDFFromAsset();
		} else {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!isDownloaded) {
						new PDFDownloadTask(pdfUrl).execute();
					}
				}
			}, 1000);

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removing all callbacks cancels a download that has not started yet if the activity stops
		// within the delay; a task already running continues.
		handler.removeCallbacksAndMessages(null);
	}

	private void loadPDFFromAsset() {

		try {
			// A missing asset makes open throw, which lands in the catch and onPDFFailed.
			InputStream in = getAssets().open(pdfUrl);
			pdfView.fromStream(in).onLoad(new OnLoadCompleteListener() {

				@Override
				public void loadComplete(int nbPages) {
					isDownloaded = true;

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressBar.setVisibility(View.INVISIBLE);

						}
					});

				}
			}).onError(new OnErrorListener() {

				@Override
				public void onError(Throwable t) {
					System.out.println("OnError  " + t.getLocalizedMessage());
					onPDFFailed();
				}
			}).load();

		} catch (Exception e) {
			e.printStackTrace();
			onPDFFailed();
		}
	}

	/**
	 * Untyped AsyncTask whose only job is to call downloadPDF off the main thread; its returned
	 * string is unused.
	 */
	private class PDFDownloadTask extends AsyncTask {
		String url;

		public PDFDownloadTask(String url) {
			this.url = url;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			downloadPDF(url);
			return "";
		}
	}

	private void downloadPDF(String url) {
		try {

			URL u = null;
			try {
				// A malformed URL leaves u null, so openConnection below throws and the outer
				// catch reports the failure.
				u = new URL(url);
			} catch (Exception e) {
			}

			final HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();

			// getInputStream performs the network request, so it runs here on the background
			// thread before the switch to the UI thread.
			final BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());

			// PDFView is a view, so it is configured and loaded on the main thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
			pdfView.fromStream(bis).onLoad(new OnLoadCompleteListener() {

				@Override
				public void loadComplete(int nbPages) {
					isDownloaded = true;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The connection is released only after PDFView has finished with the
							// stream, or in the error paths.
							urlConnection.disconnect();
							progressBar.setVisibility(View.INVISIBLE);

						}
					});

				}
			}).onError(new OnErrorListener() {

				@Override
				public void onError(Throwable t) {
					urlConnection.disconnect();
					System.out.println("OnError  " + t.getLocalizedMessage());
					onPDFFailed();
				}
			}).load();
					} catch (Exception e) {
						urlConnection.disconnect();
						e.printStackTrace();
						onPDFFailed();
					}
				}
			});

		} catch (Exception e1) {
			onPDFFailed();
		}
	}

	/** Hides the progress bar and tells the user that the PDF could not be shown. */
	private void onPDFFailed() {
		// Posted to the UI thread because this is reached from the background task as well as from
		// library callbacks.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressBar.setVisibility(View.INVISIBLE);
				Functions.showToast(PDFActivity.this, getString(R.string.something_wrong_try_again_later));
			}
		});
	}
}
