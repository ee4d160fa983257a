/*
 * Implements a floating navigation bar. The bar is added to the window manager as an overlay and
 * shows buttons whose actions come from ItemStore, keyed "button1" to "button5a" and "ring1" to
 * "ring5a". It hides itself on rules read from shared preferences. init builds the layout, the
 * click listeners and seven RingView pop-ups; initButtons loads the icons; show attaches the
 * window and hide detaches it. Touches reach handleTouch, which tracks the hovered button so that
 * releasing over a button clicks it, and which schedules ring pop-ups, auto-hide and a
 * hold-on-home action through TimerThread objects. Timer callbacks post to the static
 * StatusChangeHandler, so hiding and ring display run on the main looper.
 */
package com.ralvaria.hidesoftkeys.bar;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.hidesoftkeys.ItemStore;
import com.ralvaria.hidesoftkeys.QuickBarFragment;
import com.ralvaria.hidesoftkeys.R;
import com.ralvaria.hidesoftkeys.launchpad.LaunchExecutor;
import com.ralvaria.hidesoftkeys.theme.ButtonThemeEnum;
import com.ralvaria.hidesoftkeys.trigger.BarView;
import com.ralvaria.hidesoftkeys.trigger.TriggerView;
import com.ralvaria.hidesoftkeys.util.TimerThread;
import com.ralvaria.hidesoftkeys.util.ToastUtil;
import com.ralvaria.slf.SLF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuickBarView extends LinearLayout implements BarView {

    /**
     * True between wm.addView in show and wm.removeView in hide; it guards both calls so the view
     * is never added or removed twice.
     */
    private boolean attached;
    /**
     * Button under the primary pointer during the current gesture; on ACTION_UP it is the one that
     * gets performClick.
     */
    private View hoverButton;
    /**
     * Rebuilt on every move event with the buttons under each pointer; used to release buttons no
     * finger is on and to detect the two-finger unpin chord.
     */
    private List<View> hoverButtonList = new ArrayList<View>();
    /**
     * Cleared after the BACK plus RECENT_APPS chord fires so that lifting the fingers does not
     * also click a button; ACTION_UP sets it back to true.
     */
    private boolean readyForAction = true;
    private static final int THRESHOLD = 1;
    /**
     * Reused for every pointer lookup in handleTouch so the move loop does not allocate.
     */
    private MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();

    /**
     * Made GONE while the bar is shown and VISIBLE again in hide.
     */
    private TriggerView trigger;

    /**
     * Hit-test list for findButtonAt: the seven bar buttons first, then each ring's own button.
     * The first visible match in this order wins.
     */
    private List<View> buttons;
    private List<RingView> ringViewList;
    /**
     * Layout mode in effect at the last init; init compares it with isSideMode to decide whether
     * to rebuild.
     */
    private boolean sideMode;

    private Context context;

    private static final int[] FROM_COLOR = {255, 255, 255};

    private TimerThread timerThread;
    private TimerThread nowOnTapThread;

    /**
     * True when the gesture's ACTION_DOWN landed on no button; ACTION_UP uses it to apply the
     * QUICK_BAR auto-hide rule.
     */
    private boolean blankDown;
    private boolean legacyMenuVisible;

    private Paint paintPressed;
    /**
     * Maps each bar spot to its button view; rebuilt on every init, so view references from before
     * a rebuild become stale.
     */
    Map<SpotEnum, View> barSpotMap;

    /**
     * 100dp in pixels, e.g. 300 at density 3; caps the button size and sets the pressed-bubble
     * radius.
     */
    private int buttonSize100dp;

    /**
     * Static, so postHide works without an instance; each new QuickBarView replaces it, and
     * messages then go to the newest instance.
     */
    private static StatusChangeHandler statusChangeHandler;

    public QuickBarView(Context context, TriggerView trigger) {
        super(context);
        this.trigger = trigger;
        this.context = context;
        // Forced build, because sideMode starts false and a non-forced init could return before
        // any view exists.
        init(context, true);

        // Bound to the main looper so messages posted from timer threads run their view work on
        // the UI thread.
        statusChangeHandler = new StatusChangeHandler(context.getMainLooper());
        paintPressed = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintPressed.setStyle(Paint.Style.FILL);
        paintPressed.setShadowLayer(20, 1, 1, Color.argb(50, 0, 0, 0));
        paintPressed.setStrokeWidth(2);
        paintPressed.setColor(getResources().getColor(android.R.color.holo_blue_dark));
        // LinearLayout skips its own draw pass by default; this makes the view take part in
        // drawing.
        setWillNotDraw(false);
        buttonSize100dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
    }

    protected void onConfigurationChanged(Configuration newConfig){
        // Any configuration change, such as a rotation, closes the bar; the next show calls init,
        // which rebuilds the layout if side mode changed.
        hide(getContext());
    }

    /**
     * Checks whether a rule key is in the auto_hide_options preference set. The keys used are
     * "SCREEN", "TOUCH_UP", "QUICK_BAR" and the upper-cased item keys such as "BUTTON1" or
     * "RING1A".
     */
    private boolean autoHide(String button){
        return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("auto_hide_options", Collections.<String>emptySet()).contains(button);
    }

    /**
     * stop=true cancels and drops the auto-hide timer. stop=false re-arms it with the current
     * preference delay; if no timer exists yet, a delay of 0 hides at once, otherwise a new
     * TimerThread is created whose callback calls postHide.
     */
    private synchronized void updateTimer(boolean stop){
        if(stop) {
            if(timerThread!=null){
                timerThread.stopTimer();
                timerThread = null;
            }
        } else {
            final int delay = PreferenceManager.getDefaultSharedPreferences(context).getInt("quick_bar_autohide_delay_ms", 0);
            if(timerThread!=null){
                // An existing timer takes the possibly changed delay before it restarts, so a
                // preference edit applies on the next interaction.
                timerThread.setDelay(delay);
                timerThread.resetTimer();
            } else {
                if(delay == 0) {
                    hide(context);
                } else {
                    timerThread = new TimerThread(delay, new Runnable() {
                        @Override
                        public void run() {
                            postHide();
                        }
                    });
                    timerThread.startTimer();
                    timerThread.start();
                }
            }
        }
    }


    private boolean isSideModeEnabled(){
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("side_mode", false);
    }

    public boolean isSideMode(){
        // Side mode needs both the preference and an orientation other than portrait, so the bar
        // always lies at the bottom in portrait.
        return isSideModeEnabled() && getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }
    
    /**
     * Builds the whole view tree. When force is false it returns early if the side mode is
     * unchanged, so show can call it cheaply on every display.
     */
    private void init(Context context, boolean force){

        boolean newSideMode = isSideMode();
        if (!force && sideMode == newSideMode) {
            return;
        }

        // The old hovered view is about to be discarded, so the reference is dropped before the
        // rebuild.
        hoverButton = null;

        sideMode = newSideMode;

        ringViewList = new ArrayList<RingView>();
        buttons = new ArrayList<View>();
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(HORIZONTAL);

        LayoutInflater inf = LayoutInflater.from(context);
        // Inflated without attaching, then added after removeAllViews, so a rebuild replaces the
        // previous layout instead of stacking a second one.
        View layout = inf.inflate(R.layout.quick_bar_layout, this, false);
        removeAllViews();
        addView(layout);

        // Bar buttons use their own item key and barButton=true, so a click also closes every open
        // ring.
        layout.findViewById(R.id.button1).setOnClickListener(createClickListener("button1", true));
        layout.findViewById(R.id.button2).setOnClickListener(createClickListener("button2", true));
        layout.findViewById(R.id.button3).setOnClickListener(createClickListener("button3", true));
        layout.findViewById(R.id.button4).setOnClickListener(createClickListener("button4", true));
        layout.findViewById(R.id.button5).setOnClickListener(createClickListener("button5", true));
        layout.findViewById(R.id.button1a).setOnClickListener(createClickListener("button1a", true));
        layout.findViewById(R.id.button5a).setOnClickListener(createClickListener("button5a", true));

        barSpotMap = new HashMap<SpotEnum, View>();
        barSpotMap.put(SpotEnum.BUTTON1, layout.findViewById(R.id.button1));
        barSpotMap.put(SpotEnum.BUTTON2, layout.findViewById(R.id.button2));
        barSpotMap.put(SpotEnum.BUTTON3, layout.findViewById(R.id.button3));
        barSpotMap.put(SpotEnum.BUTTON4, layout.findViewById(R.id.button4));
        barSpotMap.put(SpotEnum.BUTTON5, layout.findViewById(R.id.button5));
        barSpotMap.put(SpotEnum.BUTTON1A, layout.findViewById(R.id.button1a));
        barSpotMap.put(SpotEnum.BUTTON5A, layout.findViewById(R.id.button5a));

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // The seven RingViews are created in the same order in which initButtons reads them by
        // index (0 is ring1 … 6 is ring5a); both lists must be changed together.
        ringViewList.add(new RingView(context, this, barSpotMap.get(SpotEnum.BUTTON1), R.string.button_prev_app, createClickListener("ring1", false)));
        ringViewList.add(new RingView(context, this, barSpotMap.get(SpotEnum.BUTTON2), R.string.button_prev_app, createClickListener("ring2", false)));
        ringViewList.add(new RingView(context, this, barSpotMap.get(SpotEnum.BUTTON3), R.string.button_prev_app, createClickListener("ring3", false)));
        ringViewList.add(new RingView(context, this, barSpotMap.get(SpotEnum.BUTTON4), R.string.button_prev_app, createClickListener("ring4", false)));
        ringViewList.add(new RingView(context, this, barSpotMap.get(SpotEnum.BUTTON5), R.string.button_prev_app, createClickListener("ring5", false)));
        ringViewList.add(new RingView(context, this, barSpotMap.get(SpotEnum.BUTTON1A), R.string.button_prev_app, createClickListener("ring1a", false)));
        ringViewList.add(new RingView(context, this, barSpotMap.get(SpotEnum.BUTTON5A), R.string.button_prev_app, createClickListener("ring5a", false)));

        // HashMap order is unspecified, so the order of bar buttons inside the hit-test list is
        // too; ring buttons always come after them.
        buttons.addAll(barSpotMap.values());
        for(RingView ring : ringViewList){
            buttons.add(ring.getButton());
        }

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touches on the bar background go through the same handler as intercepted ones,
                // and returning true keeps the rest of the gesture coming here.
                handleTouch(QuickBarView.this, event, false);
                return true;
            }
        });

        initButtons(context);
    }

    /**
     * Builds the listener for one item key. It does nothing while readyForAction is false.
     * Otherwise it runs the stored Launch, closes the rings for bar buttons, and then either arms
     * the auto-hide timer (if the upper-cased key is an auto_hide option) or stops it.
     */
    private View.OnClickListener createClickListener(final String item, final boolean barButton){

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(readyForAction) {
                    LaunchExecutor.execute(context, item, ItemStore.getInstance().getItem(context, item));
                    if(barButton){
                        showRingView(false, null);
                    }
                    if(autoHide(item.toUpperCase(Locale.ROOT))){
                        updateTimer(false);
                    } else {
                        updateTimer(true);
                    }
                }
            }
        };
    }

    /**
     * Looks up views with findViewById on this view, so it must run after init has added the
     * layout; it loads each bar button and each ring from its ItemStore key.
     */
    public void initButtons(Context context) {

        ButtonThemeEnum theme = ButtonThemeEnum.getTheme(context);

        ImageButton button1 = (ImageButton) findViewById(R.id.button1);
        initButton(context, button1, "button1", theme);

        ImageButton button2 = (ImageButton) findViewById(R.id.button2);
        initButton(context, button2, "button2", theme);

        ImageButton button3 = (ImageButton) findViewById(R.id.button3);
        initButton(context, button3, "button3", theme);

        ImageButton button4 = (ImageButton) findViewById(R.id.button4);
        initButton(context, button4, "button4", theme);

        ImageButton button5 = (ImageButton) findViewById(R.id.button5);
        initButton(context, button5, "button5", theme);

        ImageButton button1a = (ImageButton) findViewById(R.id.button1a);
        initButton(context, button1a, "button1a", theme);

        ImageButton button5a = (ImageButton) findViewById(R.id.button5a);
        initButton(context, button5a, "button5a", theme);

        initButton(context, ringViewList.get(0), "ring1", theme);
        initButton(context, ringViewList.get(1), "ring2", theme);
        initButton(context, ringViewList.get(2), "ring3", theme);
        initButton(context, ringViewList.get(3), "ring4", theme);
        initButton(context, ringViewList.get(4), "ring5", theme);
        initButton(context, ringViewList.get(5), "ring1a", theme);
        initButton(context, ringViewList.get(6), "ring5a", theme);

    }

    /**
     * Sets the icon and visibility of one bar button from its stored Launch; a missing Launch
     * makes the button GONE.
     */
    private void initButton(Context context, ImageButton button, String itemKey, ButtonThemeEnum theme) {

        Launch launch = ItemStore.getInstance().getItem(context, itemKey);

        if(launch != null) {
            if (launch.getType() == LaunchTypeEnum.ACTION && launch.getIconData() == null) {

                // ActionEnum.valueOf throws IllegalArgumentException unless getData names an
                // ActionEnum constant exactly.
                int icon = getActionIcon(context, theme, ActionEnum.valueOf(launch.getData()));
                button.setImageResource(icon);

            } else if (launch.getType() == LaunchTypeEnum.LAUNCHPAD && launch.getIconData() == null) {
                button.setImageResource(R.drawable.ic_view_module_white_48dp_small);
            }
            else {
                button.setImageDrawable(launch.getIconDrawable(context));
            }

            int barColor = PreferenceManager.getDefaultSharedPreferences(context).getInt("quickbar_color", Color.BLACK);
            int buttonColor = PreferenceManager.getDefaultSharedPreferences(context).getInt("quickbar_button_color", Color.WHITE);

            int buttonColorR = Color.red(buttonColor);
            int buttonColorG = Color.green(buttonColor);
            int buttonColorB = Color.blue(buttonColor);

            // Only the RGB channels of the button color are tested, so any alpha with pure white
            // counts as the default white.
            if (buttonColorR == 255 && buttonColorG == 255 && buttonColorB == 255) {
                // With the default white, only action icons are changed, and only when the bar is
                // nearly transparent (alpha below 20); adjustColor then adds a dark outline so the
                // white icon stays visible over the content behind.
                if (launch.getType() == LaunchTypeEnum.ACTION && Color.alpha(barColor) < 20) {
                    button.setImageBitmap(adjustColor(button.getDrawable()));
                }
            } else {
                // Built-in action icons pass force=true so they are always tinted; other icons are
                // tinted only if they are entirely white.
                button.setImageBitmap(replaceColor(button.getDrawable(), buttonColorR, buttonColorG, buttonColorB, launch.getType() == LaunchTypeEnum.ACTION && launch.getIconData() == null));
            }

        }

        button.setVisibility(launch == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Same as the ImageButton overload for a ring. Actions whose list icon differs from their main
     * icon use the list icon; GOOGLE and GOOGLE_NOW_TAP get fixed icons; any other action passes 0
     * with the title text.
     */
    private void initButton(Context context, RingView button, String itemKey, ButtonThemeEnum theme) {

        Launch launch = ItemStore.getInstance().getItem(context, itemKey);

        if(launch != null) {
            if (launch.getType() == LaunchTypeEnum.ACTION && launch.getIconData() == null) {
                launch.getAction();

                if(launch.getAction().getIcon() != launch.getAction().getListIcon()){
                    button.initButton(launch.getAction().getListIcon(), null);
                } else if(launch.getAction() == ActionEnum.GOOGLE) {
                    button.initButton(R.drawable.ic_google_search, null);
                } else if(launch.getAction() == ActionEnum.GOOGLE_NOW_TAP) {
                    button.initButton(launch.getAction().getIcon(), null);
                }  else {
                    button.initButton(0, launch.getTitle(context));
                }
            } else if (launch.getType() == LaunchTypeEnum.LAUNCHPAD && launch.getIconData() == null) {
                button.initButton(R.drawable.ic_view_module_grey600_48dp, null);
            }
            else {
                button.initButton(launch.getIconDrawable(context), null);
            }
        }

        button.setVisibility(launch == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Resolves a themed drawable. It turns "_action_" into "_sysbar_", tries the theme prefix plus
     * that name, then the name alone, and finally action.getIcon(); getIdentifier returns 0 when
     * no resource matches. A null icon name goes straight to getIcon().
     */
    private int getActionIcon(Context context, ButtonThemeEnum theme, ActionEnum action) {
        String iconName = action.getIconName();
        int imageRes;
        if(iconName != null) {
            iconName = iconName.replace("_action_", "_sysbar_");
            imageRes = context.getResources().getIdentifier(theme.getButtonPrefix() + iconName, "drawable", context.getPackageName());
            if(imageRes != 0) {
                return imageRes;
            }
            imageRes = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            if(imageRes != 0) {
                return imageRes;
            }
        }
        return action.getIcon();
    }


    /**
     * Tints the white pixels of a copy and keeps each pixel's alpha. Without force, the first
     * non-white pixel whose alpha is not 0 stops the scan and the original bitmap is returned, so
     * only icons made of white and full transparency are tinted.
     */
    private Bitmap replaceColor(Drawable d, int buttonColorR, int buttonColorG, int buttonColorB, boolean force) {

        if(d == null) {
            return null;
        }

        // The cast requires a BitmapDrawable; any other drawable type throws ClassCastException.
        Bitmap bm = ((BitmapDrawable) d).getBitmap();

        // The copy is mutable ARGB_8888, so setPixel works whatever the source config is and the
        // source bitmap is left untouched.
        Bitmap bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);

        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int color = bitmap.getPixel(x, y);

                if (Color.red(color) == 255 && Color.blue(color) == 255 && Color.green(color) == 255) {
                    bitmap.setPixel(x, y, Color.argb(Color.alpha(color), buttonColorR, buttonColorG, buttonColorB));
                } else {
                    // Fully transparent pixels are skipped even without force, so the background
                    // of a white glyph does not stop the tint.
                    if(!force && Color.alpha(color) != 0){
                        return bm;
                    }
                }
            }
        }
        return bitmap;

    }

    /**
     * Outlines an icon with translucent black so it stays visible on a light background. The row
     * pass marks the right end of every run of matching pixels and the column pass marks the
     * bottom end.
     */
    private Bitmap adjustColor(Drawable d) {

        if(d == null) {
            return null;
        }

        // The edge alpha of 80 is below the match threshold of 100, so pixels painted in the row
        // pass count as non-matching in the column pass.
        int edgeColor = Color.argb(80, 0, 0, 0);

        Bitmap bm = ((BitmapDrawable) d).getBitmap();

        Bitmap bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);

        for (int y = 0; y < bitmap.getHeight(); y++) {
            boolean prevMatch = false;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int color = bitmap.getPixel(x, y);

                if (match(color)) {
                    prevMatch = true;
                } else {
                    if(prevMatch){
                        // Paints the first pixel after a run and the last pixel of the run.
                        // Example: row [0, W, W, 0] becomes [0, W, E, E]. x-1 is never negative,
                        // because prevMatch is only set at an earlier x. A run that reaches the
                        // row end gets no edge.
                        bitmap.setPixel(x, y, edgeColor);
                        bitmap.setPixel(x - 1, y, edgeColor);
                        prevMatch = false;
                    }
                }
            }
        }

        for (int x = 0; x < bitmap.getWidth(); x++) {
            boolean prevMatch = false;
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int color = bitmap.getPixel(x, y);

                if (match(color)) {
                    prevMatch = true;
                } else {
                    if(prevMatch){
                        bitmap.setPixel(x, y, edgeColor);
                        bitmap.setPixel(x, y - 1, edgeColor);
                        prevMatch = false;
                    }
                }
            }
        }

        return bitmap;

    }

    /**
     * A pixel counts as icon body when it is not fully zero and its alpha is above 100.
     */
    private boolean match(int color) {
        return color != 0 && Color.alpha(color) > 100;
    }

    /**
     * Handles events from the bar, the intercept hook and, when triggerDelegate is true, a caller
     * that forwards a gesture. The ring-opening check is skipped for forwarded gestures. The x and
     * y are relative to touchedView and are converted to screen coordinates for hit-testing.
     */
    public void handleTouch(View touchedView, MotionEvent event, boolean triggerDelegate){

        // ACTION_OUTSIDE arrives because show sets FLAG_WATCH_OUTSIDE_TOUCH. SCREEN hides at once,
        // while TOUCH_UP only arms the delayed hide.
        if(event.getAction() == MotionEvent.ACTION_OUTSIDE){

            scheduleNowOnTap(false);
            if(autoHide("SCREEN")) {
                hide(context);
            } else if(autoHide("TOUCH_UP")){
                updateTimer(false);
            }

        } else if(event.getAction() == MotionEvent.ACTION_UP){

            scheduleNowOnTap(false);

            if(hoverButton!=null) {
                if(readyForAction) {
                    // Releasing over a button clicks it, so a finger can slide along the bar and
                    // act where it lifts. The click is skipped after the unpin chord.
                    hoverButton.performClick();
                }

                hoverButton.setPressed(false);
                hoverButton.invalidate();
                hoverButton = null;

                int vibrationMs = PreferenceManager.getDefaultSharedPreferences(context).getInt("button_vibration", 0);
                if (vibrationMs > 0) {
                    ToastUtil.vibrate(context, vibrationMs);
                }
            } else if(blankDown && autoHide("QUICK_BAR")) {
                hide(context);
            } else if(autoHide("TOUCH_UP")){
                updateTimer(false);
            }

            showRingView(false, null);
            invalidate();
            // Every gesture ends by closing all rings and re-enabling actions, which ends the
            // block set by the unpin chord.
            readyForAction = true;
        }
        else {

            // Only the primary pointer decides the hover and ring behaviour; the other pointers
            // only affect pressed state below.
            View button = findButtonAt(touchedView, (int) event.getX(), (int) event.getY(), buttons);

            if (button != hoverButton) {

                scheduleNowOnTap(false);
                if (hoverButton != null) {
                    hoverButton.setPressed(false);
                    hoverButton.invalidate();
                    invalidate();
                    RingView rv = getRingViewByButton(hoverButton);
                    if (rv != null) {
                        rv.invalidate();
                    }
                }
                if (button != null) {
                    button.setPressed(true);
                    button.invalidate();
                    invalidate();
                    RingView rv = getRingViewByButton(button);
                    if (rv != null) {
                        rv.invalidate();
                    }

                    // On Marshmallow and later, hovering a bar button whose Launch is the HOME
                    // action starts the hold timer. Leaving the button, lifting, or touching
                    // outside cancels it.
                    if (VersionUtil.isMarshmallow()) {
                        Launch hoverButtonLaunch = findButtonLaunch(button);
                        if (hoverButtonLaunch != null && hoverButtonLaunch.getAction() == ActionEnum.HOME) {
                            scheduleNowOnTap(true);
                        }
                    }
                } else if (hoverButton != null && !triggerDelegate && event.getY() < hoverButton.getTop()) {
                    // finger moved above the bar: open the ring of the last hovered button
                    RingView rv = getRingViewByButton(hoverButton);
                    if (rv != null) {
                        rv.show(context);
                    }

                }

                hoverButton = button;
            }

            // Presses every button under any pointer, then releases each pressed button that no
            // pointer is on, so multi-finger pressed state follows the fingers.
            hoverButtonList.clear();

            for (int i = 0; i < event.getPointerCount(); i++) {

                event.getPointerCoords(i, pointerCoords);
                View bt = findButtonAt(touchedView, (int) pointerCoords.x, (int) pointerCoords.y, buttons);

                if (bt != null) {
                    hoverButtonList.add(bt);
                    if (!bt.isPressed()) {
                        bt.setPressed(true);
                        bt.invalidate();
                        invalidate();
                    }
                }
            }

            Iterator<View> buttonIterator = buttons.iterator();
            while(buttonIterator.hasNext()){
                View bt = buttonIterator.next();
                if (bt != null && bt.isPressed() && !hoverButtonList.contains(bt)) {
                    bt.setPressed(false);
                    bt.invalidate();
                    invalidate();
                }
            }

            // Exactly two buttons under pointers, with BACK on one and RECENT_APPS on the other,
            // triggers unpin once. readyForAction then blocks further actions until ACTION_UP.
            // findButtonLaunch gives null for ring buttons, so the chord works only with bar
            // buttons.
            if (VersionUtil.isLollipop() && hoverButtonList.size() == 2) {
                Launch launch0 = findButtonLaunch(hoverButtonList.get(0));
                Launch launch1 = findButtonLaunch(hoverButtonList.get(1));
                if (launch0 != null && launch1 != null && launch0.getType() == LaunchTypeEnum.ACTION && launch1.getType() == LaunchTypeEnum.ACTION) {
                    ActionEnum action0 = ActionEnum.valueOf(launch0.getData());
                    ActionEnum action1 = ActionEnum.valueOf(launch1.getData());

                    if (((action0 == ActionEnum.BACK && action1 == ActionEnum.RECENT_APPS) || (action1 == ActionEnum.BACK && action0 == ActionEnum.RECENT_APPS)) && readyForAction) {
                        readyForAction = false;
                        LaunchExecutor.unpin(context);
                    }
                }
            }

            // blankDown is only set by a DOWN on empty space and only cleared when an event lands
            // on a button; events over empty space after DOWN leave it as it is.
            if(event.getAction() == MotionEvent.ACTION_DOWN && button == null) {
                blankDown = true;
            } else {
                if(button!=null) {
                    blankDown = false;
                }
            }

            // While a button is hovered, each other ring is scheduled to open if its bar button is
            // pressed and is closed otherwise. Only the ring whose own button is under the pointer
            // is left alone, so the ring being used stays open.
            if(button != null) {
                Iterator<RingView> iterator = ringViewList.iterator();
                while (iterator.hasNext()) {
                    RingView r = iterator.next();
                    if(button != r.getButton()){
                        showRingView(r.getTriggerButton().isPressed(), r);
                    }
                }
            }

            // The auto-hide timer runs only while no button is hovered; hovering a button stops
            // it, so the bar cannot vanish under the finger.
            if(autoHide("TOUCH_UP") && hoverButton == null) {
                updateTimer(false);
            } else {
                updateTimer(true);
            }

        }
    }

    /**
     * false cancels a pending hold action. true arms it if the googleNowOnTap preference is on
     * (default true). The TimerThread is created and started once and reused, and each call to
     * startTimer re-arms it with delay 1000.
     */
    private void scheduleNowOnTap(boolean startFlag) {

        if(!startFlag){
            if(nowOnTapThread!=null){
                nowOnTapThread.cancelTimer();
            }
        } else {
            if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("googleNowOnTap", true)) {
                if(nowOnTapThread == null){
                    nowOnTapThread = new TimerThread(1000L, new Runnable() {
                        @Override
                        public void run() {
                            // The callback closes the bar through the handler before it runs the
                            // launcher action.
                            postHide();
                            LaunchExecutor.googleNowTap(context);
                        }
                    });
                    nowOnTapThread.start();
                }

                nowOnTapThread.startTimer();
            }
        }
    }

    /**
     * Reverse lookup by identity from a bar button to its spot, then to the stored Launch under
     * "button" plus the spot suffix; these keys must match the ones wired in init. Any view not in
     * barSpotMap, such as a ring button, gives null.
     */
    private Launch findButtonLaunch(View button) {
        SpotEnum spot = null;
        for(Map.Entry<SpotEnum, View> e : barSpotMap.entrySet()){
            if(e.getValue() == button){
                spot = e.getKey();
                break;
            }
        }

        return spot!=null? ItemStore.getInstance().getItem(context, "button" + spot.getSuffix()) : null;
    }

    /**
     * Matches a view against a ring's trigger (its bar button) or the ring's own button, so both
     * lead to the same ring.
     */
    private RingView getRingViewByButton(View v) {
        if(v == null){
            return null;
        }
        for(RingView r : ringViewList){
            if(v == r.getTriggerButton() || v == r.getButton()){
                return r;
            }
        }
        return null;
    }

    /**
     * Closing with rv null closes and disables every ring, while closing a single ring leaves it
     * enabled. Opening is always delayed: an existing ring timer is reset, otherwise a new timer
     * with delay 100 is stored on the ring and later posts SHOW_RING.
     */
    private void showRingView(boolean show, RingView rv) {

        if(!show) {
            if(rv != null) {
                rv.hide(context);
            } else {
                Iterator<RingView> iterator = ringViewList.iterator();
                while (iterator.hasNext()) {
                    RingView r = iterator.next();
                    r.hide(context);
                    r.setEnabled(false);
                }
            }
        } else if(rv!=null){
            final int delay = 100;
            final RingView ringView = rv;
            TimerThread tt = rv.getRingTimerThread();
            if(tt!=null){
                tt.resetTimer();
            } else {
                tt = new TimerThread(delay, new Runnable() {
                    @Override
                    public void run() {
                        postShowRing(ringView);
                    }
                });
                rv.setRingTimerThread(tt);
                rv.setEnabled(true);
                tt.startTimer();
                tt.start();
            }
        }
    }

    /**
     * Does nothing while attached. Before attaching it calls init(context, false), which rebuilds
     * the layout if side mode changed, and clears leftover gesture state so a stale hover or
     * blankDown cannot act on the first event.
     */
    public void show(Context context) {
        if(!attached) {

            init(context, false);

            blankDown = false;
            hoverButton = null;

            hoverButtonList.clear();

            if(trigger != null) {
                trigger.setVisibility(View.GONE);
            }

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // FLAG_NOT_FOCUSABLE leaves key input with the window below; FLAG_WATCH_OUTSIDE_TOUCH
            // makes outside taps arrive as ACTION_OUTSIDE.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);

            if(sideMode){
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            } else {
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            }

            // Bar thickness in dp, default 50; for example 50dp at density 3 gives a 150px bar,
            // which sets both the inner bar view and the window.
            int size = PreferenceManager.getDefaultSharedPreferences(context).getInt("quick_bar_size", 50);
            Resources r = getResources();
            final View barView = findViewById(R.id.barView);

            if(!sideMode) {
                barView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                barView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, r.getDisplayMetrics());
                params.height = barView.getLayoutParams().height;
                params.width = LayoutParams.MATCH_PARENT;
                params.windowAnimations = R.style.BarAnimation_Bottom;
            } else {
                barView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                barView.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, r.getDisplayMetrics());
                params.height = LayoutParams.MATCH_PARENT;
                params.width = barView.getLayoutParams().width;
                params.windowAnimations = R.style.BarAnimation_Right;
            }

            setBackgroundColor(Color.TRANSPARENT);
            barView.setBackgroundColor(Color.BLACK);

            View menuButton = findMenuButton();
            if(menuButton!=null) {
                // The menu button shows unless hide_menu_soft_key is on; legacyMenuVisible brings
                // it back even then.
                menuButton.setVisibility((!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("hide_menu_soft_key", false) | legacyMenuVisible)? View.VISIBLE : View.GONE);
            }

            ViewTreeObserver vto = barView.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    return true;
                }
            });

            wm.addView(this, params);

            attached = true;

            invalidate();
        }
    }

    /**
     * Stopping the timer and closing the rings happen even when the bar is not attached, so a call
     * from a late timer leaves no ring or timer behind. Every button is also released, so the next
     * show starts with no bubbles.
     */
    public void hide(Context context) {
        updateTimer(true);
        showRingView(false, null);
        if(attached) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(this);
            attached = false;
        }
        if(trigger!=null) {
            trigger.setVisibility(View.VISIBLE);
        }
        for(View b : buttons){
            b.setPressed(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Sees every event before the children do, so hover tracking works when the finger is on a
        // button. Returning false lets the children still receive the events.
        handleTouch(this, ev, false);
        return false;
    }

    /**
     * Converts the view-relative point to screen coordinates with the view's own position, then
     * returns the first visible button whose screen rectangle contains it. Example: the view is at
     * (0, 1770) and the touch is at (400, 50), so the tested point is (400, 1820). The coords
     * array is reused for each button's position.
     */
    public View findButtonAt(View view, int x, int y, List<View> buttons) {

        int coords[] = {0, 0};
        view.getLocationOnScreen(coords);

        x += coords[0];
        y += coords[1];

        Iterator<View> iterator = buttons.iterator();
        while(iterator.hasNext()){
            View v = iterator.next();
            if(v.getVisibility() != View.VISIBLE) {
                continue;
            }
            v.getLocationOnScreen(coords);
            Rect bounds = new Rect(coords[0], coords[1], coords[0] + v.getWidth(), coords[1] + v.getHeight());
            if(bounds.contains(x, y)) {
                return v;
            }
        }

        return null;
    }

    public boolean isVisible() {
        return attached;
    }

    /**
     * Safe to call from timer threads, since it only sends a message; it does nothing before any
     * QuickBarView has been constructed.
     */
    public static void postHide() {
        if(statusChangeHandler != null) {
            Message msg = statusChangeHandler.obtainMessage(StatusChangeHandler.HIDE);
            statusChangeHandler.sendMessage(msg);
        }
    }

    public void postShowRing(RingView ringView) {
        if(statusChangeHandler != null) {
            Message msg = statusChangeHandler.obtainMessage(StatusChangeHandler.SHOW_RING);
            msg.obj = ringView;
            statusChangeHandler.sendMessage(msg);
        }
    }

    /**
     * Runs deferred work on the main looper. HIDE always calls hide. SHOW_RING opens the ring only
     * if the bar is still attached, so a ring timer that fires after a hide shows nothing.
     * Exceptions are logged and not rethrown, so a failure does not break the looper.
     */
    class StatusChangeHandler extends Handler {

        public final static int HIDE = 0;
        public final static int SHOW_RING = 1;


        public StatusChangeHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == HIDE) {
                    hide(context);
                } else if (msg.what == SHOW_RING) {
                    if(attached){
                        RingView ringView = (RingView) msg.obj;
                        ringView.show(context);
                    }
                }
            } catch(Exception e){
                SLF.e("StatusChangeHandler", e);
            }
        }
    }
    /**
     * Returns the bar button whose stored Launch is the MENU action, by comparing its data with
     * the enum name; the first such spot in SpotEnum order wins, and if none exists the result is
     * null.
     */
    private View findMenuButton(){
        for(SpotEnum spot : SpotEnum.values()) {
            Launch launch = ItemStore.getInstance().getItem(context, "button" + spot.getSuffix());
            if(launch!=null && launch.getType()==LaunchTypeEnum.ACTION && launch.getData()!=null && launch.getData().equals(ActionEnum.MENU.name())){
                return barSpotMap.get(spot);
            }
        }
        return null;
    }

    /**
     * The new flag applies at once only when hide_menu_soft_key is on; with that preference off
     * the menu button stays visible anyway and show applies the flag the next time.
     */
    public void setLegacyMenuVisible(boolean legacyMenuVisible){
        this.legacyMenuVisible = legacyMenuVisible;
        if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("hide_menu_soft_key", false)){
            View menuButton = findMenuButton();
            if(menuButton != null) {
                menuButton.setVisibility(legacyMenuVisible ? View.VISIBLE : View.GONE);
            }
        }
    }
    /**
     * Sizes each bar button before the normal measure pass: barSize across the bar and buttonSize
     * along it. When the bar is thicker than a button, the extra spots BUTTON1A and BUTTON5A
     * become INVISIBLE. Example: 60dp at density 3 gives 180 > 154, so they are hidden; 50dp gives
     * 150, so they show.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeDp = PreferenceManager.getDefaultSharedPreferences(context).getInt("quick_bar_size", 50);
        Resources r = getResources();
        int barSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, r.getDisplayMetrics());
        int buttonSize = getButtonSize();
        for(View button : barSpotMap.values()) {
            ViewGroup.LayoutParams lp =button.getLayoutParams();
            if(!sideMode) {
                lp.width = buttonSize;
                lp.height = barSize;
            } else {
                lp.width = barSize;
                lp.height = buttonSize;
            }
        }

        if(barSize > buttonSize) {
            // Only VISIBLE buttons are turned INVISIBLE and only INVISIBLE ones are restored, so a
            // button made GONE for having no Launch stays GONE.
            if(isButtonVisible(SpotEnum.BUTTON1A)) {
                barSpotMap.get(SpotEnum.BUTTON1A).setVisibility(View.INVISIBLE);
            }
            if(isButtonVisible(SpotEnum.BUTTON5A)) {
                barSpotMap.get(SpotEnum.BUTTON5A).setVisibility(View.INVISIBLE);
            }
        } else {
            if(barSpotMap.get(SpotEnum.BUTTON1A).getVisibility()==View.INVISIBLE) {
                barSpotMap.get(SpotEnum.BUTTON1A).setVisibility(View.VISIBLE);
            }
            if(barSpotMap.get(SpotEnum.BUTTON5A).getVisibility()==View.INVISIBLE) {
                barSpotMap.get(SpotEnum.BUTTON5A).setVisibility(View.VISIBLE);
            }
        }

        // Runs after the LayoutParams edits so this measure pass already uses the new sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getButtonSize(){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // The button size is capped both by buttonSize100dp and by one seventh of the short screen
        // side. On 1080x1920 at density 3 that is min(300, 154) = 154.
        int buttonSizeBySpace = Math.min(dm.widthPixels, dm.heightPixels)/7;

        return Math.min(buttonSize100dp, buttonSizeBySpace);
    }

    private boolean isButtonVisible(SpotEnum spot){
        return barSpotMap.get(spot).getVisibility()==View.VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Positions the buttons and draws the bar itself. super.dispatchDraw is never called, so the
     * child views never draw themselves and their drawables are painted here. The bar color fills
     * the canvas first.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {

        int color = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("quickbar_color", QuickBarFragment.DEFAULT_QUICKBAR_COLOR);
        canvas.drawColor(color);

        int maxButtonSize = Math.min(canvas.getWidth(), canvas.getHeight());
        int curx = canvas.getWidth()/2;
        int cury = canvas.getHeight()/2;

        SpotEnum[] spotEnumValues;
        int count = 0;

        // Half of the icon height: the icon bounds span twice this value. Example: a 150px thick
        // bar gives 71, so icons are 142px tall.
        int bitmapHeight = (int)(Math.min(canvas.getWidth(), canvas.getHeight())/2.1);

        int buttonSize = getButtonSize();
        int halfButtonSize = buttonSize / 2;
        int pressedCircleRadius = buttonSize100dp / 2;

        spotEnumValues = SpotEnum.values();
        for(SpotEnum spot : spotEnumValues) {
            // count covers only the visible middle spots; BUTTON1 and BUTTON5 are pinned to the
            // ends and handled separately.
            if(spot != SpotEnum.BUTTON1 && spot != SpotEnum.BUTTON5) {
                if (isButtonVisible(spot)) {
                    count++;
                }
            }
        }
        // Non-zero only when the bar is thinner than a button; the end buttons then move outward
        // by this much. Example: buttonSize 154 and thickness 120 give 17.
        int rightOrDownButtonsMargin = (buttonSize - Math.min(buttonSize, maxButtonSize))/2;
        final int max = Math.max(canvas.getWidth(), canvas.getHeight());
        int space = max;
        if(isButtonVisible(SpotEnum.BUTTON1) || isButtonVisible(SpotEnum.BUTTON5)){
           space = space - (buttonSize - rightOrDownButtonsMargin) * 2;
        }
        // space becomes the free length left after the end buttons and the middle buttons. It is
        // then scaled by the quick_bar_spacing percent (default 50) and cut to two thirds when
        // there are exactly two middle buttons.
        space = space - buttonSize * count;

        int spacingPercent = PreferenceManager.getDefaultSharedPreferences(context).getInt("quick_bar_spacing", 50);
        space = space * spacingPercent / 100;

        if(count == 2) {
            space = space * 2 /3;
        }

        int buttonSpace = space;
        if(count > 1) {
            // Step from one middle button's start to the next. Example: width 1080, buttonSize
            // 154, margin 0, both ends shown, count 3: space = 1080-308-462 = 310, at 50% 155,
            // step = 155/2+154 = 231.
            buttonSpace = space / (count - 1) + buttonSize;
        }

        if(buttonSpace<0){
            buttonSpace = 0;
        }

        // The start offset centres the group. Continuing the example: (462+155)/2 = 308, so x =
        // 540-308 = 232 and the buttons sit at 232, 463 and 694. With a single button it is offset
        // by half a button. In side mode the first button goes lowest and the next ones go upward.
        int pos = halfButtonSize;
        if(count > 1) {
            pos = (buttonSize*count + space) / 2;
        }
        if(!sideMode) {
            pos = curx - pos;
        } else {
            pos = cury + pos - buttonSize;
        }

        spotEnumValues = SpotEnum.values();
        for(SpotEnum spot : spotEnumValues) {
            View button = barSpotMap.get(spot);
            if(spot != SpotEnum.BUTTON1 && spot != SpotEnum.BUTTON5 && button.getVisibility() == View.VISIBLE) {
                if(!sideMode) {
                    button.setX(pos);
                    pos = pos + buttonSpace;
                } else {
                    button.setY(pos);
                    pos = pos - buttonSpace;
                }
            }
        }

        // Horizontal bars put BUTTON1 at the left and BUTTON5 at the right; side mode puts BUTTON5
        // at the top and BUTTON1 at the bottom.
        if (!sideMode) {
            barSpotMap.get(SpotEnum.BUTTON1).setX(-rightOrDownButtonsMargin);
            barSpotMap.get(SpotEnum.BUTTON5).setX(canvas.getWidth() -buttonSize + rightOrDownButtonsMargin);
        } else {
            barSpotMap.get(SpotEnum.BUTTON5).setY(-rightOrDownButtonsMargin);
            barSpotMap.get(SpotEnum.BUTTON1).setY(canvas.getHeight() - buttonSize + rightOrDownButtonsMargin);
        }

        for(View button : barSpotMap.values()){                                                      //Draw background bubble for pressed button first
            if(button.getVisibility() == View.VISIBLE) {
                // Only the coordinate along the bar changes per button; the other one stays at the
                // canvas centre set above.
                if (!sideMode) {
                    curx = (int) (button.getX()+button.getWidth()/2);
                } else {
                    cury = (int) (button.getY()+button.getHeight()/2);
                }
                if (button.isPressed()) {
                    paintPressed.setColor(PreferenceManager.getDefaultSharedPreferences(context).getInt("quickbar_pressed_color", QuickBarFragment.DEFAULT_PRESSED_COLOR));
                    // The circle radius is half of buttonSize100dp, not half of the button size.
                    // At density 3 this is 150px.
                    canvas.drawCircle(curx, cury, pressedCircleRadius, paintPressed);
                }
            }
        }

        for(View button : barSpotMap.values()) {
            if(button.getVisibility() == View.VISIBLE) {
                if (!sideMode) {
                    curx = (int) (button.getX()+button.getWidth()/2);
                } else {
                    cury = (int) (button.getY()+button.getHeight()/2);
                }

                // The cast requires every mapped view to be an ImageButton, as initButtons assumes
                // too.
                Drawable image = ((ImageButton)button).getDrawable();
                // Icons with zero intrinsic size are skipped, which also avoids dividing by zero
                // below.
                if (image != null && image.getIntrinsicWidth() !=0 && image.getIntrinsicHeight() != 0) {
                    // Half-width keeps the icon's aspect ratio at the fixed half-height; example:
                    // a 48x96 icon with bitmapHeight 71 gives half-width 35, so it is drawn 70
                    // wide and 142 tall, centred on the button.
                    int bitmapWidth = image.getIntrinsicWidth() * bitmapHeight / image.getIntrinsicHeight();
                    image.setBounds(curx - bitmapWidth, cury - bitmapHeight, curx + bitmapWidth, cury + bitmapHeight);
                    image.draw(canvas);
                }
            }
        }
    }
}
