/*
 * Shows text in a LinearLayout that is cut to a few lines with a toggle, and animates its own
 * height open or closed when the text or the toggle is clicked. setText flags a relayout, and the
 * next onMeasure measures the text at full length and records its full height. If the text is
 * longer than the collapsed line limit, onMeasure also caps the lines and stores the collapsed
 * height. onClick then animates between those heights and blocks touches while it runs. It can
 * also write the new state into a SparseBooleanArray indexed by list position, so recycled rows
 * keep it. Child views come from the inflated layout, so setText needs onFinishInflate to have run
 * first.
 */
package com.my.city.app.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.my.city.app.R;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	private static final String TAG = "ExpandableTextView";

	private static final int MAX_COLLAPSED_LINES = 4;
	private static final int DEFAULT_ANIM_DURATION = 300;
	private static final float DEFAULT_ANIM_ALPHA_START = 0.7f;

	protected CustomTextView mTv;
	private boolean mRelayout;               //需要重新做布局
	private boolean mCollapsed = true; // Show short version as default.
	private int mCollapsedHeight;
	private int mTextHeightWithMaxLines;

	private int mMaxCollapsedLines;
	private int mMarginBetweenTxtAndBottom;

	private int mPosition; // Position in strings array.
	private SparseBooleanArray mCollapsedStatus;

	private Drawable mExpandDrawable;
	private Drawable mCollapseDrawable;

	private int mAnimationDuration;
	private float mAnimAlphaStart;

	private boolean mAnimating; // Indicates whether currently is performing animation.
	protected CustomTextView mButton;

	public ExpandableTextView(Context context) {
		super(context);
	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(attrs);
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(attrs);
	}

	/**
	 * Collapsing targets mCollapsedHeight, and expanding grows by the hidden text: a group of 200
	 * px, a text view of 150 px and full text of 400 px give 200 + 400 - 150 = 450 px.
	 */
	@Override
	public void onClick(View view) {
		if (mButton.getVisibility() != View.VISIBLE) {
			return;
		}

		mCollapsed = !mCollapsed;

		if (mCollapsedStatus != null) {
			mCollapsedStatus.put(mPosition, mCollapsed);
		}

		mAnimating = true;

		Animation animation;
		if (mCollapsed) {
			animation = new ExpandCollapseAnimation(
					this,
					getHeight(),
					mCollapsedHeight);
		} else {
			animation = new ExpandCollapseAnimation(
					this,
					getHeight(),
					getHeight() + mTextHeightWithMaxLines - mTv.getHeight());
		}
		// FillAfter keeps the last frame until onAnimationEnd clears it. That callback also resets
		// mAnimating, so onInterceptTouchEvent lets touches through again.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				applyAlphaAnimation(mTv, mAnimAlphaStart);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				clearAnimation();
				mAnimating = false;
			}
		});
		// Cancels any animation still attached before the new one starts.
		clearAnimation();
		startAnimation(animation);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While animating, we don't process any touch event.
		// So that user can not toggle expand/collapse while animating.
		return mAnimating;
	}

	@Override
	protected void onFinishInflate() {
		findViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// If no change, measure and return.
		if (!mRelayout || getVisibility() == View.GONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);  //获得大小
			return;
		}
		mRelayout = false;   //重新布局



		// Setup with optimistic case
		// i.e. Everything fits. No button needed
		mButton.setVisibility(View.VISIBLE);        //显示扩展缩小图标

		// Unlimited lines let the measure below report the true line count.
		mTv.setMaxLines(Integer.MAX_VALUE);         //默认最大行数

		// Measure
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// If the text fits in collapsed mode, we are done.
		if (mTv.getLineCount() <= mMaxCollapsedLines) {    //真实行数 如果行数大于 设定的行数  就显示
			mTv.setClickable(false);             //点击扩展内容
			mButton.setClickable(false);         //点击扩展按钮
			return;
		}

		// getRealTextViewHeight needs the layout made by the measure above; the result is the
		// expand target used by onClick.
		mTextHeightWithMaxLines = getRealTextViewHeight(mTv);  //获得高度

		// Doesn't fit in collapsed mode. Collapse text view as needed. Show
		// button.
		if (mCollapsed) {
			mTv.setMaxLines(mMaxCollapsedLines);
		}
		mButton.setVisibility(View.VISIBLE);
		mTv.setClickable(true);
		mButton.setClickable(true);

		// Re-measure with new setup
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The margin can only be read after layout, hence the post. It is later subtracted from
		// each animated height to get the text view's max height.
		if (mCollapsed) {
			// Gets the margin between the TextView's bottom and the ViewGroup's bottom.
			mTv.post(new Runnable() {
				@Override
				public void run() {
					mMarginBetweenTxtAndBottom = getHeight() - mTv.getHeight();
				}
			});
			// Saves the collapsed height of this ViewGroup.
			mCollapsedHeight = getMeasuredHeight();
		}
	}

	/**
	 * Attribute defaults are 4 collapsed lines, 300 ms and a start alpha of 0.7.
	 */
	private void init(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
		mMaxCollapsedLines = ta.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, MAX_COLLAPSED_LINES);
		mAnimationDuration = ta.getInt(R.styleable.ExpandableTextView_animDuration, DEFAULT_ANIM_DURATION);
		mAnimAlphaStart = ta.getFloat(R.styleable.ExpandableTextView_animAlphaStart, DEFAULT_ANIM_ALPHA_START);
		mExpandDrawable = ta.getDrawable(R.styleable.ExpandableTextView_expandableStatusIcon);
		mCollapseDrawable = ta.getDrawable(R.styleable.ExpandableTextView_collapsedStatusIcon);
		ta.recycle();
	}

	/**
	 * Both children must exist with these ids and be CustomTextViews, or the cast or
	 * setOnClickListener fails during inflation.
	 */
	private void findViews() {
		mTv = (CustomTextView) findViewById(R.id.expandable_text);
		mTv.setOnClickListener(this);
		mButton = (CustomTextView) findViewById(R.id.expand_collapse);
		mButton.setOnClickListener(this);

	}

	/**
	 * isPostHoneycomb returns true, so the setAlpha branch is the one taken.
	 */
	private static void applyAlphaAnimation(View view, float alpha) {
		if (isPostHoneycomb()) {
			view.setAlpha(alpha);
		} else {
			AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
			// make it instantaneous
			alphaAnimation.setDuration(0);
			alphaAnimation.setFillAfter(true);
			view.startAnimation(alphaAnimation);
		}
	}

	/* Set the text content to display. */
	public void setText(CharSequence charSequence) {
		// Flagging a relayout makes the next onMeasure recompute line counts and heights. Empty
		// text hides the view, and onMeasure skips that work while the view is GONE.
		mRelayout = true; // 需要重新布局

		mTv.setText(charSequence);   //第一步

		// 在未设置文字之前 不需要显示
		setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE : View.VISIBLE);
	}

	/* Set expand/collapsed status for text which at position. */

	public void setText(
			CharSequence charSequence,
			SparseBooleanArray collapsedStatus,
			int position) {
		// collapsedStatus must be non-null; a position not seen before defaults to collapsed.
		mCollapsedStatus = collapsedStatus;
		mPosition = position;
		boolean isCollapsed = collapsedStatus.get(position, true);   //默认收缩状态
		clearAnimation();   //清除动画
		mCollapsed = isCollapsed;  //是否需要收缩
		setText(charSequence);   //实际设置内容第一步
		// Resets the height that an earlier animation fixed in the layout params, so the row is
		// measured afresh.
		getLayoutParams().height = LayoutParams.WRAP_CONTENT;  //设置view的高度
		requestLayout();       //第二步  重新布局
	}

	/* Get text content. */
	public CharSequence getText() {
		// Returns "" until inflation has found the text view.
		return mTv == null ? "" : mTv.getText();
	}

	private static int getRealTextViewHeight(CustomTextView textView) {
		// getLineTop(lineCount) gives the bottom of the last line; 10 lines of 20 px plus 8 px of
		// compound padding give 208.
		int textHeight = textView.getLayout().getLineTop(textView.getLineCount());
		int padding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
		return textHeight + padding;
	}

	private static boolean isPostHoneycomb() {
		return true;
	}

	//动画 收缩或扩展
	protected class ExpandCollapseAnimation extends Animation {
		private final View mTargetView;
		private final int mStartHeight;
		private final int mEndHeight;

		/**
		 * Takes its duration from the outer view's mAnimationDuration.
		 */
		public ExpandCollapseAnimation(View view, int startHeight, int endHeight) {
			this.mTargetView = view;
			this.mStartHeight = startHeight;
			this.mEndHeight = endHeight;
			setDuration(mAnimationDuration);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation transformation) {
			// Interpolates linearly: going from 200 to 450, time 0.5 gives 325. The text view's
			// max height is that value minus the bottom margin.
			int newHeight = (int) (mStartHeight + (mEndHeight - mStartHeight) * interpolatedTime);
			mTv.setMaxHeight(newHeight - mMarginBetweenTxtAndBottom);

			// Alpha rises from the start value to 1, for example from 0.7 to 0.85 at half time;
			// this step is skipped when the start value is exactly 1.
			if (Float.compare(mAnimAlphaStart, 1.0f) != 0) {
				applyAlphaAnimation(mTv, mAnimAlphaStart + interpolatedTime * (1.0f - mAnimAlphaStart));
			}
			mTargetView.getLayoutParams().height = newHeight;
			mTargetView.requestLayout();

		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		/**
		 * Returns true because the animation changes the view's size through its layout params.
		 */
		@Override
		public boolean willChangeBounds() {
			return true;
		}

	}
}
