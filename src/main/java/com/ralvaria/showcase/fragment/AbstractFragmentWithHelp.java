package com.ralvaria.showcase.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralvaria.showcase.R;
import com.ralvaria.showcase.ShowcasePageModel;
import com.ralvaria.showcase.ShowcaseView;
import com.ralvaria.showcase.target.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Represent a fragment that can display a help screen
 *
 * Usage:
 * - Subclass the fragment
 * - Implement {@link #initHelp()} method and register the pages with the addHelp methods
 * - Add a menu item with the id menu_item_help; selecting it shows the help screen
 */
public abstract class AbstractFragmentWithHelp extends Fragment {
    private List<ShowcasePageModel> pageList;
    private ShowcaseView showcaseView;
    private boolean initialized;

    public AbstractFragmentWithHelp() {
        pageList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        // The overlay lives in the window manager, not the fragment's view tree, so it must be
        // hidden when the fragment pauses.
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
            // initHelp runs only on the first help selection, so pages are never added twice.
            if (!initialized) {
                initHelp();
                initialized = true;
            }
            showHelp();
        }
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
