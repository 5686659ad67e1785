/*
 * Circular progress view that draws a filled circle, a rim, two thin contour rings on either side
 * of the rim, and a bar arc on top. In determinate mode the bar sweeps clockwise from the top by
 * mProgress degrees. In spinning mode a bar of fixed length rotates, because each onDraw calls
 * scheduleRedraw, which advances the angle and posts another redraw until the spinning flag is
 * cleared. Sizes and colours come from XML attributes. Geometry and paints are rebuilt only in
 * onSizeChanged, so later setter calls for widths or colours take effect only at the next size
 * change.
 */
package com.vc.gui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.vc.videochat.R;

public class MaterialCircleProgressBar extends View {

	/**
	 * Length of the spinning bar, in degrees of arc.
	 */
	private int mBarLength = 60;
	private int mBarWidth = 20;
	private float mCounterSize = 0;
	private int mRimWidth = 20;
	
	private int mLayoutHeigth = 0;
	private int mLayoutWidth = 0;
	private int mFullRadius = 30;
	private int mCurcleRadius = 80;
	/**
	 * Current angle in degrees: the sweep in determinate mode, the start offset while spinning;
	 * wraps to 0 once above 360.
	 */
	private int mProgress = 0;
	private boolean mIsSpinning = false;

	private int paddingTop = 5;
	private int paddingBottom = 5;
	private int paddingLeft = 5;
	private int paddingRight = 5;

	private RectF rectBounds = new RectF();
	private RectF circleBounds = new RectF();
	private RectF circleOuterContour = new RectF();
	private RectF circleInnerContour = new RectF();
	private Paint mBarPaint = new Paint();
	private Paint mCirclePaint = new Paint();
	private Paint mRimPaint = new Paint();
	private Paint mContourPaint = new Paint();

	/**
	 * Degrees added to mProgress on each spinning frame.
	 */
	private int mSpinSpeed = 2;
	/**
	 * Delay before each spinning redraw; 0 redraws on the next frame.
	 */
	private int mDelayMillis = 0;

	private int mBarColor = 0xAA000000;
	private int mContourColor = 0xFFFFFFFF;
	private int mCircleColor = 0x00000000;
	private int mRimColor = 0xFFFFFFFF;

	/**
	 * Only the XML-inflation constructor exists, so the view is meant to be created from a layout.
	 */
	public MaterialCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttributes(context.obtainStyledAttributes(attrs, R.styleable.MaterialCircleProgressBar));
	}

	private void parseAttributes(TypedArray attributes) {
		
		mBarLength = (int) attributes.getDimension(R.styleable.MaterialCircleProgressBar_barMLength, mBarLength);
		mBarWidth = (int) attributes.getDimension(R.styleable.MaterialCircleProgressBar_barMWidth, mBarWidth);
		mSpinSpeed = attributes.getInteger(R.styleable.MaterialCircleProgressBar_spinSpeed, mSpinSpeed);
		mRimWidth = (int) attributes.getDimension(R.styleable.MaterialCircleProgressBar_rimWidth, mRimWidth);
		mDelayMillis = attributes.getInteger(R.styleable.MaterialCircleProgressBar_delayMillis, mDelayMillis);

		// A negative delay is clamped to 0.
		if (mDelayMillis < 0) {
			mDelayMillis = 0;
		}

		mBarColor = attributes.getColor(R.styleable.MaterialCircleProgressBar_barColor, mBarColor);
		mRimColor = attributes.getColor(R.styleable.MaterialCircleProgressBar_rimColor, mRimColor);
		mCircleColor = attributes.getColor(R.styleable.MaterialCircleProgressBar_circleColor, mCircleColor);
		mContourColor = attributes.getColor(R.styleable.MaterialCircleProgressBar_contourColor, mContourColor);
		mCounterSize = attributes.getDimension(R.styleable.MaterialCircleProgressBar_contourSize, mCounterSize);

		// The TypedArray is recycled here, so every attribute must be read before this call.
		attributes.recycle();
	}

	private void scheduleRedraw() {
		// Self-sustaining loop: onDraw calls this while spinning, and the posted invalidate
		// triggers the next onDraw. With speed 2 the angle goes 358, 360, then 362 exceeds 360 and
		// resets to 0.
		this.mProgress += mSpinSpeed;

		if (mProgress > 360) {
			mProgress = 0;
		}
		postInvalidateDelayed(mDelayMillis);
	}

	/**
	 * Centres a square drawing area in a non-square view. For 200x120 with no padding, minValue is
	 * 120 and xOffset is 80, so 40 px is added on the left and right.
	 */
	private void setupBounds() {
		// Width should equal to Height, find the min value to steup the circle
		int minValue = Math.min(mLayoutWidth, mLayoutHeigth);

		// Calc the Offset if needed
		int xOffset = mLayoutWidth - minValue;
		int yOffset = mLayoutHeigth - minValue;

		// Add the offset
		paddingTop = this.getPaddingTop() + (yOffset / 2);
		paddingBottom = this.getPaddingBottom() + (yOffset / 2);
		paddingLeft = this.getPaddingLeft() + (xOffset / 2);
		paddingRight = this.getPaddingRight() + (xOffset / 2);

		int width = getWidth();
		int height = getHeight();

		rectBounds = new RectF(paddingLeft,
				paddingTop,
				width - paddingRight,
				height - paddingBottom);

		// The bar arc is inset by the bar width so its stroke stays inside rectBounds.
		circleBounds = new RectF(paddingLeft + mBarWidth,
				paddingTop + mBarWidth,
				width - paddingRight - mBarWidth,
				height - paddingBottom - mBarWidth);

		// The contour rings are offset by half the rim width plus half the contour stroke, so
		// their strokes border the rim's inner and outer edges without overlapping it.
		circleInnerContour = new RectF(circleBounds.left + (mRimWidth / 2.0f) + (mCounterSize / 2.0f), 
				circleBounds.top + (mRimWidth / 2.0f) + (mCounterSize / 2.0f), 
				circleBounds.right - (mRimWidth / 2.0f) - (mCounterSize / 2.0f), 
				circleBounds.bottom - (mRimWidth / 2.0f) - (mCounterSize / 2.0f));

		circleOuterContour = new RectF(circleBounds.left - (mRimWidth / 2.0f) - (mCounterSize / 2.0f), 
				circleBounds.top - (mRimWidth / 2.0f) - (mCounterSize / 2.0f), 
				circleBounds.right + (mRimWidth / 2.0f) + (mCounterSize / 2.0f), 
				circleBounds.bottom + (mRimWidth / 2.0f) + (mCounterSize / 2.0f));

		// Radius of the outer circle
		mFullRadius = (width - paddingRight - minValue) / 2;

		mCurcleRadius = mFullRadius - minValue + 1;
	}

	private void setupPaints() {
		mBarPaint.setColor(mBarColor);
		mBarPaint.setAntiAlias(true);
		mBarPaint.setStyle(Style.STROKE);
		// Stroke widths are copied from the fields here, so width setters need a later setupPaints
		// call to show up.
		mBarPaint.setStrokeWidth(mBarWidth);

		mRimPaint.setColor(mRimColor);
		mRimPaint.setAntiAlias(true);
		mRimPaint.setStyle(Style.STROKE);
		mRimPaint.setStrokeWidth(mRimWidth);

		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setStyle(Style.FILL);

		mContourPaint.setColor(mContourColor);
		mContourPaint.setAntiAlias(true);
		mContourPaint.setStyle(Style.STROKE);
		mContourPaint.setStrokeWidth(mCounterSize);
	}

	public int getBarColor() {
		return mBarColor;
	}

	public int getBarLength() {
		return mBarLength;
	}

	public int getBarWidth() {
		return mBarWidth;
	}

	public int getCircleColor() {
		return mCircleColor;
	}

	public int getContourColor() {
		return mContourColor;
	}

	public float getCounterSize() {
		return mCounterSize;
	}

	public int getCurcleRadius() {
		return mCurcleRadius;
	}

	public int getDelayMillis() {
		return mDelayMillis;
	}

	public int getRimColor() {
		return mRimColor;
	}

	public int getRimWidth() {
		return mRimWidth;
	}

	public int getSpinSpeed() {
		return mSpinSpeed;
	}

	/**
	 * Leaves spinning mode and adds one degree, wrapping past 360 to 0; postInvalidate allows
	 * calls from threads other than the UI thread.
	 */
	public void incrementProgress() {
		mIsSpinning = false;
		mProgress++;
		if (mProgress > 360) {
			mProgress = 0;
		}
		postInvalidate();
	}

	public boolean isSpinning() {
		return mIsSpinning;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw the inner circle
		canvas.drawArc(circleBounds, 360, 360, false, mCirclePaint);
		canvas.drawArc(circleBounds, 360, 360, false, mRimPaint);
		canvas.drawArc(circleOuterContour, 360, 360, false, mContourPaint);
		canvas.drawArc(circleInnerContour, 360, 360, false, mContourPaint);

		if (mIsSpinning) {
			// Spinning: an arc of mBarLength degrees starting mProgress degrees clockwise from the
			// top (-90).
			canvas.drawArc(circleBounds, mProgress - 90, mBarLength, false, mBarPaint);
		} else {
			// Determinate: a sweep from the top covering mProgress degrees.
			canvas.drawArc(circleBounds, -90, mProgress, false, mBarPaint);
		}

		if (mIsSpinning) {
			scheduleRedraw();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		int availableWidth = width - this.getPaddingRight() - this.getPaddingLeft();
		int availableHeight = height - this.getPaddingBottom() - this.getPaddingTop();

		int widthDiameter = availableWidth;
		int heightDiameter = availableHeight;

		if (widthDiameter > heightDiameter) {
			widthDiameter = heightDiameter;
		} else {
			heightDiameter = widthDiameter;
		}

		widthDiameter += this.getPaddingLeft() + this.getPaddingRight();
		heightDiameter += this.getPaddingTop() + this.getPaddingBottom();

		setMeasuredDimension(widthDiameter,heightDiameter);
	}

	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
		this.mLayoutHeigth = newHeight;
		this.mLayoutWidth = newWidth;
		// Bounds must exist before the first onDraw; this is the only place they and the paints
		// are rebuilt.
		setupBounds();
		setupPaints();
		invalidate();
	}

	public void resetCount() {
		this.mProgress = 0;
		invalidate();
	}

	public void setBarColor(int barColor) {
		this.mBarColor = barColor;
	}

	public void setBarLength(int mBarLength) {
		this.mBarLength = mBarLength;
	}

	public void setBarWidth(int mBarWidth) {
		this.mBarWidth = mBarWidth;
	}

	public void setCircleColor(int circleColor) {
		this.mCircleColor = circleColor;
	}

	public void setContourColor(int contourColor) {
		this.mContourColor = contourColor;
	}

	public void setCounterSize(float counterSize) {
		this.mCounterSize = counterSize;
	}

	public void setCurcleRadius(int mCurcleRadius) {
		this.mCurcleRadius = mCurcleRadius;
	}

	public void setDelayMillis(int delayMillis) {
		this.mDelayMillis = delayMillis;
	}

	/**
	 * Leaves spinning mode; the value is not range-checked, so values above 360 sweep more than a
	 * full circle.
	 */
	public void setProgress(int progress) {
		mIsSpinning = false;
		this.mProgress = progress;
		postInvalidate();
	}

	public void setRimColor(int rimColor) {
		this.mRimColor = rimColor;
	}

	public void setRimWidth(int rimWidth) {
		this.mRimWidth = rimWidth;
	}

	public void setSpinSpeed(int spinSpeed) {
		this.mSpinSpeed = spinSpeed;
	}

	/**
	 * Only sets the flag; with no redraw requested, spinning starts at the next draw, whereas
	 * spin() requests one itself.
	 */
	public void setSpinning(boolean isSpinning) {
		this.mIsSpinning = isSpinning;
	}

	public void spin() {
		mIsSpinning = true;
		postInvalidate();
	}

	public void stopSpinning() {
		// Resets the angle so that a later determinate draw starts empty.
		mIsSpinning = false;
		mProgress = 0;
		postInvalidate();
	}

}
