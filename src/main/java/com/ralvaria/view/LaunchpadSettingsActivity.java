/*
 * Hosts the launchpad settings screens in one container and picks the fragment from the intent
 * action: launchpad preferences, the folder manager, or the items of one folder. The listener and
 * the theme are static and set through the static setters, so every instance of the activity
 * shares them, and they must be set before it is created. Any other action starts the gesture
 * activity in a new, cleared task with the settings action instead of showing a fragment. The home
 * button pops the fragment back stack when it has entries and finishes the activity otherwise.
 */
package com.ralvaria.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.ralvaria.folder.Folder;
import com.ralvaria.folder.FolderItemsFragment;
import com.ralvaria.folder.FolderManager;
import com.ralvaria.folder.FolderManagerFragment;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.launchpad.R;

public class LaunchpadSettingsActivity extends Activity {

    private static LaunchPropertiesListener launchPropertiesListener;
    private static int applicationTheme = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it affects the window; zero means the
        // activity keeps the theme it already has.
        if (applicationTheme != 0) {
            super.setTheme(applicationTheme);
        }

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.launchpad_settings_activity);
        if ("com.ralvaria.LaunchpadSettings".equals(getIntent().getAction())) {
            LaunchpadPreferencesFragment fragment = new LaunchpadPreferencesFragment();
            fragment.setLaunchPropertiesListener(launchPropertiesListener);
            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();

        } else if ("com.ralvaria.FolderManager".equals(getIntent().getAction())) {
        	FolderManagerFragment fragment = new FolderManagerFragment();
        	fragment.setLaunchPropertiesListener(launchPropertiesListener);
        	getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();

        } else if ("com.ralvaria.FolderItems".equals(getIntent().getAction())) {
        	// A missing extra gives -1; if no folder is found for the id, the activity finishes
        	// without showing anything.
        	long folderId = getIntent().getLongExtra("folderId", -1);
        	Folder folder = FolderManager.getFolder(this, folderId);
        	if(folder!=null){
        		FolderItemsFragment fragment = new FolderItemsFragment();
        		fragment.setFolder(folder);
        		getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        	} else{
        		finish();
        	}

        } else {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setAction("com.ralvaria.LaunchpadSettings");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The target is named by a class name string, resolved inside this app's package
            // through the context.
            i.setClassName(this, "com.ralvaria.gc.view.GestureActivity");
            startActivity(i);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;
        switch (item.getItemId()) {

            case android.R.id.home:
                // Entries come from screens such as the preferences fragment opening the folder
                // manager; popping one returns to the previous screen instead of leaving the
                // activity.
                if (this.getFragmentManager().getBackStackEntryCount() > 0) {
                    this.getFragmentManager().popBackStack();
                } else {
                    finish();
                }
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }


    public static void setLaunchPropertiesListener(LaunchPropertiesListener launchPropertiesListener) {

        LaunchpadSettingsActivity.launchPropertiesListener = launchPropertiesListener;
    }

    public static void setApplicationTheme(int applicationTheme) {
		LaunchpadSettingsActivity.applicationTheme = applicationTheme;
	}

    @Override
    protected void onStop() {

        super.onStop();

    }

}
