/*
 * Pager adapter that builds one ShowcasePage per model, keyed by position. instantiateItem returns
 * the boxed position as the page key, and isViewFromObject matches a view against the page stored
 * under that key. destroyItem removes the page from both the map and the container, so a later
 * instantiateItem builds it again.
 */
package com.ralvaria.showcase;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralvaria.slf.SLF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowcasePagerAdapter extends PagerAdapter {
    private Map<Object, View> pageMap;
    private List<ShowcasePageModel> pageList;
    private Context context;

    public ShowcasePagerAdapter(Context context, List<ShowcasePageModel> pageList) {
        pageMap = new HashMap<>();
        this.context = context;
        this.pageList = pageList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A position already in the map is not added again, so the container never gets the same
        // page twice.
        if (!pageMap.containsKey(position)) {
            SLF.d("Showcase instantiateItem: "+position);
            ShowcasePage page = new ShowcasePage(context, pageList.get(position));
            container.addView(page);
            pageMap.put(position, page);
        }
        return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        SLF.d("Showcase destroyItem: "+position);
        container.removeView(pageMap.remove(object));
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return pageMap.get(object) == view;
    }
}
