/*
 * Floating launchpad panel that draws over other apps as a system alert window. show() rebuilds
 * the content through init() from the Launch held by the properties listener (position,
 * background, icon size, recent-app count, folder ids), then adds this view to the WindowManager
 * with the animation init() chose; hide() removes it again. The attached flag keeps add and remove
 * paired, so repeated show or hide calls do nothing. Item icons load on a background task after
 * the layout is built. Tapping outside the panel, the back key, a configuration change or opening
 * settings from its menu all hide it.
 */
package com.ralvaria.gc.launchpad;

import android.annotation.SuppressLint;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;

import com.ralvaria.folder.Folder;
import com.ralvaria.folder.FolderManager;
import com.ralvaria.gc.launch.ApplicationCycleManager;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.view.ApplicationThemeEnum;
import com.ralvaria.hidesoftkeys.R;
import com.ralvaria.view.LaunchpadSettingsActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MainLaunchpadView extends LinearLayout {

	/**
	 * Context given at construction; used for the settings intents and icon loading, while show(),
	 * hide() and init() use the context passed to them.
	 */
	private Context context;

	/**
	 * True between a successful wm.addView in show() and removal in hide(); both methods test it
	 * so the view is never added twice or removed while detached.
	 */
	private boolean attached;
	private boolean sideMode;
	/**
	 * Window animation style chosen by init() for the current position; show() reads it only after
	 * init() has run, so it matches the layout just built.
	 */
	private int animation;
	private LaunchPropertiesListener launchPropertiesListener;

	public MainLaunchpadView(Context context) {
		super(context, null);
		this.context = context;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Any configuration change, such as rotation, closes the panel; the next show() rebuilds
		// it through init() for the new configuration.
		hide(getContext());
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init(final Context context) {
		// init() runs on every show(), so earlier content and its listeners are dropped first.
		removeAllViews();

		setOrientation(VERTICAL);
		// setLaunchPropertiesListener must have been called before show(); every setting below is
		// read from this Launch.
		Launch trigger = launchPropertiesListener.getLaunch();

		AbstractLaunchpadLayout launchpad;
		LaunchpadTypeEnum launchPosition = trigger.getProperty(LaunchPropertyKey.POSITION);
		int gravity;

		// Each position uses the same layout class; only the gravity and the enter/exit animation
		// differ, e.g. TOP_LEFT puts the panel in the top-left corner with the top animation. Any
		// other value centers it.
		switch (launchPosition) {
		case BOTTOM:
			launchpad = new CenterLaunchpadLayout(getContext());
			gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			animation = R.style.LaunchPadAnimation_Bottom;
			break;
		case BOTTOM_LEFT:
			launchpad = new CenterLaunchpadLayout(getContext());
			gravity = Gravity.BOTTOM | Gravity.LEFT;
			animation = R.style.LaunchPadAnimation_Bottom;
			break;
		case BOTTOM_RIGHT:
			launchpad = new CenterLaunchpadLayout(getContext());
			gravity = Gravity.BOTTOM | Gravity.RIGHT;
			animation = R.style.LaunchPadAnimation_Bottom;
			break;
		case TOP:
			launchpad = new CenterLaunchpadLayout(getContext());
			gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			animation = R.style.LaunchPadAnimation_Top;
			break;
		case TOP_LEFT:
			launchpad = new CenterLaunchpadLayout(getContext());
			gravity = Gravity.TOP | Gravity.LEFT;
			animation = R.style.LaunchPadAnimation_Top;
			break;
		case TOP_RIGHT:
			launchpad = new CenterLaunchpadLayout(getContext());
			gravity = Gravity.TOP | Gravity.RIGHT;
			animation = R.style.LaunchPadAnimation_Top;
			break;
		case LEFT:
			launchpad = new CenterLaunchpadLayout(getContext());
			gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			animation = R.style.LaunchPadAnimation_Left;
			break;
		case RIGHT:
			launchpad = new CenterLaunchpadLayout(getContext());
			gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			animation = R.style.LaunchPadAnimation_Right;
			break;
		default:
			launchpad = new CenterLaunchpadLayout(getContext());
			gravity = Gravity.CENTER;
			animation = R.style.LaunchPadAnimation_Center;
			break;
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with this as parent but not attached, so root gets LinearLayout params that are
		// adjusted after addView.
		View root = inflater.inflate(launchpad.getLayoutResource(), this, false);

		// An explicit background colour wins; with none set, the dark theme falls back to black at
		// alpha 200 of 255 (about 78% opaque), and other themes keep the card's own background.
		Integer argbColor = trigger.getProperty(LaunchPropertyKey.LP_BACKGROUND);
		if (argbColor == null) {
			PropertiesRepository properties = PropertiesRepository.getInstance(context);
			if (properties.getApplicationTheme() == ApplicationThemeEnum.DARK) {
				argbColor = Color.argb(200, 0, 0, 0);
			}
		}

		if (argbColor != null) {
			// The card's background drawable is tinted through a reflective setColor(int) call; if
			// the drawable has no such method or the call fails, the default colour is kept.
			try {
				CardView card = (CardView) root.findViewById(R.id.background_view);
				Drawable drawable = card.getBackground();
				Method m = drawable.getClass().getMethod("setColor", Integer.TYPE);
				m.invoke(drawable, argbColor);
			} catch (Exception e) {
				// do nothing
			}
		}

		addView(root);
		setGravity(gravity);
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) root.getLayoutParams();
		// Same gravity on the layout params so the card sits at the chosen edge or corner within
		// the full-screen view.
		param.gravity = gravity;

		// ICON_SIZE is in dp; it is converted to pixels and used for both width and height, so
		// icons are square.
		int iconWidth = IconResizer.convertDp2Px(getContext(),
				trigger.getProperty(LaunchPropertyKey.ICON_SIZE));
		int iconHeight = iconWidth;

		// Maps each item view to its Launch so icons can be loaded later and matched back to their
		// views.
		Map<View, Launch> resolveMap = new HashMap<View, Launch>();

		int recentAppsCount = trigger.getProperty(LaunchPropertyKey.LP_RECENT_COUNT);
		View recentRootLayout = root.findViewById(R.id.recentRootLayout);
		// The recent-apps row is always hidden; recent apps appear instead as a folder in the list
		// built below.
		recentRootLayout.setVisibility(View.GONE);

		Set<Long> folderIds = trigger.getProperty(LaunchPropertyKey.FOLDERS_KEY);
		List<Folder> folders = new ArrayList<Folder>();

		// When a count is configured, a folder with id 1000 holding up to that many recent tasks
		// is added first, so it comes before the user's folders.
		if (recentAppsCount > 0) {
			List<RecentTaskInfo> recentList = ApplicationCycleManager.getRecentList(context, false, recentAppsCount);
			Folder recentFolder = new Folder(1000L, context.getString(com.ralvaria.launchpad.R.string.launchpad_recent));

			for (RecentTaskInfo info : recentList) {
				Launch recentLaunch = new Launch(LaunchTypeEnum.APPLICATION);
				recentLaunch.setApplication(getContext(), info);
				recentFolder.getItems().add(recentLaunch);
			}
			folders.add(recentFolder);
		}

		List<Folder> allFolders = FolderManager.getFolders(context);
		// Keeps FolderManager's order and includes only folders whose id is in the trigger's
		// FOLDERS_KEY set.
		for (Folder f : allFolders) {
			if (folderIds.contains(f.getId())) {
				folders.add(f);
			}
		}

		resolveMap.putAll(launchpad.initItems(this, folders, iconWidth, iconHeight, trigger));
		// Icons are loaded after the items exist; the views show without them until the task
		// finishes.
		resolveIcons(resolveMap);

		final ImageButton settingsButton = (ImageButton) root.findViewById(R.id.launchpadSettingsButton);
		settingsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				showPopupMenu(view);
			}
		});

		// Focusable in touch mode so the frame can take focus and receive the back key in the
		// listener below.
		FrameLayout rootLayout = (FrameLayout) findViewById(com.ralvaria.showcase.R.id.root);
		rootLayout.setFocusable(true);
		rootLayout.setFocusableInTouchMode(true);

		// Touches inside the frame are consumed here so they never reach this view's own listener,
		// which would close the panel.
		rootLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		rootLayout.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Acts on key release only, so a single back press closes the panel once.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					hide(context);
					result = true;
				}
				return result;
			}
		});

		// This view fills the window, so touches outside the frame land here and close the panel.
		MainLaunchpadView.this.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hide(context);
				return true;
			}
		});
	}

	/**
	 * Both menu entries hand the properties listener to the settings activity through its static
	 * setter, close the panel and start that activity; the action string selects which screen it
	 * opens. Other items return false so the menu handles them normally.
	 */
	public void showPopupMenu(View view) {
		PopupMenu popup = new PopupMenu(getContext(), view);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.launchpad_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean result = true;
				if (item.getItemId() == R.id.menu_item_settings) {
					LaunchpadSettingsActivity.setLaunchPropertiesListener(launchPropertiesListener);
					Intent intent = new Intent(context, LaunchpadSettingsActivity.class);
					intent.setAction("com.ralvaria.LaunchpadSettings");
					// NEW_TASK is required to start an activity from a non-activity context;
					// CLEAR_TASK clears any existing task of that activity before it starts.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					hide(context);
					context.startActivity(intent);
				} else if (item.getItemId() == R.id.menu_item_items) {
					LaunchpadSettingsActivity.setLaunchPropertiesListener(launchPropertiesListener);
					Intent intent = new Intent(context, LaunchpadSettingsActivity.class);
					intent.setAction("com.ralvaria.FolderManager");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					hide(context);
					context.startActivity(intent);
				} else {
					result = false;
				}

				return result;
			}
		});

		popup.show();
	}

	/**
	 * getIconDrawable runs in doInBackground, off the UI thread, and only onPostExecute, on the UI
	 * thread, touches the views. Items whose drawable is null are left out and keep their current
	 * image.
	 */
	private void resolveIcons(final Map<View, Launch> itemMap) {
		new AsyncTask<Void, Void, Map<View, Drawable>>() {

			@Override
			protected Map<View, Drawable> doInBackground(Void... params) {
				Map<View, Drawable> result = new HashMap<View, Drawable>();
				for (Entry<View, Launch> entry : itemMap.entrySet()) {
					Drawable iconDrawable = entry.getValue().getIconDrawable(context);
					if (iconDrawable != null) {
						result.put(entry.getKey(), iconDrawable);
					}
				}

				return result;
			}

			@Override
			protected void onPostExecute(Map<View, Drawable> result) {
				for (Entry<View, Drawable> entry : result.entrySet()) {
					// Each item view must contain an ImageView with id imageView1.
					ImageView imageView = (ImageView) entry.getKey().findViewById(R.id.imageView1);
					imageView.setImageDrawable(entry.getValue());
					imageView.postInvalidate();
				}
			}
		}.execute();
	}

	public void show(Context context) {
		if (!attached) {
			init(context);

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// A system alert window draws above other apps and needs overlay permission; this
			// constructor makes it match_parent in both directions, and the translucent format
			// lets the transparent background show what lies beneath.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.CENTER;
			params.windowAnimations = animation;
			this.setBackgroundColor(Color.TRANSPARENT);
			// attached is set only after addView returns, so if it throws the flag stays false.
			wm.addView(this, params);
			attached = true;
			invalidate();
		}
	}

	public void hide(Context context) {
		if (attached) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// Removed synchronously, so attached is false exactly when the view is off screen and
			// a later show() can add it again.
			wm.removeViewImmediate(this);
			attached = false;
		}
	}

	public boolean isVisible() {
		return attached;
	}

	public void setLaunchPropertiesListener(LaunchPropertiesListener launchPropertiesListener) {
		this.launchPropertiesListener = launchPropertiesListener;
	}
}
