/*
 * Shows news images full screen in a swipeable pager, with a caption panel holding the title, date
 * and description of the item on screen. Items come from the shared Constants.news list, and the
 * start page comes from the "IMG_POSITION" extra. Swiping updates the caption once a page is more
 * than 60% across, and tapping the pager toggles the header. A read-more button slides the caption
 * panel to full height and back, with the flag field recording whether it is expanded. A static
 * reference to the running instance is kept and cleared when that instance is destroyed.
 */
package com.my.city.newsImageGallery;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.my.city.app.BaseActivity;
import com.my.city.app.R;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Utils;

public class NewsImageGallery extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnTouchListener, View.OnClickListener {


    NewsImageAdapter mAdapter;
    ViewPager mPager;
    int pos = 0;
    CustomTextView webDetail_View, img_title, viewLess_bt;
    LinearLayout header, detailCaontainer;
    ImageButton closeButton, fullscreenButton;
    private ObjectAnimator objectAnimator1;
    float detailCaontainer_ypos = 0;
    static Activity mActivity;
    int flag = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_image_gallery);
        mActivity = this;
        applyDisplayCutouts();
        mPager = (ViewPager) findViewById(R.id.pager);
        try {
            pos = this.getIntent().getIntExtra("IMG_POSITION", 0);
            // With an empty list no adapter is set and the pager stays blank. Any exception during
            // this setup is swallowed, which can leave the screen only partly initialized.
            if (Constants.news.size() > 0) {
                mAdapter = new NewsImageAdapter(this, Constants.news, false);
                mPager.setAdapter(mAdapter);
            }
            mPager.setCurrentItem(pos, true);
            // init must run before setData, because setData writes into the views that init looks
            // up.
            init();
            setData(0);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only if the static field still points at this instance, so a newer gallery
        // opened in the meantime keeps its reference.
        if (mActivity == this) {
            mActivity = null;
        }
        super.onDestroy();
    }

    private void applyDisplayCutouts() {
        View mView = findViewById(R.id.rl_main);
        Utils.applyDisplayCutouts(mView);
    }

    private void init() {
        viewLess_bt = (CustomTextView) findViewById(R.id.bt_view_Less);
        viewLess_bt.setOnClickListener(this);
        header = (LinearLayout) findViewById(R.id.galleryheader);
        header.setBackgroundColor(getResources().getColor(R.color.top_bar));
        img_title = (CustomTextView) findViewById(R.id.tv_img_title);
        closeButton = (ImageButton) findViewById(R.id.bt_close);
        fullscreenButton = (ImageButton) findViewById(R.id.img_fullscreen);
        detailCaontainer = (LinearLayout) findViewById(R.id.ll_detailView);

        // Reads the panel's Y after a 200 ms delay so layout has placed it. This resting position
        // is where the slide animation starts.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                detailCaontainer.requestLayout();
                detailCaontainer_ypos = detailCaontainer.getY();
            }
        }, 200);

        webDetail_View = (CustomTextView) findViewById(R.id.tv_webDetail_view);
        mPager.setOnPageChangeListener(this);
        mPager.setOnTouchListener(this);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setData(int position) {
        // Positions past the end of the list are ignored, which covers setData(position + 1) while
        // scrolling on the last page.
        if (Constants.news.size() > position) {
            img_title.setText(Constants.news.get(position).getNews_title());
            img_title.setText(Constants.news.get(position).getNews_title().toLowerCase());
            // HTML in the description is rendered to plain text, and any literal "<br>" left
            // afterwards becomes a newline. The date is shown above the description, separated by
            // a blank line.
            String description = Html.fromHtml(Constants.news.get(position).getNews_description()).toString();
            description = description.replaceAll("<br>", "\n");
            webDetail_View.setText(Constants.news.get(position).getNews_date() + "\n\n" + description);

            // Waits 300 ms so the text view has laid out the new text before checking it. The
            // read-more button shows only when the last visible line was cut off.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isElipsized(webDetail_View)) {
                        viewLess_bt.setVisibility(View.VISIBLE);
                    } else viewLess_bt.setVisibility(View.GONE);
                }
            }, 300);

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Example: dragging from page 2 toward page 3, an offset of 0.7 shows page 3's caption and
        // 0.3 keeps page 2's. Between 0.4 and 0.6 the caption is left unchanged, so it does not
        // flip back and forth near the midpoint.
        if (positionOffset > 0.6) {
            setData(position + 1);
        } else if (positionOffset < 0.4) {
            setData(position);
        }
    }

    @Override
    public void onPageSelected(int arg0) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        // Only ACTION_DOWN toggles the header, so a swipe toggles it once, at its start. Returning
        // false lets the pager still receive and handle the swipe.
        if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
            if (header.getVisibility() == View.GONE) {
                header.setVisibility(View.VISIBLE);
            } else {
                header.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * Slides the panel from its laid-out Y to 0 over 800 ms, then sets its height to Global.screenHeight.
     */
    private void setTranslateAnim() {
        objectAnimator1 = ObjectAnimator.ofFloat(detailCaontainer, "translationY", new float[]{detailCaontainer_ypos, 0});
        objectAnimator1.setDuration(800);
        objectAnimator1.start();
        objectAnimator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {
                viewLess_bt.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                viewLess_bt.setText(getResources().getString(R.string.done));
                // When the slide ends, the panel grows to the full screen height. The text is
                // scrolled to the top in a posted runnable so this runs after the new layout.
                // Setting flag to 1 makes the next click collapse the panel.
                detailCaontainer.getLayoutParams().height = Global.screenHeight;
                detailCaontainer.requestLayout();
                webDetail_View.post(new Runnable() {
                    @Override
                    public void run() {
                        webDetail_View.scrollTo(0, 0);  // set the scrollview position to top
                    }
                });
                viewLess_bt.setEnabled(true);
                flag = 1;


            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
    }

    private void setReverseAnimation() {

        if (objectAnimator1 != null) {
            // Old listeners are removed first so that reversing does not rerun the expand
            // end-handler, which would set the height and flag back to the expanded state.
            objectAnimator1.removeAllListeners();
            objectAnimator1.reverse();
            objectAnimator1.addListener(new Animator.AnimatorListener() {


                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {

                    // Restores the collapsed caption: no scrolling, three lines ending in an
                    // ellipsis, and flag 0 so the next click expands it again.
                    webDetail_View.setMovementMethod(null);
                    viewLess_bt.setText(getResources().getString(R.string.readMore));
                    webDetail_View.setGravity(Gravity.TOP);
                    webDetail_View.setEllipsize(TextUtils.TruncateAt.END);
                    webDetail_View.setMaxLines(3);
                    flag = 0;
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });
        }
    }

    /**
     * Truncation shows up as an ellipsis count on the last laid-out line. The method returns false
     * when the view has no layout yet or has no lines.
     */
    public boolean isElipsized(TextView tv) {
        Layout layout = tv.getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                if (ellipsisCount > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.bt_view_Less:
                if (flag == 0) {
                    // Before expanding, the text is allowed up to 300 lines, anchored to the
                    // bottom and made scrollable, so the whole description can be read in the
                    // enlarged panel.
                    webDetail_View.setLines(300);
                    webDetail_View.setGravity(Gravity.BOTTOM);
                    webDetail_View.setMovementMethod(new ScrollingMovementMethod());
                    setTranslateAnim();

                } else {
                    setReverseAnimation();

                }
                break;
        }

    }
}
