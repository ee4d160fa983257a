/*
 * Holds one configurable launch slot (an application, shortcut, action, launchpad or empty entry)
 * as a type plus three strings: a title, an icon reference and type-specific data, with an
 * optional map of typed properties. getTitle and getIconDrawable resolve title and icon at display
 * time: they prefer stored values and otherwise derive them from data through the PackageManager.
 * The setters fill the strings from a chosen app, shortcut, action or recent task. toJson,
 * fromJson and fromURI save and restore them, and fromURI also accepts a pipe-separated form.
 * Resolution failures fall back to data or to a null drawable instead of propagating.
 */
package com.ralvaria.gc.launch;

import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.JsonParser;
import com.ralvaria.gc.util.JsonUtil;
import com.ralvaria.launchpad.R;
import com.ralvaria.slf.SLF;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration of launch tab.
 * 
 */
public class Launch {
	/**
	 * Separator of the pipe form read by fromURI, which splits on the same character.
	 */
	private static final String SEPARATOR = "|";
	private LaunchTypeEnum type;
	private CharSequence title;
	/**
	 * Icon reference: "bitmap#" plus Base64 PNG bytes, or a package and a resource name joined by
	 * '#', or a package and '$' followed by a numeric resource id.
	 */
	private String icon;
	/**
	 * Type-specific payload: "package#activity" or a bare package for applications, an intent URI
	 * for shortcuts, an ActionEnum name for actions, a position name in the pipe form of
	 * launchpads.
	 */
	private String data;
	/**
	 * Created by the first setProperty or when JSON carries properties; null otherwise.
	 */
	private Map<LaunchPropertyKey<?>, Object> properties;

	/**
	 * Set only by setApplication from a recent task; when present it decides the package returned
	 * by getApplicationPackage.
	 */
	private RecentTaskInfo recentTask;

	public Launch(LaunchTypeEnum type) {
		this.type = type;
	}

	public CharSequence getTitle(Context context) {
		return getTitle(context, true);
	}

	/**
	 * A stored title always wins. Otherwise the title is derived from type and data, and any
	 * exception, such as an unknown action name, falls back to returning data.
	 */
	public CharSequence getTitle(Context context, boolean applyPositionOnLaunchpad) {
		try {
			if (title != null) {
				return title;
			}
			if (type == null || type == LaunchTypeEnum.EMPTY) {
				return LaunchTypeEnum.EMPTY.getTitle();
			}
			if (type == LaunchTypeEnum.APPLICATION) {
				try {
					PackageManager pm = context.getPackageManager();
					// data may hold "package#activity"; the label is looked up by the package.
					ApplicationInfo ai = pm.getApplicationInfo(getApplicationPackage(), 0);
					return pm.getApplicationLabel(ai);
				} catch (NameNotFoundException ex) {
					return data;
				}
			} else if (type == LaunchTypeEnum.SHORTCUT) {
				// Only reached when title is null, so a shortcut without a stored title shows its
				// data.
				return data;
			} else if (type == LaunchTypeEnum.ACTION) {
				return ActionEnum.valueOf(data).getTitle();
			} else if (type == LaunchTypeEnum.LAUNCHPAD) {
				String launchpadTitle = LaunchTypeEnum.LAUNCHPAD.getTitle();
				if(applyPositionOnLaunchpad) {
					// Launchpads are titled by their position message followed by the launchpad
					// title.
					LaunchpadTypeEnum position = getProperty(LaunchPropertyKey.POSITION);
					return context.getString(position.getMessageKey()) + " " + launchpadTitle;
				} else {
					return launchpadTitle;
				}
			} else {
				return data;
			}
		} catch (Exception ex) {
			return data;
		}
	}

	/**
	 * Resolves in this order: empty types get a fixed drawable, then any stored icon reference is
	 * decoded whatever the type, and only then are application, shortcut, action and launchpad
	 * defaults derived from data. Any failure yields null.
	 */
	public Drawable getIconDrawable(Context context) {
		Drawable result = null;

		try {
			String[] ss;

			if (type == null || type == LaunchTypeEnum.EMPTY) {
				result = context.getResources().getDrawable(R.drawable.ic_empty_launch);
			} else if (icon != null) {
				PackageManager pm = context.getPackageManager();
				// For "pkg#$123" the split gives the package and "$123", read as resource id 123;
				// for "pkg#name" the name is looked up among that package's resources.
				ss = icon.split("#");
				if(ss[0].equals("bitmap")) {
				    String base64EncodedString = icon.substring("bitmap#".length());
				    byte[] decodedBytes = Base64.decode(base64EncodedString, Base64.DEFAULT);
				    Bitmap bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
				    result = new BitmapDrawable(context.getResources(), bmp);
				} else {
					Resources res = pm.getResourcesForApplication(ss[0]);
					int resid;
					if (ss[1].startsWith("$")) {
						// Explicit icon format
						resid = Integer.parseInt(ss[1].substring(1));
					} else {
						resid = res.getIdentifier(ss[1], "drawable", ss[0]);
					}
					result = res.getDrawable(resid);
				}
			} else if (type == LaunchTypeEnum.APPLICATION) {
				try {
					PackageManager pm = context.getPackageManager();
					if (icon != null) {
						SLF.v("Resolve icon0: " + icon);
						ss = icon.split("#");
						if(ss[0].equals("bitmap")) {
						    String base64EncodedString = icon.substring("bitmap#".length());
						    byte[] decodedBytes = Base64.decode(base64EncodedString, Base64.DEFAULT);
						    Bitmap bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

							result = new BitmapDrawable(bmp);
						} else {
							Resources res = pm.getResourcesForApplication(ss[0]);
							int resid;
							if (ss[1].startsWith("$")) {
								// Explicit icon format
								resid = Integer.parseInt(ss[1].substring(1));
							} else {
								resid = res.getIdentifier(ss[1], "drawable", ss[0]);
							}
							result = res.getDrawable(resid);
						}
					} else {
						// With no stored icon, the app's own icon is read through a context
						// created for its package.
						String pack = getApplicationPackage();
						SLF.v("Resolve icon1: " + pack);
						ApplicationInfo ai = pm.getApplicationInfo(pack, 0);
						SLF.v("Resolve icon2: " + pack + " " + ai.icon);

						Context ctx = context.createPackageContext(pack, Context.CONTEXT_IGNORE_SECURITY);
						Resources res = ctx.getResources();
						WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
						DisplayMetrics metrics = new DisplayMetrics();
						windowManager.getDefaultDisplay().getMetrics(metrics);
						//0,75=ldpi, 1=mdpi (160dpi), 1,5=hdpi (240dpi), 2=xhdpi(320dpi), 3=xxhdpi(480dpi)
						
						// Save current density
						int originalDensity = metrics.densityDpi; 
						// Set mandatory icon density
						metrics.densityDpi = DisplayMetrics.DENSITY_XXHIGH;
						// To apply the mandatory density
						ctx.getResources().updateConfiguration(null, metrics);
						
						result = res.getDrawable(ai.icon);
						
						// Restore original density
						metrics.densityDpi = originalDensity;
						// To apply the original density
						ctx.getResources().updateConfiguration(null, metrics);
					}
				} catch (NameNotFoundException nnfex) {
					// Return default
				}
			} else if (type == LaunchTypeEnum.SHORTCUT) {
				try {
					PackageManager pm = context.getPackageManager();
					if (icon != null) {
						ss = icon.split("#");
						if(ss[0].equals("bitmap")) {
							SLF.v("Resolve shortcut icon0: bitmap");
						    String base64EncodedString = icon.substring("bitmap#".length());
						    byte[] decodedBytes = Base64.decode(base64EncodedString, Base64.DEFAULT);
						    Bitmap bmp = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

							result = new BitmapDrawable(context.getResources(), bmp);
						} else {
							SLF.v("Resolve shortcut icon1: " + icon);
							Resources res = pm.getResourcesForApplication(ss[0]);
							int resid = res.getIdentifier(ss[1], "drawable", ss[0]);
							result = res.getDrawable(resid);
						}
					} else {
					    // A shortcut's data is the URI written by setShortcut, turned back into an
					    // intent here.
					    Intent shortcutIntent = Intent.getIntent(data);
						// An intent naming only its component has no package of its own.
						ApplicationInfo ai = pm.getApplicationInfo(shortcutIntent.getPackage() != null ? shortcutIntent.getPackage() : shortcutIntent.getComponent().getPackageName(), 0);
						// Loads the owning application's icon, not that of the shortcut's target
						// activity.
						result = ai.loadIcon(pm);
					}
				} catch (Exception ex) {
					// Return default
				}
			} else if (type == LaunchTypeEnum.ACTION) {
				result = context.getResources().getDrawable(ActionEnum.valueOf(data).getIcon());
			} else if (type == LaunchTypeEnum.LAUNCHPAD) {
				result = context.getResources().getDrawable(R.drawable.ic_view_module_grey600_48dp);
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Stores title and data directly and clears the icon, so getIconDrawable derives it again from
	 * the package.
	 */
	public void setApplication(CharSequence title, String data) {
		this.title = title;
		this.data = data;
		this.icon = null;
	}

	public void setApplication(Context context, ResolveInfo app) {
		// Records the exact activity, so getApplicationIntent builds an explicit intent and
		// getApplicationPackage takes the part before '#'.
		data = app.activityInfo.packageName + "#" + app.activityInfo.name;
		try {
			title = app.loadLabel(context.getPackageManager());
		} catch (Exception ex) {
			// Can't set application label, ignore
		}
		try {
			PackageManager pm = context.getPackageManager();
			Resources res = pm.getResourcesForApplication(app.activityInfo.packageName);
			// getResourceName gives the fully qualified name, which getIconDrawable later passes
			// to getIdentifier.
			String resName = res.getResourceName(app.activityInfo.icon);
			icon = app.activityInfo.packageName + "#" + resName;
		} catch (Exception ex) {
			// Can't set application icon, ignore
		}
	}

	/**
	 * Copies type, data, title and icon only; this instance keeps its own properties and
	 * recentTask.
	 */
	public void copy(Launch other) {
		type = other.type;
		data = other.data;
		title = other.title;
		icon = other.icon;
	}

	public void setShortcut(Context context, ResolveInfo selectedShortcut, CharSequence name, Intent shortcutIntent,
			ShortcutIconResource iconResource, Bitmap bitmap) {
		this.title = name;
		// The intent is kept as a URI string; getIconDrawable parses it back to find the owning
		// package.
		data = shortcutIntent.toURI();
		// Icon sources in order of preference: an explicit icon resource, then the supplied bitmap
		// stored as Base64 PNG, then the icon of the activity that created the shortcut. If the
		// last lookup fails, the previous icon value stays.
		if (iconResource != null) {
			this.icon = iconResource.packageName + "#" + iconResource.resourceName;
		} else if (bitmap != null) {
	        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
	        byte[] byteArray = bytes.toByteArray();
		    this.icon = "bitmap#" + Base64.encodeToString(byteArray, Base64.DEFAULT);
		} else {
			try {
				PackageManager pm = context.getPackageManager();
				Resources res = pm.getResourcesForApplication(selectedShortcut.activityInfo.packageName);
				String resName = res.getResourceName(selectedShortcut.activityInfo.icon);
				this.icon = selectedShortcut.activityInfo.packageName + "#" + resName;
			} catch (Exception ex) {
				// Can't set application icon, ignore
			}
		}
	}

	/**
	 * Title and icon are cleared so both come from the action enum at display time; the type
	 * itself is not changed here.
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
	 * Each property is written by its key's own parser under its key name, all nested in a
	 * "properties" object.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject result = new JSONObject();
		result.put("type", type.name());
		if (title != null) {
			result.put("title", title);
		}
		if (icon != null) {
			result.put("icon", icon);
		}
		if (data != null) {
			result.put("data", data);
		}
		if (properties != null) {
			JSONObject props = new JSONObject();
			for (Entry<LaunchPropertyKey<?>, Object> entry : properties.entrySet()) {
				@SuppressWarnings("unchecked")
				JsonParser<Object> p = (JsonParser<Object>) entry.getKey().getParser();
				p.write(props, entry.getKey().getKey(), entry.getValue());
			}
			result.put("properties", props);
		}
		return result;
	}

	public boolean fromJson(JSONObject json) throws JSONException {

		// Missing fields take defaults: type EMPTY and null strings. Properties whose key valueOf
		// maps to null, or whose value fails to parse, are skipped. Returns true whenever nothing
		// throws.
		type = JsonUtil.parse(json, "type", LaunchTypeEnum.EMPTY);
		title = JsonUtil.parse(json, "title", (String) null);
		icon = JsonUtil.parse(json, "icon", (String) null);
		data = JsonUtil.parse(json, "data", (String) null);

		if (json.has("properties")) {
			JSONObject props = json.getJSONObject("properties");
			properties = new HashMap<LaunchPropertyKey<?>, Object>();
			Iterator<String> keys = props.keys();
			while (keys.hasNext()) {
				LaunchPropertyKey<?> key = LaunchPropertyKey.valueOf(keys.next());
				if (key != null) {
					try {
						properties.put(key, key.getParser().parse(props, key.getKey()));
					} catch(Exception ex) {
						// Ignore
					}
				}
			}
		}
		return true;
	}

	/**
	 * Reads either a JSON object or the pipe form "index|TYPE|title|icon|data" and returns the
	 * index, which is 0 for JSON input.
	 */
	public int fromURI(String uri) {
		String[] ss;
		int result = 0;
		
		// Text that starts with '{' but is not valid JSON is logged and then tried as the pipe
		// form.
		if(uri.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(uri);
				fromJson(json);
				return result;
			} catch(Exception ex) {
				SLF.e("Launch.fromURI", ex);
			}
		}
		
		try {
			// For "2|APPLICATION|Title||pkg#Main" the result is 2, the title "Title", the icon
			// null and the data "pkg#Main"; empty or absent fields become null.
			ss = uri.split("\\|");
			result = Integer.parseInt(ss[0]);
			type = LaunchTypeEnum.valueOf(ss[1]);
			title = (ss.length > 2 && ss[2].length() > 0) ? ss[2] : null;
			icon = (ss.length > 3 && ss[3].length() > 0) ? ss[3] : null;
			data = (ss.length > 4 && ss[4].length() > 0) ? ss[4] : null;
			// A launchpad's data names its position; when it is absent or unknown, CENTER is
			// stored as the POSITION property.
			if (type == LaunchTypeEnum.LAUNCHPAD) {
				LaunchpadTypeEnum val = LaunchpadTypeEnum.CENTER;
				try {
					val = LaunchpadTypeEnum.valueOf(data);
				} catch(Exception ex1) {
					// Leave default position
				}
				setLaunchpadPosition(val);
			}
		} catch (Exception ex) {
			// On failure, fields set before the error stay set.
			// Leave default values
		}
		return result;
	}

	public String getData() {
		return data;
	}

	public void setLaunchpadPosition(LaunchpadTypeEnum val) {
		setProperty(LaunchPropertyKey.POSITION, val);
	}

	/**
	 * "pkg#cls" gives an explicit ACTION_MAIN intent; a bare package uses the package's launch
	 * intent, which the PackageManager returns as null when none exists.
	 */
	public Intent getApplicationIntent(Context context) {
		String[] pkgCls;
		Intent intent;

		pkgCls = data.split("#");
		if (pkgCls.length > 1) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(pkgCls[0], pkgCls[1]);
		} else {
			intent = context.getPackageManager().getLaunchIntentForPackage(data);
		}
		return intent;
	}

	public String getApplicationPackage() {
		String result;

		// A recent task takes precedence over data, since setApplication(Context, RecentTaskInfo)
		// leaves data untouched.
		if (recentTask != null) {
			result = recentTask.baseIntent.getComponent().getPackageName();
		} else {
			String[] ss = data.split("#");
			result = (ss.length > 1) ? ss[0] : data;
		}
		return result;
	}

	public void setApplication(Context context, RecentTaskInfo task) {
		PackageManager pm = context.getPackageManager();
		// A package that cannot be found gives an empty title, so getTitle returns "" rather than
		// data.
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(task.baseIntent.getComponent().getPackageName(), 0);
			title = pm.getApplicationLabel(appInfo);
		} catch (NameNotFoundException ex) {
			title = "";
		}
		// Get icon id reference only
		ResolveInfo info = pm.resolveActivity(task.baseIntent, PackageManager.MATCH_DEFAULT_ONLY);
		SLF.v("Launch: " + task.baseIntent.getComponent() + " " + title + " " + info);
		if (info != null) {
			// Special application reference using '$iconNumber' instead of icon name
			icon = task.baseIntent.getComponent().getPackageName() + "#" + "$" + info.getIconResource();
		}
		// Kept so getApplicationPackage reads the package from the task's component.
		recentTask = task;
	}

    public RecentTaskInfo getRecentTask() {
    	return recentTask;
    }

	public int getIconId() {
		// Any type other than action and launchpad gets the platform alert frame drawable.
		return (type == LaunchTypeEnum.ACTION) ? ActionEnum.valueOf(data).getIcon() : (type == LaunchTypeEnum.LAUNCHPAD) ? R.drawable.ic_launchpad : android.R.drawable.alert_dark_frame;
	}

	public ActionEnum getAction() {
		// Null for other types and for data that names no ActionEnum constant, which is also
		// logged.
		ActionEnum result = null;
		if (getType() == LaunchTypeEnum.ACTION) {
			try {
				result = ActionEnum.valueOf(getData());
			} catch (Exception ex) {
				SLF.e("Action mapping not found: " + getData(), ex);
			}
		}
		return result;
	}

	public <T> void setProperty(LaunchPropertyKey<T> key, T val) {
		if (properties == null) {
			properties = new HashMap<LaunchPropertyKey<?>, Object>();
		}
		properties.put(key, val);
	}

	@SuppressWarnings("unchecked")
	public <T> T getProperty(LaunchPropertyKey<T> key) {
		// A missing key or a stored null falls back to the key's default, so getTitle can read
		// POSITION without a prior set.
		T result = (properties != null) ? (T) properties.get(key) : null;
		if (result == null) {
			result = key.getDefaultValue();
		}
		return result;
	}

	public void setIconPng(byte[] byteArray) {
		// Same "bitmap#" Base64 form that setShortcut writes and getIconDrawable decodes.
		this.icon = "bitmap#" + Base64.encodeToString(byteArray, Base64.DEFAULT);
	}

	public void setIconData(String iconData) {
		// Stored as given, in any of the reference forms read by getIconDrawable; no check is
		// made.
		this.icon = iconData;
	}

	public String getIconData() {
		return this.icon;
	}
}
