/*
 * Hosts the add-launch flow as a dialog around one ListView, whose adapter an AdapterManagerImpl
 * swaps as the user moves between screens. Item clicks and the back button are delegated to
 * whichever ClickableAdapter is current. Callers configure the dialog before showing it: listener,
 * starting launch type, hidden types, per-type titles and the default option. Every finished
 * choice reaches the listener through onAddLaunchResult. Results of activities started from the
 * screens come back through onActivityResult, which forwards the shortcut request and turns a
 * picked image into an ICON launch.
 */
package com.ralvaria.gc.launch;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.gc.util.ActivityResultReceiver;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.launchpad.R;
import com.ralvaria.slf.SLF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Add launch dialog.
 */
public class AddLaunchDialogFragment extends DialogFragment implements OnAddLaunchResultListener
{
    /** Icon result id. */
    public static final int ICON_RESULT_ID = 111001;
    
    /** Add launch listener. */
    private OnAddLaunchResultListener listener;
    /** Manager. */
    private AdapterManagerImpl manager;
    /** Launch type. */
    private LaunchTypeEnum launchType;
    /** Hidden launch type set. */
    private Set<LaunchTypeEnum> hiddenLaunchTypeSet = new HashSet<LaunchTypeEnum>();
    /** Launch type title map. */
    private Map<LaunchTypeEnum, String> launchTypeTitleMap = new HashMap<LaunchTypeEnum, String>();
    /**
     * Show default option.
     * Default = false.
     */
    private boolean showDefaultOption;
    /**
     * Include home app.
     * Default = false.
     */
    private boolean includeHomeApp;

    /**
     * Without a listener, every result produced by the screens is dropped.
     */
    public void setListener(OnAddLaunchResultListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        SLF.d("onActivityResult" + requestCode + " " + resultCode);
        // The manager is created in onCreateView; results arriving while it is still null are
        // ignored.
        if (manager != null)
        {
            // The shortcut screen's adapter must implement ActivityResultReceiver or this cast
            // fails. Its request id is checked first, so it has to differ from ICON_RESULT_ID.
            ActivityResultReceiver shortcutReceiver = (ActivityResultReceiver)manager.getAdapter(LaunchTypeEnum.SHORTCUT);
            if (requestCode == shortcutReceiver.getActivityResultId())
            {
                shortcutReceiver.onActivityResult(requestCode, resultCode, data);
            }
            else
            if (requestCode == ICON_RESULT_ID)
            {
                // Set icon.
                if (resultCode == Activity.RESULT_OK)
                {
                    // The picker returns the chosen image's Uri as the intent data. Whatever
                    // happens in this branch, and also when the picker is cancelled, the dismiss
                    // below still runs.
                    Uri uri = data.getData();
                    if (uri != null)
                    {
                        try
                        {
                            // A null PNG means decoding failed and was already logged, so no
                            // launch is reported.
                            byte[] png = getIconPng(uri);
                            if (png != null)
                            {
                                // Launch.
                                Launch launch = new Launch(LaunchTypeEnum.ICON);
                                launch.setIconPng(png);
                                if (listener != null)
                                {
                                    listener.onAddLaunchResult(launch);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            SLF.e("Select icon", e);
                        }
                    }
                }
                
                // Dismiss.
                dismiss();
            }
        }
    }
    
    /**
     * Returns the icon as PNG.
     * 
     * @param src Image Uri.
     * @return PNG bytes, null on error.
     */
    private byte[] getIconPng(Uri src) throws IOException
    {
        byte[] png = null;

        // Create png from source image.
        try
        {
            // Requested bounds in pixels for the sampled decode, the same for width and height.
            int sizePx = 120;
            Bitmap bitmap = IconResizer.decodeSampledBitmap(getActivity(), src, sizePx, sizePx);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            png = stream.toByteArray();
        }
        catch (Exception e)
        {
            // Any failure while decoding or compressing is logged and turns into a null return
            // instead of an exception.
            SLF.e("Select icon", e);
        }
        return png;
    }

    /**
     * Hide launch types.
     * 
     * @param launchTypeEnums Launch types to be removed from UI.
     */
    public void hideLaunchType(LaunchTypeEnum... launchTypeEnums)
    {
        // Replaces the whole set rather than adding to it. hideLaunchType(ICON) then
        // hideLaunchType(EMPTY) leaves only EMPTY hidden, and a call with no arguments clears the
        // set.
        hiddenLaunchTypeSet.clear();
        hiddenLaunchTypeSet.addAll(Arrays.asList(launchTypeEnums));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // Set title.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window's title feature is turned off above, so the heading the user sees is the
        // TextView set below.
        getDialog().setTitle(R.string.add_launch_dialog);

        // Create the view.
        View v = inflater.inflate(R.layout.add_launch_dialog, container, false);

        // Set the list.
        final ListView list = (ListView)v.findViewById(R.id.list);
        // Clicks go to whichever adapter the list holds at that moment, so each screen handles its
        // own rows; every adapter the manager puts on the list must implement ClickableAdapter.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ((ClickableAdapter)list.getAdapter()).onItemClick(parent, view, position, id);
            }
        });
        // Created here because it needs the list; from this point onActivityResult and the back
        // button can use it. The list starts at the null type, and onStart then moves it to
        // launchType.
        manager = new AdapterManagerImpl(this, list, includeHomeApp);
        manager.setLaunchType(null);
        
        // Set title.
        TextView title = (TextView)v.findViewById(R.id.textViewTitle);
        title.setText(R.string.add_launch_dialog);
        
        // Set back button.
        Button back = (Button)v.findViewById(R.id.buttonBack);
        back.setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // When the current screen is the one the dialog was opened on, back closes the
                    // dialog instead of calling the adapter's onBack. Example: opened with
                    // SHORTCUT, back on the shortcut list dismisses.
                    if (manager.getLaunchType() == launchType)
                    {
                        dismiss();
                    }
                    else
                    {
                        ((ClickableAdapter)list.getAdapter()).onBack(
                            AddLaunchDialogFragment.this, manager
                        );
                    }
                }
            }
        );

        return v;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Runs on every start, including when the fragment becomes visible again after a started
        // activity returns, so the list is switched to launchType each time.
        manager.setLaunchType(launchType);
    }

    @Override
    public void onAddLaunchResult(Launch launch)
    {
        // The screens report through this method; it forwards to the caller's listener and drops
        // the result when none is set.
        if (listener != null)
        {
            listener.onAddLaunchResult(launch);
        }
    }

    /**
     * Returns removed built-in launch types.
     * 
     * @return Launch type set.
     */
    public Set<LaunchTypeEnum> getHiddenLaunchTypeSet()
    {
        // DEFAULT is added into the stored set itself, and that same set is returned, not a copy.
        if (!showDefaultOption)
        {
            hiddenLaunchTypeSet.add(LaunchTypeEnum.DEFAULT);
        }
        return hiddenLaunchTypeSet;
    }

    /**
     * Set title for launch type.
     * 
     * @param launchType Launch type.
     * @param title Title.
     */
    public void setLaunchTypeTitle(LaunchTypeEnum launchType, String title)
    {
        launchTypeTitleMap.put(launchType, title);
    }

    /**
     * Returns title.
     * 
     * @param launchType Launch type.
     * @return Title.
     */
    public String getLaunchTypeTitle(LaunchTypeEnum launchType)
    {
        // A title set through setLaunchTypeTitle wins; otherwise the enum supplies its own.
        String title = launchTypeTitleMap.get(launchType);
        if (title == null)
        {
            title = launchType.getTitle();
        }
        return title;
    }

    /** @param showDefaultOption <b>true</b>=Show default option. */
    public void setShowDefaultOption(boolean showDefaultOption)
    {
        this.showDefaultOption = showDefaultOption;
    }

    /** @param launchType Launch type. */
    public void setLaunchType(LaunchTypeEnum launchType)
    {
        // Read in onStart to choose the opening screen and by the back button to decide when to
        // dismiss, so it should be set before the dialog starts.
        this.launchType = launchType;
    }
}
