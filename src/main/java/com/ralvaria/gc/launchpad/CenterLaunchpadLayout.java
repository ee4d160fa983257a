/*
 * Lays out the centered launchpad: a strip of recent apps, then for each folder a title followed
 * by its items wrapped into rows, and finally sizes the root view. The column count comes from the
 * launch's width property, cut down to what fits in 95% of the display. The number of rows created
 * is compared with the height property to decide whether the root gets a fixed height.
 */
package com.ralvaria.gc.launchpad;

import android.app.ActivityManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaria.folder.Folder;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.util.DisplayUtil;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.hidesoftkeys.R;
import com.ralvaria.slf.SLF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CenterLaunchpadLayout extends AbstractLaunchpadLayout {

    public CenterLaunchpadLayout(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.launchpad_view;
    }

    @Override
    protected Map<View, Launch> initRecentApps(MainLaunchpadView launchpadView, List<ActivityManager.RecentTaskInfo> recentTaskList, int iconWidth, int iconHeight) {
        LinearLayout recentLayout = (LinearLayout) launchpadView.findViewById(R.id.recentLayout);
        // Keeps the strip one icon tall even when no task yields a view.
        recentLayout.setMinimumHeight(iconHeight);
        Map<View, Launch> itemMap = new HashMap<>();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View view;
        for (ActivityManager.RecentTaskInfo task : recentTaskList) {
            Launch l = new Launch(LaunchTypeEnum.APPLICATION);
            l.setApplication(getContext(), task);
            view = createLaunchView(launchpadView, l, inflater, iconWidth, iconHeight, true, LaunchPropertyKey.LP_LABEL_COLOR.getDefaultValue());
            if (view != null) {
                recentLayout.addView(view);
                itemMap.put(view, l);
            }
        }
        return itemMap;
    }

    @Override
    protected Map<View, Launch> initItems(MainLaunchpadView launchpadView, List<Folder> folders, int width, int height, Launch lp) {
        int columnCount = lp.getProperty(LaunchPropertyKey.LP_WIDTH).intValue();
        int maxRows = lp.getProperty(LaunchPropertyKey.LP_HEIGHT).intValue();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        LinearLayout itemLayout = (LinearLayout) launchpadView.findViewById(R.id.itemLayout);

        Map<View, Launch> itemMap = new HashMap<>();

        View view;
        int launchpadWidth;

        // This is 95% of the display, so on a display 1080 px wide maxWidth is 1026 px.
        int maxWidth = DisplayUtil.getWidth(PropertiesRepository.getInstance(getContext()).getDisplay()) * 95 / 100;
        int maxHeight = DisplayUtil.getHeight(PropertiesRepository.getInstance(getContext()).getDisplay()) * 95 / 100;

        // Each column takes the icon width plus 10 dp. With 48 px icons and 10 dp at 20 px, 1026 /
        // 68 gives 15 columns that fit, so a configured 5 stays 5.
        columnCount = Math.min(columnCount, maxWidth / (width + IconResizer.convertDp2Px(getContext(), 10)));
        SLF.d("Column count: " + (maxWidth / (width + IconResizer.convertDp2Px(getContext(), 10))));
        boolean showLabels = lp.getProperty(LaunchPropertyKey.LP_SHOW_LABELS).booleanValue();
        View root = launchpadView.findViewById(com.ralvaria.showcase.R.id.root);
        // Counts rows created; compared with maxRows to decide whether to fix the height.
        int rowCount = 0;
        int labelColor = lp.getProperty(LaunchPropertyKey.LP_LABEL_COLOR).intValue();

        LinearLayout rowLayout = null;
        // rowLayout carries over between folders, but column restarts at 0 for each folder, so
        // every folder begins on a new row.
        for (Folder folder : folders) {
            TextView title;
            title = new TextView(getContext());
            title.setText(folder.getName());
            title.setBackgroundResource(R.drawable.launchpad_title);
            title.setTextColor(labelColor);

            itemLayout.addView(title);

            int column = 0;
            // An empty folder still gets one blank row of icon height, and that row counts toward
            // rowCount.
            if (folder.getItems().isEmpty()) {
                rowLayout = new LinearLayout(getContext());
                rowLayout.setMinimumHeight(height);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                itemLayout.addView(rowLayout);
                rowCount++;
            } else {

                for (Launch l : folder.getItems()) {
                    // An EMPTY entry acts as a line break: it shows nothing and makes the next
                    // item start a new row.
                    if (l.getType() == LaunchTypeEnum.EMPTY) {
                        column = 0;
                        continue;
                    }
                    // A row is created only when an item is about to be placed, so no empty row
                    // trails a full one.
                    if (column == 0) {
                        rowLayout = new LinearLayout(getContext());
                        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        rowLayout.setMinimumHeight(height);
                        itemLayout.addView(rowLayout);
                        rowCount++;
                    }

                    view = createLaunchView(launchpadView, l, inflater, width, height, showLabels, labelColor);
                    if (view != null) {
                        rowLayout.addView(view);
                        itemMap.put(view, l);
                        // Column advances only for items that produced a view, so skipped items
                        // leave no gaps. With 5 columns it wraps from 4 back to 0, and the next
                        // item opens a new row.
                        column = (column + 1) % columnCount;
                    }
                }
            }
        }

        // With no folders, a grey placeholder title and one empty row are shown; rowCount stays 0.
        if (folders.isEmpty()) {
            TextView title;
            title = new TextView(getContext());
            title.setText(LaunchTypeEnum.LAUNCHPAD.getTitle());
            title.setBackgroundResource(R.drawable.launchpad_title);
            title.setTextColor(getContext().getResources().getColor(android.R.color.darker_gray));
            itemLayout.addView(title);

            rowLayout = new LinearLayout(getContext());
            rowLayout.setMinimumHeight(height);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            itemLayout.addView(rowLayout);
        }


        // Width is columnCount icons plus 10 dp per column and 5 dp padding; 5 columns of 48 px give
        // 240 px plus 55 dp.
        launchpadWidth = width * columnCount + IconResizer.convertDp2Px(getContext(), columnCount * 10 + 5);
        // Height is fixed only when rows exceed maxRows. Each row gets 1.5 times the icon
        // height, capped at maxHeight; 5 rows of 48 px give 360 px plus 55 dp.
        if (rowCount > maxRows) {
            // When rowCount does not exceed maxRows, the root keeps whatever height it already
            // has.
            root.getLayoutParams().height = Math.min(maxHeight, (int) (maxRows * height * 1.5 + IconResizer.convertDp2Px(getContext(), maxRows * 10 + 5)));
        }
        // Applied on every call, including the no-folder case.
        root.getLayoutParams().width = launchpadWidth;

        // Only item views are mapped; folder titles and row containers are not.
        return itemMap;
    }
}
