/*
 * Shows a small system-alert overlay, mPieWidth by mPieHeight pixels, anchored at the right-centre
 * of the screen. While the overlay is attached, its TriggerView is hidden, and hide restores it.
 * Touches arrive three ways: from its own touch listener, from onInterceptTouchEvent, or delegated
 * through handleTouch. Each one updates the pressed "hover" button from findButtonAt and clicks
 * that button on release; a touch outside the window hides the overlay. The attached flag keeps
 * show and hide from adding or removing the window twice. onDraw fills a red ring segment between
 * an outer and an inner oval.
 */
package com.ralvaria.hidesoftkeys.pie;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ralvaria.hidesoftkeys.R;
import com.ralvaria.hidesoftkeys.trigger.BarView;
import com.ralvaria.hidesoftkeys.trigger.TriggerView;

public class PieView extends ViewGroup implements BarView{
	private Paint mPiePaint;
	private ObjectAnimator mAutoCenterAnimator;
	private RectF mPieBounds = new RectF();
	/**
	 * Used both as the overlay window size in show and as the drawing extents in onDraw.
	 */
	private float mPieWidth = 150, mPieHeight = 400;
	private RectF mShadowBounds = new RectF();
	private View[] buttons;
	/**
	 * The button pressed under the finger during the current gesture, or null when none is.
	 */
	private View hoverButton;
	private Paint mShadowPaint;
	private boolean attached;
	private TriggerView trigger;
	private Context context;

	public PieView(Context context, TriggerView trigger) {
		super(context);
		this.trigger = trigger;
		this.context = context;
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.BLACK);
		// Mask filters such as the blur on mShadowPaint render only on a software layer, not on a
		// hardware-accelerated canvas.
		setLayerToSW(this);

	    mPiePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    mPiePaint.setStyle(Paint.Style.FILL);
	    mPiePaint.setColor(0xffff0000);

	    // DROP SHADOW
	    mShadowPaint = new Paint(0);
	    mShadowPaint.setColor(0xff101010);
	    mShadowPaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));

		// Replaces the black set at the start, so only what onDraw paints is visible.
		setBackgroundColor(Color.TRANSPARENT);

	    // ObjectAnimator exists only from API 11 (HONEYCOMB), so older devices leave
	    // mAutoCenterAnimator null.
	    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			mAutoCenterAnimator = ObjectAnimator.ofInt(this, "PieRotation", 0);
			mAutoCenterAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});
		}

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// One fifth of the shorter screen side; for example, 1080 by 1920 gives 216.
		int size = Math.min(dm.widthPixels, dm.heightPixels)/5;


		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handleTouch(PieView.this, event, false);
				return true;
			}
		});

	}


	private void setLayerToSW(View v) {
	    if (!v.isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    }
	}

	private void calcCurrentItem() {

	}

	@Override
	public boolean isSideMode() {
		return false;	
	}

	@Override
	public void handleTouch(View view, MotionEvent event, boolean triggerDelegate) {
		// ACTION_OUTSIDE arrives because show sets FLAG_WATCH_OUTSIDE_TOUCH; a tap elsewhere
		// closes the overlay.
		if (event.getAction()==MotionEvent.ACTION_OUTSIDE) {
			hide(context);
			return;
		} 
		// On release, the button held under the finger is clicked and unpressed before the hover
		// state is recomputed.
		if (event.getAction()==MotionEvent.ACTION_UP && hoverButton!=null){
			hoverButton.performClick();
			hoverButton.setPressed(false);
		}
		View button = findButtonAt(view, (int) event.getX(), (int) event.getY(), buttons);
		// Pressed state changes only when the finger moves to a different button, so the old
		// button is released before the new one is pressed.
		if (button!=hoverButton) {
			if (hoverButton!=null)
				hoverButton.setPressed(false);
			if (button!=null)
				button.setPressed(true);
			hoverButton = button;
		}

	}

	public View findButtonAt(View coordView, int x, int y, View... views) {
		return null;
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
	}


	@Override
	public void initButtons(Context context) {
	}


	@SuppressWarnings("deprecation")
	@Override
	public void show(Context context) {
		if (!attached) {
			trigger.setVisibility(View.GONE);
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// The overlay window is not focusable, so keys still go to the app below, and it
			// watches outside touches so hide can run.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
					, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSPARENT);

			params.gravity = Gravity.RIGHT | Gravity.CENTER;

			params.height = (int) mPieHeight; 
			params.width = (int) mPieWidth;

			wm.addView(this, params);
			attached = true;

		}
	}

	@Override
	public void hide(Context context) {
		if (attached) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(PieView.this);
			attached = false;
		}
		// The trigger is made visible even when the overlay was never attached.
		trigger.setVisibility(View.VISIBLE);
	}


	private void onDataChanged() {
	}

	@Override
	public boolean onInterceptTouchEvent (MotionEvent event) {
		handleTouch(this, event, false);
        // Returning false lets child views still receive the event; handleTouch only observes it
        // here.
        return false;
	}


	@Override
	public boolean isVisible() {
		return attached;
	}


	@Override
	public void setLegacyMenuVisible(boolean menuVisible) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw the pie slice

		RectF outerOval = new RectF(0, 0, mPieWidth*2, mPieHeight);
		float deltaX = mPieWidth/2;
		float deltaY = mPieHeight/4;
		// With the defaults of 150 by 400, the outer oval spans 0..300 by 0..400 and the inner
		// oval spans 75..225 by 100..300.
		RectF innerOval = new RectF(mPieWidth-deltaX, mPieHeight/2-deltaY, mPieWidth+deltaX, mPieHeight/2+deltaY);
		Path path = new Path();
		// Android angles run clockwise from three o'clock, so this arc runs 30 degrees from the
		// left edge upward. The inner arc then runs back, and filling closes the path into a ring
		// segment.
		path.arcTo(outerOval, 180, 30);
		path.arcTo(innerOval, 180+30, -30);
		canvas.drawPath(path,mPiePaint);

	}

}
