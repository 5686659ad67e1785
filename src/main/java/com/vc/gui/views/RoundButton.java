/*
 * Circular image button that draws a filled body, a border ring and an outer translucent "pressed"
 * ring behind its image. Pressing lightens the body colour and animates the ring outward through
 * the animationProgress property, which an ObjectAnimator drives via the getter and setter found
 * by that name. Colours and widths come from defaults in dip or from XML attributes. onSizeChanged
 * and updateCirlclesSize derive every radius from the smaller side of the view.
 */
package com.vc.gui.views;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.vc.utils.OsVersionInfo;
import com.vc.videochat.R;

@SuppressLint("AppCompatCustomView")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RoundButton extends ImageView {

	/**
	 * Amount added to each RGB channel of the body colour while pressed.
	 */
	private static final int PRESSED_COLOR_LIGHTUP = 10;
	/**
	 * Alpha of the pressed ring, out of 255.
	 */
	private static final int PRESSED_RING_ALPHA = 75;
	private static final int DEFAULT_PRESSED_RING_WIDTH_DIP = 4;
	private static final int DEFAULT_BORDER_WIDTH_DIP = 2;

	private int defaultBodyColor = Color.BLACK;
	private int defaultBorderColor = Color.WHITE;
	private int pressedColor;

	private Paint mCirclePaint;
	private Paint mBorderPaint;
	private Paint mFocusPaint;

	private int mPressedRingWidth;
	private int mBorderWidth;

	private int centerX;
	private int centerY;
	/**
	 * The pressed ring starts half its stroke width inside the border radius and grows outward by
	 * animationProgress.
	 */
	private int pressedRingRadius;
	private int borderRadius;
	private int outerRadius;

	private ObjectAnimator pressedAnimator;
	private float animationProgress;

	public RoundButton(Context context) {
		super(context);

		init(context, null);
	}

	public RoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	/**
	 * On systems without Honeycomb no animator is created, so the ring stays hidden and only the
	 * colour change shows.
	 */
	private void animatePressedState(boolean pressed) {

		if (OsVersionInfo.hasHoneycomb()) {
			if (pressed) {
				showPressedRing();
			} else {
				hidePressedRing();
			}
		}
	}

	/**
	 * Brightens each RGB channel by amount, capped at 255, and keeps alpha. Black (255,0,0,0) plus
	 * 10 gives (255,10,10,10).
	 */
	private int getHighlightColor(int color, int amount) {
		return Color.argb(
			Math.min(255, Color.alpha(color)),
			Math.min(255, Color.red(color) + amount),
			Math.min(255, Color.green(color) + amount),
			Math.min(255, Color.blue(color) + amount));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hidePressedRing() {
		// Shrinks the ring from full width back to 0.
		pressedAnimator.setFloatValues(mPressedRingWidth, 0);
		pressedAnimator.start();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void init(Context context, AttributeSet attrs) {
		setFocusable(true);
		this.setScaleType(ScaleType.CENTER_INSIDE);
		this.setClickable(true);

		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setStyle(Paint.Style.FILL);

		mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBorderPaint.setStyle(Paint.Style.STROKE);

		mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFocusPaint.setStyle(Paint.Style.STROKE);

		// Default widths in dip are converted to pixels for the display density; XML attributes
		// below can replace them.
		mPressedRingWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PRESSED_RING_WIDTH_DIP, getResources().getDisplayMetrics());
		mBorderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_BORDER_WIDTH_DIP, getResources().getDisplayMetrics());

		int bodyColor = defaultBodyColor;
		int borderColor = defaultBorderColor;

		if (attrs != null) {
			TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RoundButton);

			bodyColor = attributes.getColor(R.styleable.RoundButton_rb_color, bodyColor);
			borderColor =  attributes.getColor(R.styleable.RoundButton_rb_borderColor, borderColor);
			mPressedRingWidth = (int) attributes.getDimension(R.styleable.RoundButton_rb_pressedRingWidth, mPressedRingWidth);
			mBorderWidth = (int) attributes.getDimension(R.styleable.RoundButton_rb_borderWidth, mBorderWidth);

			attributes.recycle();
		}

		setBodyColor(bodyColor);
		setBorderColor(borderColor);
		// The ring's stroke equals its maximum growth, so at full extension it reaches the outer
		// radius.
		mFocusPaint.setStrokeWidth(mPressedRingWidth);

		int animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

		if (OsVersionInfo.hasHoneycomb()) {
			// The property name must match getAnimationProgress/setAnimationProgress; the start
			// and end values are set anew on each press.
			pressedAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0, 0);
			pressedAnimator.setDuration(animationDuration);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showPressedRing() {
		// Starts from the current progress, so a quick re-press continues from where the ring is
		// instead of jumping.
		pressedAnimator.setFloatValues(animationProgress, mPressedRingWidth);
		pressedAnimator.start();
	}

	private void updateCirlclesSize() {

		centerX = getWidth() / 2;
		centerY = getHeight() / 2;

		outerRadius = Math.min(getWidth(), getHeight()) / 2;
		// With an outer radius of 40 px, a ring width of 8 and a border of 4, the border radius is
		// 28 and the pressed ring starts at 24. Fully pressed, it is at 32, and its 8 px stroke
		// spans 28 to 36.
		pressedRingRadius = outerRadius - mPressedRingWidth - mBorderWidth - mPressedRingWidth / 2;
		borderRadius = outerRadius - mPressedRingWidth - mBorderWidth;
	}

	public float getAnimationProgress() {
		return animationProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing order: ring, body, border, then super draws the image on top.
		canvas.drawCircle(centerX, centerY, pressedRingRadius + animationProgress, mFocusPaint);
		canvas.drawCircle(centerX, centerY, outerRadius - mPressedRingWidth - mBorderWidth, mCirclePaint);
		canvas.drawCircle(centerX, centerY, borderRadius, mBorderPaint);

		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		centerX = w / 2;
		centerY = h / 2;

		outerRadius = Math.min(w, h) / 2;
		pressedRingRadius = outerRadius - mPressedRingWidth - mBorderWidth - mPressedRingWidth / 2;
		borderRadius = outerRadius - mPressedRingWidth - mBorderWidth;
	}

	public void setAnimationProgress(float animationProgress) {
		this.animationProgress = animationProgress;
		invalidate();
	}

	public void setBodyColor(int color) {
		this.defaultBodyColor = color;
		this.pressedColor = getHighlightColor(defaultBodyColor, PRESSED_COLOR_LIGHTUP);

		mCirclePaint.setColor(defaultBodyColor);
		mFocusPaint.setColor(defaultBodyColor);
		// setColor also sets alpha, so the ring's alpha must be applied after it.
		mFocusPaint.setAlpha(PRESSED_RING_ALPHA);

		invalidate();
	}

	public void setBorderColor(int color) {
		this.defaultBorderColor = color;

		mBorderPaint.setColor(color);
		mBorderPaint.setStrokeWidth(mBorderWidth);

		invalidate();
	}

	public void setBorderWidth(int width) {
		this.mBorderWidth = width;

		mBorderPaint.setStrokeWidth(mBorderWidth);
		// Radii depend on the border width and must be recomputed from the current size.
		updateCirlclesSize();

		invalidate();
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);

		// Guards calls that arrive before init has created the paints.
		if (mCirclePaint != null)
			mCirclePaint.setColor(pressed ? pressedColor : defaultBodyColor);

		// The framework calls setPressed on touch down and up, so this drives both the colour
		// switch and the ring animation.
		animatePressedState(pressed);
	}
}
