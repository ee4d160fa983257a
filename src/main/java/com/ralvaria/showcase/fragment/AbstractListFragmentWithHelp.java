/*
 * List fragment base that lets a subclass show a help overlay from the menu_item_help menu item.
 * Subclasses register pages through addHelp inside initHelp, which runs only once, on the first
 * selection of that item. Each later selection reuses the same ShowcaseView and page list.
 */
package com.ralvaria.showcase.fragment;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralvaria.showcase.R;
import com.ralvaria.showcase.ShowcasePageModel;
import com.ralvaria.showcase.ShowcaseView;
import com.ralvaria.showcase.target.Target;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractListFragmentWithHelp extends ListFragment {
    private List<ShowcasePageModel> pageList;
    private ShowcaseView showcaseView;
    private boolean initialized;

    public AbstractListFragmentWithHelp() {
        pageList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Hiding on pause removes the overlay window when the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        if (showcaseView != null) {
            showcaseView.hide();
        }
        super.onPause();
    }

    public void addHelp(int title, int message) {
        pageList.add(new ShowcasePageModel(title, message, null));
    }

    public void addHelp(int title, int message, Target target) {
        pageList.add(new ShowcasePageModel(title, message, target));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_help) {
            if (!initialized) {
                initHelp();
                initialized = true;
            }
            showHelp();
        }
        // The superclass's answer is returned for the help item too; this method never returns
        // true by itself.
        return super.onOptionsItemSelected(item);
    }

    private void showHelp() {
        if (showcaseView == null) {
            showcaseView = new ShowcaseView(getActivity(), pageList);
        }
        showcaseView.show(getActivity());
    }

    protected abstract void initHelp();
}
