/*
 * Full-screen help overlay that hosts a swipeable pager of showcase pages in its own system-alert
 * window. show builds the content, adds this view through WindowManager and notifies the shared
 * listener; hide removes the view again. The attached flag stops either call from acting twice in
 * a row. draw adds a row of page-indicator dots over the pager when there is more than one page.
 */
package com.ralvaria.showcase;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.List;

public class ShowcaseView extends LinearLayout {
    private Context context;
    private View root;
    /**
     * Static, so one listener serves every ShowcaseView, and setting a new one replaces the
     * earlier one.
     */
    private static ShowcaseListener listener;
    private List<ShowcasePageModel> pageList;
    private ShowcasePagerAdapter adapter;
    private ViewPager pager;
    private Paint pagerPaint;
    private boolean attached;

    public ShowcaseView(Context context, List<ShowcasePageModel> pageList) {
        super(context, null);
        this.context = context;
        this.pageList = pageList;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        //When we rotate, just redraw everything
        invalidate();
    }

    /**
     * Runs on every show. Old children are removed and a fresh adapter is made from pageList, so
     * pages added to the list since the last show appear.
     */
    private void init() {
        pagerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pagerPaint.setColor(Color.WHITE);
        pagerPaint.setStyle(Paint.Style.FILL);

        removeAllViews();
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        root = inflater.inflate(R.layout.showcase_view_layout, this, false);
        pager = (ViewPager)root.findViewById(R.id.pager);
        adapter = new ShowcasePagerAdapter(context, pageList);
        pager.setAdapter(adapter);
        addView(root);
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);

        root.findViewById(R.id.closeButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // Any key event, including back, hides the overlay and is consumed. The root is made
        // focusable above so that it receives key events.
        root.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                hide();
                return true;
            }
        });
    }

    public void show(Context context) {
        if (!attached) {
            init();
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            // TYPE_SYSTEM_ALERT places the overlay above the app's windows, and TRANSLUCENT keeps
            // the pages' dimmed and transparent areas see-through.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.CENTER;
            setBackgroundColor(Color.TRANSPARENT);
            wm.addView(this, params);
            attached = true;
            invalidate();

            if (listener != null) {
                listener.onShow();
            }
        }
    }

    public void hide() {
        if (attached) {
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            wm.removeViewImmediate(this);
            attached = false;
        }
    }

    public boolean isVisible() {
        return attached;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // adapter is only created in init, so this relies on drawing happening after show.
        // Example: with 3 pages, 20 dp = 40 px and a 1080 px canvas, the row is 80 wide and the
        // dots sit at x = 500, 540 and 580, 40 px above the pager's bottom. The current page's dot
        // has radius 10 and the others have radius 5.
        int pagerSize = adapter.getCount();
        if (pagerSize > 1) {
            int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
            int pagerWidth = (pagerSize-1)*margin;
            int pagerX = (canvas.getWidth()-pagerWidth)/2;
            int pagerY = pager.getBottom()-margin;

            for (int i = 0; i < pagerSize; i++) {
                if (i == pager.getCurrentItem()) {
                    canvas.drawCircle(pagerX + (margin * i), pagerY, 10, pagerPaint);
                } else {
                    canvas.drawCircle(pagerX + (margin * i), pagerY, 5, pagerPaint);
                }
            }

        }
    }

    public static void setListener(ShowcaseListener listener) {
        ShowcaseView.listener = listener;
    }
}
