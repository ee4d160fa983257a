/*
 * Runs a stored launch entry of the launch package by its type: it starts an application, switches
 * to a recent task, fires a shortcut intent, starts the launchpad service, or performs a system
 * action. Many actions go through key events or commands on the root context. Each handler returns
 * a flag that execute passes back to its caller, named in the code as whether to close system
 * dialogs.
 */
package com.ralvaria.hidesoftkeys.launchpad;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import com.ralvaria.gc.launch.ApplicationCycleManager;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.launchpad.LaunchpadService;
import com.ralvaria.hidesoftkeys.ItemStore;
import com.ralvaria.hidesoftkeys.util.NavBarUtils;
import com.ralvaria.hidesoftkeys.util.ProcessUtil;
import com.ralvaria.hidesoftkeys.util.RootAppUtil;
import com.ralvaria.slf.SLF;

import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

public class LaunchExecutor {
	
	private static long lastGestureTime = 0L;
	
	/**
	 * A null launch does nothing and returns true; any exception from a handler is logged and
	 * gives false.
	 */
	public static boolean execute(final Context context, final String key, final com.ralvaria.gc.launch.Launch launch) {
		boolean toCloseSystemDialog = true;
		try {
			if (launch != null) {
				// A null type throws inside the try and returns false; types with no case here
				// leave the result true.
				switch (launch.getType()) {
				case APPLICATION:
					toCloseSystemDialog = executeApplication(context, launch);
	    			break;
	    		case SHORTCUT:
	    			toCloseSystemDialog = executeShortcut(context, launch);
	    			break;
    			case ACTION:
    				toCloseSystemDialog = executeAction(context, launch);
    				break;
    			case LAUNCHPAD:
    				toCloseSystemDialog = executeLaunchpad(context, key, launch);
    				break;
	    		}
			} else {
				// It's an empty button
			}
		} catch (final Exception e) {
			SLF.e("LaunchExecutor.execute", e);
			return false;
		}
		return toCloseSystemDialog;
	}
	
	private static boolean executeLaunchpad(final Context context, final String key, final com.ralvaria.gc.launch.Launch launch) {
		// The listener is registered before the service starts, so the service can read this
		// launch and save any change under the same key through ItemStore.
		LaunchpadService.setLaunchPropertiesListener(new LaunchPropertiesListener() {
			@Override
			public com.ralvaria.gc.launch.Launch getLaunch() {
				return launch;
			}

			@Override
			public void onChange(com.ralvaria.gc.launch.Launch newLaunch) {
				ItemStore.getInstance().setItem(context, key, newLaunch);
			}
		});
		Intent intent = new Intent(context, LaunchpadService.class);
		context.startService(intent);
		return true;
	}
	
	private static boolean executeApplication(Context context, com.ralvaria.gc.launch.Launch launch) {
		ActivityManager.RecentTaskInfo task = launch.getRecentTask();
		// A recent task takes precedence over the stored data.
		if (task != null) {
			// A recent app of the launchpad has no data: it switches to its task.
			switchTo(context, task.id, task.baseIntent);
			return true;
		}
		Intent intent = launch.getApplicationIntent(context);
        // NEW_TASK is needed because the context may not be an activity; SINGLE_TOP reuses the top
        // instance of the target activity if it is already running.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	private static boolean executeShortcut(Context context, com.ralvaria.gc.launch.Launch launch) throws URISyntaxException {
		// The data holds the intent URI written when the shortcut was set; a malformed URI throws,
		// and execute turns that into false.
		Intent intent = Intent.parseUri(launch.getData(), 0);
		startActivity(context, intent, true, false);
		return true;
	}

	/**
	 * Launch failures are only logged, so callers still report success. force is not read.
	 */
	private static void startActivity(Context context, Intent intent, boolean force, boolean singleTop) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (singleTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			SLF.d("startActivity  (method1): "+e.getMessage());
		}
	}

	private static boolean executeAction(Context context, com.ralvaria.gc.launch.Launch launch) throws Exception {
		boolean toCloseSystemDialog = true;
		// The data holds an action constant name; an unknown name throws, and execute returns
		// false. Actions with no case here keep the true default.
		com.ralvaria.gc.launch.ActionEnum actionEnum = com.ralvaria.gc.launch.ActionEnum.valueOf(launch.getData());
		switch (actionEnum) {
		case HOME:
			toCloseSystemDialog = home(context);
			break;
		case BACK:
			toCloseSystemDialog = back(context);
			break;
		case CLOSE_ALL:
			toCloseSystemDialog = closeAll(context);
			break;
		case FULL_SCREEN:
			toCloseSystemDialog = fullScreen(context);
			break;
		case GOOGLE:
			toCloseSystemDialog = googleNow(context);
			break;
		case GOOGLE_NOW_TAP:
			toCloseSystemDialog = googleNowTap(context);
			break;
		case MENU:
			toCloseSystemDialog = menu(context);
			break;
		case PREVIOUS_APP:
			toCloseSystemDialog = previousApp(context);
			break;
		case RECENT_APPS:
			toCloseSystemDialog = recentApps(context);
			break;
		case SCREEN_OFF:
			toCloseSystemDialog = screenOff(context);
			break;
		case VOLUME:
			toCloseSystemDialog = volume(context, AudioManager.ADJUST_SAME);
			break;
		case VOLUME_UP:
			toCloseSystemDialog = volume(context, AudioManager.ADJUST_RAISE);
			break;
		case VOLUME_DOWN:
			toCloseSystemDialog = volume(context, AudioManager.ADJUST_LOWER);
			break;
		case SEARCH:
			toCloseSystemDialog = search(context);
			break;
		case LONG_SEARCH:
			toCloseSystemDialog = searchLongPress(context);
			break;
		case SEARCH_VOICE:
			toCloseSystemDialog = voiceSearch(context);
			break;
		}
		return toCloseSystemDialog;
	}

	private static boolean search(Context context) {
		// Returns whatever the key event helper reports, unlike menu, back and home, which return
		// fixed values.
		return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_SEARCH);
	}
	
	private static boolean searchLongPress(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEARCH_LONG_PRESS);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
		return true;
	}

	private static boolean voiceSearch(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Below Jelly Bean the older voice search package is targeted; from Jelly Bean on, the
		// search box app's voice activity is used.
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
			intent.setComponent(new ComponentName("com.google.android.voicesearch", 
					"com.google.android.voicesearch.RecognitionActivity"));
		} else {
			intent.setComponent(new ComponentName("com.google.android.googlequicksearchbox", 
					"com.google.android.googlequicksearchbox.VoiceSearchActivity"));
        }
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
		return true;
	}

	public static boolean unpin(Context context) {
		RootAppUtil.RootContext rootCtx = RootAppUtil.getRootContext(context);
		rootCtx.runCommand("unpin");
		return false;
	}
	
	private static boolean volume(Context context, int direction) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// ADJUST_SAME leaves the level unchanged and only shows the volume UI.
		audioManager.adjustVolume(direction, AudioManager.FLAG_SHOW_UI);
		return true;
	}

	private static boolean screenOff(Context context) {
	        ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_POWER);
		return false;
	}

	private static boolean googleNow(Context context) {
		try {
			Intent intent = Intent.makeMainActivity(new ComponentName("com.google.android.googlequicksearchbox",
					"com.google.android.googlequicksearchbox.SearchActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			SLF.e("Start Google Now", e);
		}
		return false;
	}

	public static boolean googleNowTap(Context context) {
			return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_ASSIST);
	}

	private static boolean closeAll(Context context) {
		// Takes up to 200 recent tasks. Each task's id comes from id, or from persistentId when id
		// is not positive; tasks with neither are skipped. For example, id -1 and persistentId 42
		// give "removetask 42 0".
		List<ActivityManager.RecentTaskInfo> recentTasks = ApplicationCycleManager.getRecentList(context, false, 200);
		
		RootAppUtil.RootContext rootCtx = RootAppUtil.getRootContext(context);
		for (Iterator<ActivityManager.RecentTaskInfo> iterator = recentTasks.iterator(); iterator.hasNext();) {
					ActivityManager.RecentTaskInfo recentInfo = iterator.next();
					int id = 0;
					if (recentInfo.id>0) {
						id = recentInfo.id;
					} else if (recentInfo.persistentId>0) {
						id = recentInfo.persistentId;
					}
					if (id > 0) {
						// The trailing argument is 1 only for tasks whose base intent belongs to
						// this app's own package.
						if (recentInfo.baseIntent.getComponent().getPackageName().equals(context.getPackageName())) {
									rootCtx.runCommand("removetask "+id+" 1");
						} else {
									rootCtx.runCommand("removetask "+id+" 0");
						}
					}
		}
		return true;
	}

	private static boolean previousApp(Context context) {
		List<ActivityManager.RecentTaskInfo> recentTasks = ApplicationCycleManager.getRecentList(context, false, 3);

        // Index 0 is skipped; the first later entry with a positive id is brought forward. If
        // there is none, nothing happens and true is still returned.
        for (int i = 1; i < recentTasks.size(); i++) {
            ActivityManager.RecentTaskInfo info = recentTasks.get(i);
            if (info.id > 0) {
                switchTo(context, info.id, info.baseIntent);
                break;
            }
        }
		return true;
	}
	
    private static void switchTo(Context context, int id, Intent baseIntent) {
        // Nothing to switch to when there is neither a task id nor an intent to relaunch.
        if (id == 0 && baseIntent == null) {
            return;
        }
        
        if (id >= 0) {
            // This is an active task; it should just go to the front.
        	try {
				RootAppUtil.RootContext rootCtx = RootAppUtil.getRootContext(context);
				// The root command is tried first; if it throws, the ActivityManager moves the
				// task instead.
				rootCtx.runCommand("movetask "+id);
			} catch (Exception e) {
				ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
				am.moveTaskToFront(id, 0);
			}
        } else {
        	if (baseIntent != null) {
                // These flags are added to the caller's intent object itself. The relaunch goes
                // through the root context first, then through a plain startActivity, with a
                // warning logged if both fail.
                baseIntent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME
                        | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                try {
    				RootAppUtil.RootContext rootCtx = RootAppUtil.getRootContext(context);
    				rootCtx.runCommand("startActivity "+baseIntent.toURI());
    			} catch (Exception e) {
    				try {
                        context.startActivity(baseIntent);
                    } catch (Exception ex) {
                        Log.w("Recent", "Unable to launch recent task", ex);
                    }
    			}
            }
        }
    }

	private static boolean menu(Context context) {
		ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_MENU);
		return false;
	}

	private static boolean recentApps(Context context) {
		try {

			RootAppUtil.RootContext rootCtx = RootAppUtil.getRootContext(context);
			rootCtx.runCommand("recentapps");
		} catch (Exception e) {
			SLF.e("Error SystemBarUtil.recentAppsList", e);
		}
		return false;
	}

	private static boolean fullScreen(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The navigation bar is always hidden. The third argument is the negation of the
		// "hideStatusBar" preference.
		boolean hideNavBar = true;
    	boolean tryUnlock = true;
    	boolean statusBarHidden = sharedPreferences.getBoolean("hideStatusBar", false);
			// The last argument, tryUnlock, is always true here.
			NavBarUtils.hideNavigationBar(context, hideNavBar, !statusBarHidden, tryUnlock);
		return false;
	}

	private static boolean back(Context context) {
		// Back returns false after the key event; home below returns true.
		boolean toClose = false;
		ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_BACK);
		return toClose;
	}
	
	private static boolean home(Context context) {
		boolean toClose = true;
		ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_HOME);
		return toClose;
	}

}
