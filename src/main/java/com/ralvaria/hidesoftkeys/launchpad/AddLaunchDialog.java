/*
 * Shows one list whose adapter an AdapterManagerImpl swaps, and sends every item click and back
 * press to whatever adapter the list holds, cast to ClickableAdapter. Results leave through a
 * static OnAddLaunchResultListener shared by all instances, which setResult and getCurrentLaunch
 * both consult. hideApplications is read only in onCreate, so setHideApplications must come first;
 * onStart then applies launchType on each show. The owning activity must pass its onActivityResult
 * calls in, and only CREATE_SHORTCUT requests reach the SHORTCUT adapter.
 */
package com.ralvaria.hidesoftkeys.launchpad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.hidesoftkeys.OnResultEnum;
import com.ralvaria.hidesoftkeys.R;

public class AddLaunchDialog extends Dialog {
	private Activity activity;
	/**
	 * Static: the last setResultListener call wins for every dialog, and the listener outlives the
	 * dialog.
	 */
	private static OnAddLaunchResultListener resultListener;
	private boolean hideApplications;
	private AdapterManagerImpl manager;
	private boolean includeHomeApp;
	private LaunchTypeEnum launchType;

	public AddLaunchDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		this.setOwnerActivity(activity);
	}

	public AddLaunchDialog(Activity activity, LaunchTypeEnum launchType) {
		super(activity);
		this.activity = activity;
		this.launchType = launchType;
		this.includeHomeApp = true;
		this.setOwnerActivity(activity);
	}

	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
    	super.onCreate(savedInstanceState);  

        // The window feature has to be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        this.setContentView(R.layout.abc_action_bar_up_container);  
        this.setTitle(R.color.abc_input_method_navigation_guard);
        final ListView list = (ListView)this.findViewById(R.id.list);
		// The adapter is fetched at click time, so clicks follow the manager's current adapter.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				((ClickableAdapter)list.getAdapter()).onItemClick(parent, view, position, id);
			}
	    	
	    });
		manager = new AdapterManagerImpl(this, list, includeHomeApp);
		manager.setHideApplications(hideApplications);
		// Starts from a null type; onStart then applies launchType, which is null unless the
		// two-argument constructor set it.
		manager.setLaunchType(null);
        Button back = (Button)this.findViewById(R.integer.abc_max_action_buttons);  
        back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ClickableAdapter)list.getAdapter()).onBack(AddLaunchDialog.this, manager);
				
			}  
		});
    } 
	
	@Override
    protected void onStart() {
		super.onStart();
		this.manager.setLaunchType(launchType);
	}
	
    public void setResult(Launch launch) {
    	if (resultListener != null) {
    		resultListener.onResult(launch);
    	}
    }
    
	public static void setResultListener(OnAddLaunchResultListener resultListener) {
		AddLaunchDialog.resultListener = resultListener;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// manager is null until onCreate runs; the cast requires the SHORTCUT adapter to implement
    	// ResultReceiver.
    	if (requestCode == OnResultEnum.CREATE_SHORTCUT.ordinal() && manager != null) {
    		((CreateShortcutActivity.ResultReceiver)manager.getAdapter(LaunchTypeEnum.SHORTCUT)).onActivityResult(requestCode, resultCode, data);
    	}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// The title lives in a TextView of the content layout, so calling setTitle before onCreate
		// has set the content fails on a null view.
		TextView titleView = (TextView)this.findViewById(R.integer.abc_config_activityShortDur);
		titleView.setText(title);  
	}
	
	@Override
    public void setTitle(int titleId) {
		TextView titleView = (TextView)this.findViewById(R.integer.abc_config_activityShortDur);
		titleView.setText(titleId);  
    } 

	@SuppressWarnings("unused")
	public void setListAdapter(ListAdapter adapter) {
	}
	
	public void setHideApplications(boolean hideApplications) {
		this.hideApplications = hideApplications;
	}
	
    public Launch getCurrentLaunch() {
    	if (resultListener != null) {
    		return resultListener.getCurrentLaunch();
    	}
    	return null;
    }


}
