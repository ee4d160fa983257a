/*
 * Steps through recently used tasks for gesture-driven app switching. A cached snapshot of the
 * recent-task list and a cursor into it live in static fields shared by all callers. altTab starts
 * a cycle by taking the snapshot and clearing lastRecent; nextApp and prevApp then either rebuild
 * the snapshot when the live list has changed or move the cursor one step with wrap-around. Each
 * of these three first reloads the live list, takes its top entry as the current task and drops
 * home-screen tasks. Tasks are matched by component name through equalTasks, and refresh swaps a
 * cached entry for its live counterpart before it is returned.
 */
package com.ralvaria.gc.launch;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.Intent;

import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.hidesoftkeys.util.RootAppUtil;
import com.ralvaria.slf.SLF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Application trace manager across fingers movement.
 */
public class ApplicationCycleManager {
	/**
	 * Upper bound on the number of tasks kept in a cycle snapshot.
	 */
	public static final int MAX = 10;

	/**
	 * Snapshot being cycled through; position indexes into it and is only meaningful until the
	 * next rebuild.
	 */
	private static List<RecentTaskInfo> actualList = null;
	/**
	 * Live list seen at the last rebuild, compared by isListChanged; null right after altTab, so
	 * the next non-enforced step rebuilds.
	 */
	private static List<RecentTaskInfo> lastRecent = null;
	private static RecentTaskInfo currentTask = null;
	private static int position = 0;

	public static boolean isSameAsCurrent(RecentTaskInfo task) {
		return equalTasks(currentTask, task);
	}

	/**
	 * Wraps an index by a single list length, so it only handles indices from -size up to
	 * 2*size-1: with 5 tasks, -1 becomes 4 and 5 becomes 0. On an empty snapshot a negative index
	 * stays negative.
	 */
	private static int roundRobin(Context context, int pos) {
		if (pos < 0) {
			pos = pos + actualList.size();
		} else if (pos >= actualList.size()) {
			pos = pos - actualList.size();
		}
		return pos;
	}

	/**
	 * Peeks at the entry one step forward of the cursor without moving it; with 3 tasks and
	 * position 2 it returns entry 0.
	 */
	public static RecentTaskInfo getPrevApp(Context context, RecentTaskInfo currentTask) {
		RecentTaskInfo result = null;
		int pos;
		if (position < actualList.size()) {
			pos = position + 1;

			pos = roundRobin(context, pos);
			if (pos < actualList.size()) {
				result = actualList.get(pos);
			}
		}
		return result;
	}

	public static RecentTaskInfo getNextApp(Context context) {
		RecentTaskInfo result = null;
		int pos;

		// Peeks one step back without moving the cursor; returns null when the wrap lands back on
		// the cursor, as with a single-entry snapshot.
		pos = position - 1;
		pos = roundRobin(context, pos);
		if (pos >= 0 && pos < actualList.size() && pos != position) {
			result = actualList.get(pos);
		}
		return result;
	}

	public static RecentTaskInfo getCurrentApp() {
		return currentTask;
	}

	/**
	 * Removes home-category tasks from the given list itself, then limits it with subList, which
	 * is a view backed by that list rather than a copy; a null list yields a new empty list.
	 */
	private static List<RecentTaskInfo> cleanUp(Context context, List<RecentTaskInfo> list, boolean includeHome, int count) {
		List<RecentTaskInfo> result = null;
		if (list == null) {
			result = new ArrayList<RecentTaskInfo>();
		} else {
			// Discard launch home task if not configured and limit the result to count
			Iterator<RecentTaskInfo> iter = list.iterator();
			while (iter.hasNext()) {
				RecentTaskInfo task = iter.next();
				if (!includeHome) {
					if (task.baseIntent.getCategories() != null && task.baseIntent.getCategories().contains(Intent.CATEGORY_HOME)) {
						iter.remove();
					}
				}
			}

			result = (list.size() > count) ? list.subList(0, count) : list;
		}
		return result;
	}

	/**
	 * Return current recent list of tasks, optionally including home category launches, limited to count.
	 * 
	 * @param context
	 * @param includeHome
	 * @param count
	 * @return
	 */
	public static List<RecentTaskInfo> getRecentList(Context context, boolean includeHome, int count) {
		// Five extra entries are requested so that up to count can remain after home tasks are
		// removed.
		int countParam = count + 5;
		List<RecentTaskInfo> result;

		if (VersionUtil.isLollipop()) {
			// On Lollipop the list comes from a root shell command whose output lines are split at
			// the first two colons into id, persistent id and an intent URI; a line that fails to
			// parse is logged and dropped.
			String args = "getrecenttasks " + countParam + " " + ActivityManager.RECENT_IGNORE_UNAVAILABLE + " 0";
			List<String> appList = RootAppUtil.getRootContext(context).runCommandWithOutput(args);
			result = new ArrayList<RecentTaskInfo>(appList.size());
			for (String recentStr : appList) {
				try {
					RecentTaskInfo task = new RecentTaskInfo();
					int pos = recentStr.indexOf(':');
					task.id = Integer.parseInt(recentStr.substring(0, pos));
					int last = recentStr.indexOf(':', pos + 1);
					task.persistentId = Integer.parseInt(recentStr.substring(pos + 1, last));
					task.baseIntent = Intent.parseUri(recentStr.substring(last + 1), 0);
					result.add(task);
				} catch (Exception ex) {
					SLF.e("getRecentList: " + recentStr, ex);
				}
			}
			result = cleanUp(context, result, includeHome, count);
		} else {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			result = am.getRecentTasks(countParam, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
			result = cleanUp(context, result, includeHome, count);
		}
		return result;
	}

	/**
	 * Initial intent only returns the current application to ask for the next one.
	 * 
	 * @param context
	 * @param enforce
	 * @return
	 */
	public static RecentTaskInfo altTab(Context context, boolean enforce) {
		RecentTaskInfo result = null;
		List<RecentTaskInfo> recent = getRecentList(context, true, MAX);
		// The current task is taken before home tasks are removed, so a home screen in front
		// counts as current.
		currentTask = (recent != null && recent.size() > 0) ? recent.get(0) : null;
		recent = cleanUp(context, recent, false, MAX);
		// An AlertActivity on top is not treated as current; the second non-home task is used
		// instead.
		if (currentTask != null && currentTask.baseIntent.getComponent().flattenToShortString().contains("AlertActivity")) {
			currentTask = (recent != null && recent.size() > 1) ? recent.get(1) : null;
		}
		actualList = new ArrayList<RecentTaskInfo>(recent);
		// The cursor starts at 1 when the current app heads the snapshot, so the first result is
		// the previously used app; otherwise it starts at 0. With a single entry equal to current,
		// the clamp moves it back to 0 and the result stays null.
		position = (!actualList.isEmpty() && equalTasks(currentTask, actualList.get(0))) ? 1 : 0;
		if (position < 0) {
			position = 0;
		} else if (position >= actualList.size()) {
			position = actualList.size() - 1;
		} else {
			result = actualList.get(position);
		}
		lastRecent = null;
		return result;
	}

	public static RecentTaskInfo nextApp(Context context, boolean enforce) {
		RecentTaskInfo result = null;
		List<RecentTaskInfo> recent = getRecentList(context, true, MAX);
		currentTask = (recent != null && recent.size() > 0) ? recent.get(0) : null;
		recent = cleanUp(context, recent, false, MAX);
		// The first step after altTab, or any step after the live list changed, only rebuilds the
		// snapshot and returns null; enforce always steps instead.
		if (!enforce && (lastRecent == null || isListChanged(recent))) {
			actualList = new ArrayList<RecentTaskInfo>(recent);
			lastRecent = recent;
			position = 0;
		} else {
			// Steps backward with wrap-around; from position 0 in 4 tasks it moves to 3.
			position = roundRobin(context, position - 1);
			RecentTaskInfo task = (position >= 0 && position < actualList.size()) ? actualList.get(position) : null;
			position = Math.max(0, position);
			result = refresh(task, recent);
		}
		return result;
	}

	public static RecentTaskInfo prevApp(Context context, boolean enforce) {
		RecentTaskInfo result = null;
		List<RecentTaskInfo> recent = getRecentList(context, true, MAX);
		currentTask = (recent != null && recent.size() > 0) ? recent.get(0) : null;
		recent = cleanUp(context, recent, false, MAX);
		if (currentTask != null) {
			String taskShort = currentTask.baseIntent.getComponent().flattenToShortString();
			if (taskShort.contains("LaunchPad") || taskShort.contains("AlertActivity")) {
				// Skip the auxiliary launchpad or alert task
				currentTask = (recent != null && recent.size() > 1) ? recent.get(1) : null;
			}
		}
		if (!enforce && (lastRecent == null || isListChanged(recent))) {
			actualList = new ArrayList<RecentTaskInfo>(recent);
			lastRecent = recent;
			position = (!actualList.isEmpty() && equalTasks(currentTask, actualList.get(0))) ? 1 : 0;
		} else if (enforce || position < actualList.size() && equalTasks(currentTask, actualList.get(position))) {
			position = roundRobin(context, position + 1);
		}
		// Clamping leaves the result null whenever the cursor was out of range, for example on an
		// empty snapshot.
		if (position < 0) {
			position = 0;
		} else if (position >= actualList.size()) {
			position = actualList.size() - 1;
		} else {
			result = actualList.get(position);
		}
		return refresh(result, recent);
	}

	/**
	 * Refresh the result with the matching entry of the actual recent list.
	 * 
	 * @param result
	 * @param recent
	 * @return
	 */
	private static RecentTaskInfo refresh(RecentTaskInfo result, List<RecentTaskInfo> recent) {
		int i;

		// The match is by component, so the returned object carries the live list's fields; a task
		// absent from the live list is returned as given.
		if (result != null) {
			for (i = 0; i < recent.size(); i++) {
				if (equalTasks(recent.get(i), result)) {
					// lastRecent is null right after altTab, and may differ from recent when enforced.
					if (lastRecent != null && i < lastRecent.size() && equalTasks(lastRecent.get(i), result)) {
						lastRecent.set(i, recent.get(i));
					}
					result = recent.get(i);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Requires lastRecent to be non-null. The lists differ when their sizes differ or when any
	 * same-index pair has different components.
	 */
	private static boolean isListChanged(List<RecentTaskInfo> newList) {
		boolean result = true;
		if (newList.size() == lastRecent.size()) {
			result = false;
			for (int i = 0; i < newList.size(); i++) {
				if (!equalTasks(newList.get(i), lastRecent.get(i))) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public static boolean equalTasks(RecentTaskInfo t1, RecentTaskInfo t2) {
		// Tasks compare by flattened component only, so two tasks of the same activity are equal
		// whatever their ids; two nulls are also equal.
		String c1 = (t1 != null) ? t1.baseIntent.getComponent().flattenToString() : null;
		String c2 = (t2 != null) ? t2.baseIntent.getComponent().flattenToString() : null;
		return (c1 == c2) || (c1 != null && c2 != null && c1.equals(c2));
	}

	/**
	 * Move the given task to the top of the cached list of tasks, if it exists.
	 * 
	 * @param context
	 * @param itemToTop
	 */
	public static void update(Context context, RecentTaskInfo itemToTop) {
		// Removal uses the list's own equality rather than equalTasks, and the task is inserted at
		// the front even when nothing was removed.
		if (lastRecent != null) {
			lastRecent.remove(itemToTop);
			lastRecent.add(0, itemToTop);
		}
	}
}
