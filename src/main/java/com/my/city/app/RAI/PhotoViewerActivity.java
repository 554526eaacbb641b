/*
 * Shows a swipeable pager of photo strings taken from a serialized HistoryObject or IssueBean
 * passed in the Intent. onCreate reads the list, the title and the start page, binds the pager
 * adapter and then calls initAppHeader. initAppHeader colours the top bar from Constants and
 * registers this activity as the back icon's click listener. onClick then finishes the screen.
 */
package com.my.city.app.RAI;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.my.city.app.BaseActivity;
import com.my.city.app.R;
import com.my.city.app.RAI.adapter.PhotoViewerPagerAdapter;
import com.my.city.app.beans.HistoryObject;
import com.my.city.app.beans.IssueBean;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;

public class PhotoViewerActivity extends BaseActivity implements View.OnClickListener {
    ViewPager vpPhotoViewer;
    public static final String GALLERY_LIST = "galleryList";
    public static final String TOOLBAR_TITLE = "toolbarTitle";
    public static final String DEFAULT_POSITION = "defaultPosition";

    /**
     * Starts empty, so the adapter still gets a list when the intent carries neither bean.
     */
    private ArrayList<String> photoGalleryList = new ArrayList<>();
    /**
     * Kept as a long because it is read with getLongExtra, then cast to int for setCurrentItem.
     */
    private long currentPosition = 0;

    private CustomTextView actionbar_tv_title;
    private RelativeLayout topbar_rl_bg;
    private AppBarLayout appBarLayout;
    private ImageView backBt;
    private String title, mTitle = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_photoviewpager);
        Utils.applyDisplayCutouts(findViewById(R.id.ll_main));

        vpPhotoViewer = findViewById(R.id.vpPhotoViewer);

        Intent intent = getIntent();
        if (intent != null) {
            // HistoryObject takes precedence: when both extras are present, only its staff uploads
            // are shown and the IssueBean images are ignored.
            if (intent.hasExtra("HistoryObject") && intent.getSerializableExtra("HistoryObject") != null){
                HistoryObject bean = (HistoryObject) intent.getSerializableExtra("HistoryObject");
                photoGalleryList = bean.getArrStaffUpload();
            } else if (intent.hasExtra("IssueBean") && intent.getSerializableExtra("IssueBean") != null){
                IssueBean bean = (IssueBean) intent.getSerializableExtra("IssueBean");
                photoGalleryList = bean.getIssue_image();
            }
            // Read here and used only by initAppHeader, which shows it with a "#" prefix.
            title = intent.getStringExtra(TOOLBAR_TITLE);
        }

        // Without a "position" extra the pager opens on page 0.
        if (intent != null && intent.hasExtra("position")) {
            currentPosition = intent.getLongExtra("position", 0);
        }

        PhotoViewerPagerAdapter galleryAdapter = new PhotoViewerPagerAdapter(photoGalleryList);
        vpPhotoViewer.setAdapter(galleryAdapter);
        // The start page is set after the adapter, because the pager can only move to pages its
        // adapter provides.
        vpPhotoViewer.setCurrentItem((int) currentPosition);

        initAppHeader();
    }

    private void initAppHeader() {

        // Any exception in the header setup stops the styling at that step and is swallowed, so
        // the pager still shows.
        try {
            actionbar_tv_title = (CustomTextView) findViewById(R.id.actionbar_tv_title);
            actionbar_tv_title.setText("#"+title);
            actionbar_tv_title.setTextColor(Constants.font_color);

            topbar_rl_bg = (RelativeLayout) findViewById(R.id.topbar_rl_bg);
            appBarLayout = findViewById(R.id.appBar);

            topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            appBarLayout.setBackgroundColor(Constants.topBar_Color);

            // In full-screen navigation the bar background and the app bar are both hidden, which
            // also hides the title and back icon.
            if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
                topbar_rl_bg.setVisibility(View.GONE);
                appBarLayout.setVisibility(View.GONE);
            }

            backBt = (ImageView) findViewById(R.id.actionbar_left_phone);

            backBt.setImageResource(R.drawable.back);
            backBt.setVisibility(View.VISIBLE);
            // MULTIPLY tints the back arrow with the title's font colour, so the icon matches the
            // text.
            backBt.setColorFilter(Constants.font_color, PorterDuff.Mode.MULTIPLY);

            backBt.setOnClickListener(this);
            FrameLayout linear = (FrameLayout) findViewById(R.id.linear);
            // INVISIBLE hides the frame but keeps its layout space.
            linear.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // The back icon is the only view registered with this listener, so other clicks do
        // nothing.
        if (view == backBt)
            finish();
    }
}
