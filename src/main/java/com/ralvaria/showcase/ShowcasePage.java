/*
 * One page of a help overlay: it inflates a title and a body text, then paints a dimmed backdrop
 * with a highlight drawable centred on an optional target point. The model supplies the texts and
 * the target. When a target is set, onMeasure moves the texts away from it and dispatchDraw paints
 * the highlight and the dimming before the child views, so the text sits above the shading. The
 * nested TargetContext resolves the target against the current display size on every measure and
 * every draw.
 */
package com.ralvaria.showcase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvaria.showcase.target.Target;
import com.ralvaria.slf.SLF;

public class ShowcasePage extends LinearLayout {
    private ShowcasePageModel model;
    /**
     * Translucent black (alpha 190 of 255). It is used for the full-page fill and, through
     * eraserPaint, for the area around the highlight, so both cases look the same.
     */
    private int backgroundColour;
    private Drawable cling;
    private TextView title;
    private TextView content;
    private Paint eraserPaint;
    private int primaryColor;

    public ShowcasePage(final Context context, ShowcasePageModel model) {
        super(context);
        this.model = model;

        init(context);
    }

    /**
     * Reads the title and content from model, so model must be set before this runs. Each line
     * break in the content resource is doubled, so "a\nb" shows a blank line between a and b.
     */
    public void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        View page = inflater.inflate(R.layout.showcase_page_layout, this, false);
        addView(page);

        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eraserPaint.setStyle(Paint.Style.FILL);

        cling = context.getResources().getDrawable(R.drawable.cling);
        backgroundColour = Color.argb(190, 0, 0, 0);
        eraserPaint.setColor(backgroundColour);

        primaryColor = context.getResources().getColor(R.color.primary);

        // onMeasure casts these views' layout params to RelativeLayout ones, so the inflated page
        // must place them inside a RelativeLayout.
        title = (TextView)findViewById(R.id.titleTextView);
        content = (TextView)findViewById(R.id.contentTextView);

        title.setText(model.getTitle());
        String contentStr = context.getString(model.getContent());
        contentStr = contentStr.replace("\n", "\n\n");
        content.setText(contentStr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a target, the texts keep their layout positions. With one, margins and widths
        // are reset first, so values from an earlier pass, such as one before a rotation, don't
        // carry over.
        if (model.getTarget() != null) {
            TargetContext tc = new TargetContext(getContext(), model.getTarget());

            SLF.d("ShowcasePage onMeasure "+tc);

            // Example in portrait, with a 1080x1920 screen, target y 200 and a 300 px cling: 200
            // is above the midpoint 960, so the title gets a top margin of 200+100 = 300 and sits
            // below the highlight. In landscape, a target in the left half shifts both texts right
            // by x+clingSize/3; otherwise their width is cut to x-clingSize/3, so they end before
            // the target.
            int clingSize = cling.getIntrinsicWidth();

            ((RelativeLayout.LayoutParams)title.getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            ((RelativeLayout.LayoutParams)title.getLayoutParams()).leftMargin = 0;
            ((RelativeLayout.LayoutParams)title.getLayoutParams()).topMargin = 0;

            ((RelativeLayout.LayoutParams)content.getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            ((RelativeLayout.LayoutParams)content.getLayoutParams()).leftMargin = 0;
            ((RelativeLayout.LayoutParams)content.getLayoutParams()).topMargin = 0;

            //If we are in portrait mode
            if (tc.getScreenHeight() > tc.getScreenWidth()) {
                //Position vertically
                if (tc.getY() < tc.getScreenHeight()/2) {
                    ((RelativeLayout.LayoutParams)title.getLayoutParams()).topMargin = (tc.getY()+clingSize/3);
                }
            } else {
                //Position Horizontally
                if (tc.getX() < tc.getScreenWidth()/2) {
                    ((RelativeLayout.LayoutParams)title.getLayoutParams()).leftMargin = (tc.getX()+clingSize/3);
                    ((RelativeLayout.LayoutParams)content.getLayoutParams()).leftMargin = (tc.getX()+clingSize/3);

                } else {
                    ((RelativeLayout.LayoutParams)title.getLayoutParams()).width = (tc.x-clingSize/3);
                    ((RelativeLayout.LayoutParams)content.getLayoutParams()).width = (tc.x-clingSize/3);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (model.getTarget() == null) {
            canvas.drawColor(backgroundColour);
        } else {
            TargetContext tc = new TargetContext(getContext(), model.getTarget());

            int clingSize = cling.getIntrinsicWidth();
            int delta = 0;

            SLF.d("draw "+tc+" cling:"+clingSize+" delta:"+delta);
            //Draw cling
            cling.setBounds(tc.getX() - clingSize / 2, tc.getY() - clingSize / 2, tc.getX() + clingSize / 2, tc.getY() + clingSize / 2);
            // The highlight is a square of the drawable's intrinsic width centred on the target.
            // The four rectangles below cover everything outside it without overlapping, because
            // the top and bottom strips only span the highlight's columns.
            cling.draw(canvas);

            //Erase the outside area (but not the cling)
            Rect clingRect = cling.getBounds();
            // A strip is skipped when the highlight already reaches that screen edge. Example: a
            // 1080x1920 screen, target (-100, 200) and a 300 px cling give bounds 830..1130 by
            // 50..350, so the left, top and bottom strips are drawn and the right one is skipped.
            if (clingRect.left > 0) {
                canvas.drawRect(0, 0, clingRect.left, tc.getScreenHeight(), eraserPaint);
            }
            if (clingRect.right < tc.getScreenWidth()) {
                canvas.drawRect(clingRect.right, 0, tc.getScreenWidth(), tc.getScreenHeight(), eraserPaint);
            }
            if (clingRect.top > 0) {
                canvas.drawRect(clingRect.left, 0, clingRect.right, clingRect.top, eraserPaint);
            }
            if (clingRect.bottom < tc.getScreenHeight()) {
                canvas.drawRect(clingRect.left, clingRect.bottom, clingRect.right, tc.getScreenHeight(), eraserPaint);
            }
        }
        // Children are drawn last, so the title and content appear above the shading.
        super.dispatchDraw(canvas);
    }

    private static class TargetContext {
        private int screenSize;
        private int screenWidth;
        private int screenHeight;
        private int x;
        private int y;

        public TargetContext(Context context, Target target) {
            //Get screen size
            WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;

            //Convert target coordinates (negative values count from the far edge) to absolute positive values
            Point p = target.getPoint();
            screenSize = Math.max(screenWidth, screenHeight);
            // Negative coordinates count back from the right or bottom edge, so on a 1080 px wide
            // screen x = -100 becomes 980. Zero and positive values are kept as given.
            x = p.x >= 0 ? p.x : screenWidth + p.x;
            y = p.y >= 0 ? p.y : screenHeight + p.y;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getScreenSize() {
            return screenSize;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        @Override
        public String toString() {
            return "TargetContext{" +
                    ", x="+ x + ", y=" + y +
                    ", screenWidth="+screenWidth + "screenHeight="+screenHeight +
                    ", screenSize="+screenSize +
                    "}";
        }
    }
}
