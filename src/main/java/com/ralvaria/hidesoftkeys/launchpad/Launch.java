/*
 * Holds one launchable entry as a type plus three strings: data, an optional title and an optional
 * icon spec. The setters fill these from a package, a resolved activity, a shortcut intent, an
 * action or a recent task. getTitle and getIconDrawable turn them into display values, using a
 * stored title or icon first and otherwise deriving one from the type and data. toURI and fromURI
 * store and restore the four fields with an order number as one pipe-separated line.
 */
package com.ralvaria.hidesoftkeys.launchpad;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ralvaria.hidesoftkeys.R;

import java.io.ByteArrayOutputStream;

public class Launch {
	
	/**
	 * fromURI prefixes it with a backslash because String.split takes a regex, where a bare '|'
	 * would match the empty string between every character.
	 */
	private static final String SEPARATOR = "|";
	private LaunchTypeEnum type;
	/**
	 * For applications this is a package name or "package#activity", for shortcuts an intent URI,
	 * and for actions an action constant name.
	 */
	private String data;
	private CharSequence title;
	/**
	 * Takes one of three forms: "bitmap#<base64 image>", "<package>#<resource name>" or
	 * "<package>#$<numeric resource id>".
	 */
	private String icon;
	
	/**
	 * Only the recent-task setApplication sets this; toURI does not write it and copy does not
	 * carry it over.
	 */
	private ActivityManager.RecentTaskInfo recentTask;

	public Launch(LaunchTypeEnum type) {
		this.type = type;
	}
	
	/**
	 * Takes a stored title first, then "<empty>" for a null type, then a value derived from the
	 * type; any other type, or any exception thrown in the derivation, yields the raw data.
	 */
	public CharSequence getTitle(Context ctx) {
		try {
			if (title != null) {
				return title;
			} else if (type==null) {
				return "<empty>";
			} else if (this.type == LaunchTypeEnum.APPLICATION) {
				try {
					PackageManager pm = ctx.getPackageManager();
					// Data of the form "package#activity" is not a package name, so this lookup
					// throws and the raw data is returned.
					ApplicationInfo ai = pm.getApplicationInfo(data, 0);
					CharSequence appLabel = pm.getApplicationLabel(ai);
					return appLabel;
				} catch (PackageManager.NameNotFoundException e) {
					return data;
				}
			} else if (type == LaunchTypeEnum.SHORTCUT) {
				return data;
			} else if (type == LaunchTypeEnum.ACTION) {
				// An unknown or null action name makes valueOf throw; the outer catch then falls
				// through and returns data.
				return ActionEnum.valueOf(data).getTitle();
			} else if (type == LaunchTypeEnum.LAUNCHPAD) {
				return LaunchTypeEnum.LAUNCHPAD.getTitle();
			}
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * The order is: a frame drawable for a null type, then a stored icon spec, then a lookup by
	 * type; any exception gives null, so callers must accept a null drawable.
	 */
	public Drawable getIconDrawable(Context ctx) {
		Drawable icon = null;
		try {
			if (type==null) {
				icon = ctx.getResources().getDrawable(android.R.drawable.alert_dark_frame);
			} else if (this.icon != null ) {
				PackageManager pm = ctx.getPackageManager();
				String[] parts = this.icon.split("#");
				if (parts[0].equals("bitmap")) {
					// Everything after the "bitmap#" prefix is the base64 payload decoded below.
					String bitmapStr = this.icon.substring("bitmap".length()+1);
					byte[] bitmapB = Base64.decode(bitmapStr, Base64.DEFAULT);
					Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapB, 0, bitmapB.length);
					icon = new BitmapDrawable(ctx.getResources(), bitmap);
				} else {
					Resources appResources = pm.getResourcesForApplication(parts[0]);
					int resId;
					// A "$" prefix marks a numeric id; for example "com.example.app#$2130837504"
					// loads resource 2130837504 from that package.
					if (parts[1].startsWith("$")) {
						resId = Integer.parseInt(parts[1].substring(1));
					} else {
						// Resource names stored by setApplication have the full
						// "package:drawable/name" form, which getIdentifier accepts; a bare name
						// is looked up as a drawable in the package.
						resId = appResources.getIdentifier(parts[1], "drawable", parts[0]);
					}
					icon = appResources.getDrawable(resId);
				}
			} else if (this.type == LaunchTypeEnum.APPLICATION) {
				try {
					PackageManager pm = ctx.getPackageManager();
					String application = getApplicationPackage();
					ApplicationInfo ai = pm.getApplicationInfo(application, 0);
					Context iconContext = ctx.createPackageContext(application, Context.CONTEXT_IGNORE_SECURITY);
					
					Resources appResources = iconContext.getResources();
					WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
					DisplayMetrics dm = new DisplayMetrics();
					windowManager.getDefaultDisplay().getMetrics(dm);
					int oldDensity = dm.densityDpi;
					// Load the icon at high density, then restore the original density
					dm.densityDpi = DisplayMetrics.DENSITY_XXHIGH;
					iconContext.getResources().updateConfiguration(null, dm);
					
					icon = appResources.getDrawable(ai.icon);
					
					// Restoring must follow getDrawable; otherwise the package context keeps
					// extra-high density metrics for any later resource loads.
					dm.densityDpi = oldDensity;
					iconContext.getResources().updateConfiguration(null, dm);
					
				return icon;
				} catch (PackageManager.NameNotFoundException e) {
				}
			} else if (type == LaunchTypeEnum.SHORTCUT) {
				try {
					PackageManager pm = ctx.getPackageManager();
					// For shortcuts, data is the intent URI written by setShortcut; the icon comes
					// from the package that intent names.
					Intent intent = Intent.getIntent(data);
					// Falls back to the component's package when the intent names none; if it has
					// neither, the exception is caught below and the icon stays null.
					ApplicationInfo ai = pm.getApplicationInfo(intent.getPackage() != null ? intent.getPackage() : intent.getComponent().getPackageName(), 0);
					icon = ai.loadIcon(pm);
				} catch (Exception e) {
				}
				
			} else if (type == LaunchTypeEnum.ACTION) {
				return ctx.getResources().getDrawable(ActionEnum.valueOf(data).getIcon());
			} else if (type == LaunchTypeEnum.LAUNCHPAD) {
				return ctx.getResources().getDrawable(R.drawable.abc_switch_track_mtrl_alpha);
			}
		} catch (Exception e) {
			return null;
		}
		return icon;
	}

	/**
	 * Clearing the icon makes getIconDrawable derive the icon from the package again instead of
	 * showing an earlier spec.
	 */
	public void setApplication(CharSequence title, String packageName) {
		this.title = title;
		data = packageName;
		icon = null;
	}
	
	public void setApplication(Context context, ResolveInfo resolveInfo) {
		// Each lookup has its own try, so a failed label or icon lookup leaves that field's
		// previous value in place while data is still updated.
		data = resolveInfo.activityInfo.packageName + '#' + resolveInfo.activityInfo.name ;
		try {
			title = resolveInfo.loadLabel(context.getPackageManager());
		} catch (Exception e) {}
		try {
			PackageManager pm = context.getPackageManager();
			Resources appResources = pm.getResourcesForApplication(resolveInfo.activityInfo.packageName);
			String resId = appResources.getResourceName(resolveInfo.activityInfo.icon);
			
			icon = resolveInfo.activityInfo.packageName + '#' + resId;
		} catch (Exception e) {}
	}

	public void copy(Launch sourceLaunch) {
		// Copies only the four fields that toURI persists; recentTask is left unchanged.
		this.type = sourceLaunch.type;
		this.data = sourceLaunch.data;
		this.title = sourceLaunch.title;
		this.icon = sourceLaunch.icon;
	}

	public void setShortcut(Context context, ResolveInfo selectedShortcutInfo, CharSequence label, 
			Intent shortcutIntent, Intent.ShortcutIconResource shortcutIconResource, Bitmap bitmap) {
		title = label;
		data = shortcutIntent.toURI();
		// The icon source is chosen in order: an explicit icon resource, then a supplied bitmap
		// stored as PNG (lossless, so the quality argument has no effect), then the icon of the
		// activity that created the shortcut.
		if (shortcutIconResource != null) {
			icon = shortcutIconResource.packageName + '#' + shortcutIconResource.resourceName;
		} else if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			this.icon = "bitmap" + '#' + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
		} else {
			try {
				PackageManager pm = context.getPackageManager();
				Resources appResources = pm.getResourcesForApplication(selectedShortcutInfo.activityInfo.packageName);
				String resId = appResources.getResourceName(selectedShortcutInfo.activityInfo.icon);
				
				icon = selectedShortcutInfo.activityInfo.packageName + '#' + resId;;
			} catch (Exception e) {}
		}
	}

	/**
	 * The bytes must be in a format BitmapFactory can decode, because getIconDrawable decodes them
	 * that way.
	 */
	public void setIcon(byte[] icon) {
		this.icon = "bitmap" + '#' + Base64.encodeToString(icon, Base64.DEFAULT);
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getIcon() {
		return icon;
	}

	/**
	 * The type is not changed, so the instance must already hold ACTION for getTitle and
	 * getIconDrawable to read the data as an action name.
	 */
	public void setAction(ActionEnum action) {
		this.title = null;
		this.icon = null;
		this.data = action.name();
	}

	public LaunchTypeEnum getType() {
		return type;
	}

	/**
	 * Writes order, type name, title, icon and data in that order, with null fields written as
	 * empty strings. For example, order 3 with APPLICATION, no title, no icon and data
	 * "com.example" gives "3|APPLICATION|||com.example". type must not be null.
	 */
	public String toURI(int order) {
		StringBuilder sb = new StringBuilder();
		sb.append(order);
		sb.append(SEPARATOR);
		sb.append(type.name());
		sb.append(SEPARATOR);
		sb.append(title!=null?title:"");
		sb.append(SEPARATOR);
		sb.append(icon!=null?icon:"");
		sb.append(SEPARATOR);
		sb.append(data!=null?data:"");
		
		return sb.toString();
	}
	
	/**
	 * split drops trailing empty strings, which is why each optional field is checked against the
	 * array length. For example, "3|ACTION||" splits to just ["3","ACTION"], so title, icon and
	 * data all become null; empty fields also become null, which keeps a round trip through toURI
	 * unchanged.
	 */
	public int fromURI(String string) {
		String[] parts = string.split("\\"+SEPARATOR);
		int order = Integer.parseInt(parts[0]);
		
		type = LaunchTypeEnum.valueOf(parts[1]);
		title = parts.length>2&&parts[2].length()>0?parts[2]:null;
		icon = parts.length>3&&parts[3].length()>0?parts[3]:null;
		data = parts.length>4&&parts[4].length()>0?parts[4]:null;
		return order;
	}

	public String getData() {
		return data;
	}

	public int getToggleState(Context context) {
			return -1;
	}
	
	public Intent getApplicationIntent(Context context) {
		Intent intent;
    	// "com.example#com.example.Main" gives an explicit ACTION_MAIN intent for that class; a
    	// bare package uses the package manager's launch intent.
    	String[] parts = data.split("#");
    
    	if (parts.length > 1) {
    		intent = new Intent(Intent.ACTION_MAIN);
    		intent.setClassName(parts[0], parts[1]);
        } else {
    		intent = context.getPackageManager().getLaunchIntentForPackage(data);
        }
    	return intent;
    }
    
	public String getApplicationPackage() {
		String[] parts = data.split("#");
		return parts.length>1?parts[0]:data;
	}

	/**
	 * data is left as it was; the icon is stored as "package#$id" so getIconDrawable reads it as a
	 * numeric resource id, and an unresolvable intent leaves the icon unchanged.
	 */
	public void setApplication(Context context, ActivityManager.RecentTaskInfo recentTaskInfo) {
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(recentTaskInfo.baseIntent.getComponent().getPackageName(), 0);
			title = pm.getApplicationLabel(ai);
		} catch (PackageManager.NameNotFoundException e1) {
			title = "";
		}
		ResolveInfo resolveInfo = pm.resolveActivity(recentTaskInfo.baseIntent, 0);
		if (resolveInfo != null) {
			icon = recentTaskInfo.baseIntent.getComponent().getPackageName() + "#$" + resolveInfo.getIconResource();
		}
		recentTask = recentTaskInfo;
	}

	public ActivityManager.RecentTaskInfo getRecentTask() {
		return recentTask;
	}

	public int getIconId() {
		// Only ACTION and LAUNCHPAD have their own drawable ids; every other type, null included,
		// gets the frame drawable.
		int iconId = android.R.drawable.alert_dark_frame;
		if (type==LaunchTypeEnum.ACTION) {
			return ActionEnum.valueOf(data).getIcon();
		} else if (type==LaunchTypeEnum.LAUNCHPAD) {
			return R.drawable.abc_switch_track_mtrl_alpha;
		}
		
		return iconId ;
	}
	
}
