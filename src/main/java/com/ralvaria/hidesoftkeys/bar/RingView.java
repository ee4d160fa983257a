/*
 * Shows a ring-shaped overlay window around a trigger button: the view inflates a layout holding
 * one button, and show and hide add and remove it through the WindowManager, with the attached
 * flag keeping those calls from repeating. In side mode the window is a full-height strip on the
 * right edge, otherwise a full-width strip along the bottom, either one radius deep. onDraw
 * centers the button on the trigger, draws a half-oval arc with an offset shadow, and paints a
 * round backdrop, pressed highlight and icon in colors read from preferences. hide also stops any
 * timer set through setRingTimerThread.
 */
package com.ralvaria.hidesoftkeys.bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvaria.hidesoftkeys.QuickBarFragment;
import com.ralvaria.hidesoftkeys.R;
import com.ralvaria.hidesoftkeys.trigger.BarView;
import com.ralvaria.hidesoftkeys.util.TimerThread;

public class RingView extends LinearLayout {

	/**
	 * True between a successful addView and the matching removeView; show and hide both check it
	 * so the view is never added twice or removed when absent.
	 */
	private boolean attached;

	private View triggerButton;
	private int textId;
	private OnClickListener listener;
	private Button button;
	private Paint mPiePaint;
	private Paint mPieShadowPaint;
	/**
	 * Depth of the overlay window and radius of the drawn arc, fixed once in init from the display
	 * size.
	 */
	private int radius;
	private TimerThread ringTimerThread;
	private Paint shadowPaint;
	private Paint buttonPaint;
	private Context context;

	private Paint clickPaint;

	private BarView barView;

	private Drawable icon;

	/**
	 * Shadows the View enabled state; show refuses to attach while it is false, and setEnabled
	 * below changes only this field.
	 */
	private boolean enabled = true;

	public RingView(Context context, BarView quickBarView, View triggerButton, int textId, OnClickListener listener) {
		super(context);
		this.context = context;
		barView = quickBarView;
		this.triggerButton = triggerButton;
		this.textId = textId;
		this.listener = listener;
		init(context);
	}

	public void initButton(int drawableId, CharSequence text) {
		button.setText(text);
		// A non-positive id means no icon, and onDraw then skips drawing one.
		this.icon = drawableId > 0 ? context.getResources().getDrawable(drawableId) : null;
	}

	public void initButton(Drawable drawable, CharSequence text) {
		button.setText(text);
		this.icon = drawable;
	}

	private void init(Context context) {
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.HORIZONTAL);
		View ring = LayoutInflater.from(context).inflate(R.layout.ring_layout, this, false);
		addView(ring);

		// The button is looked up in the inflated layout; its text from textId is a default that
		// initButton later replaces.
		button = (Button) findViewById(R.id.buttonGoogleNow);
		button.setText(textId);
		button.setOnClickListener(listener);

		mPiePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPiePaint.setStyle(Paint.Style.STROKE);
		mPiePaint.setShadowLayer(2, 1, 1, Color.argb(50, 0, 0, 0));
		mPiePaint.setStrokeWidth(2);
		mPiePaint.setColor(Color.argb(50, 255, 255, 255));

		mPieShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPieShadowPaint.setStyle(Paint.Style.STROKE);
		mPieShadowPaint.setStrokeWidth(1);
		mPieShadowPaint.setColor(Color.argb(50, 0, 0, 0));

		buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		buttonPaint.setStyle(Paint.Style.FILL);
		buttonPaint.setColor(Color.WHITE);

		shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowPaint.setStyle(Paint.Style.STROKE);
		shadowPaint.setStrokeWidth(0);
		shadowPaint.setColor(Color.WHITE);

		clickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		clickPaint.setStyle(Paint.Style.FILL);
		clickPaint.setColor(Color.WHITE);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		// use the shorter screen side
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		int min = Math.min(width, height);
		// The radius is 40% of the shorter screen side but at least 192dp; for example 1080x1920
		// at density 2.75 gives 432 against 528, so the radius is 528 pixels.
		int r = (int) (min * 0.4);

		int rMin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 192, dm);

		radius = Math.max(rMin, r);
	}

	public Button getButton() {
		return this.button;
	}

	public void show(Context context) {
		if (!attached && enabled) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// A system alert overlay flagged not to take focus or touch events, drawn translucent.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			if (barView.isSideMode()) {
				params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				params.height = LayoutParams.MATCH_PARENT;
				params.width = radius;
			} else {
				params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				params.height = radius;
				params.width = LayoutParams.MATCH_PARENT;
			}

			// The background is made transparent before attaching, so only the drawn arcs and the
			// button show over other apps.
			setBackgroundColor(Color.TRANSPARENT);
			params.windowAnimations = android.R.style.Animation_Dialog;

			wm.addView(this, params);

			attached = true;
		}
	}

	public void hide(Context context) {
		// The timer is stopped even when the view is not attached, so a pending timer cannot
		// outlive a hide.
		if (ringTimerThread != null) {
			ringTimerThread.stopTimer();
			ringTimerThread = null;
		}
		if (attached) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(this);
			attached = false;
		}
	}

	public boolean isVisible() {
		return attached;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean side = barView.isSideMode();
		// center of the trigger button
		int cx = (int) triggerButton.getX() + triggerButton.getWidth() / 2;
		int cy = (int) triggerButton.getY() + triggerButton.getHeight() / 2;

		int buttonWidth = button.getWidth();
		int buttonHeight = button.getHeight();

		if (side) {
			// Centers the button on the trigger, clamped to 0..height-buttonHeight. Example: cy = 20, buttonHeight = 100
			// gives -30, which is raised to 0.
			int marginTop = Math.min(cy - buttonHeight / 2, this.getHeight() - button.getHeight());
			// not above area
			marginTop = Math.max(marginTop, 0);
			// The button is moved with setTop and setBottom during drawing, without a layout pass,
			// so it follows the trigger on every redraw.
			button.setTop(marginTop);
			button.setBottom(marginTop + buttonHeight);

			// The oval spans from half a button width in to twice the view width, so with start 90
			// and sweep 180 only its left half lies inside the view and bulges away from the right
			// edge; the shadow oval sits 2 pixels further in.
			Path pieShadowPathPart = new Path();
			RectF shadBigOval = new RectF();
			shadBigOval.right = getWidth() * 2;
			shadBigOval.left = getX() + button.getWidth() / 2 + 2;
			shadBigOval.top = cy - radius;
			shadBigOval.bottom = cy + radius;
			pieShadowPathPart.arcTo(shadBigOval, 90, 180);
			canvas.drawPath(pieShadowPathPart, mPieShadowPaint);
			Path piePathPart = new Path();
			RectF bigOval = new RectF();
			bigOval.right = getWidth() * 2;
			bigOval.left = getX() + button.getWidth() / 2;
			bigOval.top = cy - radius;
			bigOval.bottom = cy + radius;
			piePathPart.arcTo(bigOval, 90, 180);
			canvas.drawPath(piePathPart, mPiePaint);

		} else {
			// Same clamp horizontally: cx = 1000, buttonWidth = 200 and a 1080 wide view give
			// min(900, 880) = 880.
			int marginLeft = Math.min(cx - buttonWidth / 2, this.getWidth() - button.getWidth());
			// not above area
			marginLeft = Math.max(marginLeft, 0);

			button.setLeft(marginLeft);
			button.setRight(marginLeft + buttonWidth);

			// Mirrors the side case: the oval reaches to twice the view height and start 180 with
			// sweep 180 draws its upper half, the shadow 2 pixels lower.
			Path pieShadowPathPart = new Path();
			RectF shadBigOval = new RectF();
			shadBigOval.bottom = getHeight() * 2;
			shadBigOval.top = getY() + button.getHeight() / 2 + 2;
			shadBigOval.left = cx - radius;
			shadBigOval.right = cx + radius;
			pieShadowPathPart.arcTo(shadBigOval, 180, 180);
			canvas.drawPath(pieShadowPathPart, mPieShadowPaint);

			Path piePathPart = new Path();
			RectF bigOval = new RectF();
			bigOval.bottom = getHeight() * 2;
			bigOval.top = getY() + button.getHeight() / 2;
			bigOval.left = cx - radius;
			bigOval.right = cx + radius;
			piePathPart.arcTo(bigOval, 180, 180);
			canvas.drawPath(piePathPart, mPiePaint);
		}

		int centerX = button.getLeft() + button.getWidth() / 2;
		int centerY = button.getTop() + button.getHeight() / 2;

		// Inner circle is 80% of half the button height, and the icon is half that. Example:
		// buttonHeight = 100 gives rInner 40 and a 40x40 icon box.
		int rInner = (int) ((buttonHeight / 2) * 0.8f);
		int rInnerIcon = rInner / 2;

		// The ring color is read from preferences on every draw, so a saved change shows on the
		// next redraw.
		buttonPaint.setColor(PreferenceManager.getDefaultSharedPreferences(context).getInt("quickbar_ring_color",
				Color.WHITE));

		shadowPaint.setColor(buttonPaint.getColor());
		// The shadowed circle is drawn first so the plain fill covers it and only the blurred halo
		// shows around the edge.
		shadowPaint.setShadowLayer(20, 0, 0, Color.BLACK);

		canvas.drawCircle(centerX, centerY, rInner, shadowPaint);
		canvas.drawCircle(centerX, centerY, rInner, buttonPaint);

		if (button.isPressed()) {
			clickPaint.setColor(PreferenceManager.getDefaultSharedPreferences(context).getInt("quickbar_pressed_color",
					QuickBarFragment.DEFAULT_PRESSED_COLOR));
			// While pressed, an extra circle in the pressed color is drawn over the fill and under
			// the icon.
			canvas.drawCircle(centerX, centerY, rInner, clickPaint);
		}

		if (icon != null) {
			// The icon is fit into a square of side rInner centered on the button.
			icon.setBounds(centerX - rInnerIcon, centerY - rInnerIcon, centerX + rInnerIcon, centerY + rInnerIcon);
			icon.draw(canvas);
		}
		// Child views, including the button, are drawn after onDraw returns, so the button's own
		// text appears above these shapes.
		super.onDraw(canvas);
	}

	public TimerThread getRingTimerThread() {
		return ringTimerThread;
	}

	public void setRingTimerThread(TimerThread ringTimerThread) {
		this.ringTimerThread = ringTimerThread;
	}

	public View getTriggerButton() {
		return triggerButton;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
