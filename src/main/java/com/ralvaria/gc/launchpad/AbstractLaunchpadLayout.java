/*
 * Base for launchpad layouts: a subclass names its layout resource and fills the recent-app and
 * folder areas, returning a map from each created view to the Launch it opens. createLaunchView
 * builds one icon-and-label item. It wires the item's click to hide the launchpad and run the
 * launch, and its long click to the popup menu.
 */
package com.ralvaria.gc.launchpad;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.folder.Folder;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.hidesoftkeys.R;
import com.ralvaria.hidesoftkeys.launchpad.LaunchExecutor;

import java.util.List;
import java.util.Map;

public abstract class AbstractLaunchpadLayout {

    private Context context;

    public AbstractLaunchpadLayout(Context context) {
        this.context = context;
    }

    protected abstract int getLayoutResource();

    protected abstract Map<View, Launch> initRecentApps(MainLaunchpadView launchpadView, List<ActivityManager.RecentTaskInfo> recentTasks, int width, int height);

    protected abstract Map<View, Launch> initItems(MainLaunchpadView launchpadView, List<Folder> folders, int width, int height, Launch lp);

    public Context getContext() {
        return context;
    }

    /**
     * Returns null for an EMPTY launch, a null or empty title, or a missing drawable, and the
     * caller then skips the item.
     */
    protected View createLaunchView(final MainLaunchpadView launchpadView, final Launch l, LayoutInflater inflater, int width, int height, boolean showLabels, int labelColor) {
        View view;

        if (l.getType() == LaunchTypeEnum.EMPTY) {
            return null;
        }

        // The view is not attached here; the caller adds it to its row.
        view = inflater.inflate(R.layout.launch_pad_item, launchpadView, false);

        TextView textView = (TextView) view.findViewById(R.id.textView1);
        // GONE rather than invisible, so a hidden label takes no space.
        textView.setVisibility(showLabels ? View.VISIBLE : View.GONE);

        CharSequence title = l.getTitle(context);
        if (title == null || title.length() == 0) {
            return null;
        }
        textView.setTextColor(labelColor);
        textView.setText(title);

        // Label size scales with the icon height: a 48 px icon gives a 9.6 px label.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 5.0F);

        ImageView image = (ImageView) view.findViewById(R.id.imageView1);
        // Every item shows the same generic icon.
        Drawable d = getContext().getResources().getDrawable(R.drawable.ic_android_grey600_48dp);
        if (d == null) {
            return null;
        } else {
            image.setImageDrawable(d);
        }
        image.getLayoutParams().width = width;
        image.getLayoutParams().height = height;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchpadView.hide(context);
                LaunchExecutor.execute(context, null, l);
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                launchpadView.showPopupMenu(v);

                return true;
            }
        });
        return view;
    }
}
