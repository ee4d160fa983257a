/*
 * Starts one remote helper process with app_process from a root shell and sends it line commands
 * through a named pipe in the app's files directory. getRootContext builds a single cached
 * RootContext on first use, using the system-app su command when isLollipop holds and
 * isMarshmallow does not, and plain su otherwise. The helper's replies appear on the root shell's
 * output, which runCommandWithOutput records and reads back. A shell or pipe error clears the
 * cached context, so the next getRootContext builds a fresh one.
 */
package com.ralvaria.hidesoftkeys.util;

import android.content.Context;

import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.hidesoftkeys.RootAvailableTask;
import com.ralvaria.slf.SLF;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RootAppUtil {

	/**
	 * Cleared by RootContext on errors, which makes the next getRootContext create a new instance.
	 */
	private static RootContext mRootContext = null;

	public static RootContext getRootContext( Context context ) {
		if (mRootContext == null) {
			// workingDir is the app's files directory (where SetupTask installs the jar),
			// classPath workingDir + "x.y.jar" for package x.y.
			String workingDir = context.getFilesDir().getAbsolutePath() + "/";
			String classPath = workingDir + context.getPackageName() + ".jar";

			if (VersionUtil.isLollipop()
					&& !VersionUtil.isMarshmallow()) {
				mRootContext = new RootContext(context,
						ProcessUtil.getSystemAppShellCmd(context),
						workingDir,
						classPath);
			} else {
				mRootContext = new RootContext(context,
						ProcessUtil.SU_CMD,
						workingDir,
						classPath);
			}
		}
		return mRootContext;
	}
	
	/**
	 * Owns one root shell and the pipe to the helper; init runs at construction and again before
	 * every command, doing nothing once initialized.
	 */
	public static class RootContext {
		private String shellCmd;
		private String workingDir;
		private String classPath;
		private boolean initialized = false;
		private RandomAccessFile pipeStream;
		private Shell shell;
		private Context context;

		RootContext(Context context, String shellCmd, String workingDir, String classPath) {
			this.shellCmd = shellCmd;
			this.workingDir = workingDir;
			this.classPath = classPath;
			this.context = context;
			init();
		}

		private void init() {
			// initialized is set only after the pipe is open and the launch commands were written,
			// so any earlier failure, or su not yet being available, leaves it false and the next
			// command retries.
			if (!initialized && RootAvailableTask.isSuAvailable()) {
				try {
					shell = new Shell(shellCmd);
					// Exported in the shell itself, so the app_process started later from the same
					// shell finds the helper class in the jar.
					system( "export CLASSPATH=" + classPath);
					system("log -p i -t HideSoftKeys CLASSPATH=$CLASSPATH");

					String export = "";

					String pipePath = workingDir + ".pipe";
					File pipeFile = new File(pipePath);
					// The FIFO is made as the app user, not root; if mkfifo fails the file still
					// does not exist and init ends without setting initialized.
					if (!pipeFile.exists()) {
						ProcessUtil.execAsApp(workingDir + "busybox mkfifo " + pipePath);
					}
					if (pipeFile.exists()) {
						// Opening a FIFO read-write does not block waiting for the other end on
						// Linux, unlike a write-only open.
						pipeStream = new RandomAccessFile(pipeFile, "rw");
						shell.setDataOutput(pipeStream);

							try {
								if (VersionUtil.isLollipop()) {
									SLF.d("Lollipop");
									system( export + "app_process " + workingDir + " com.ralvaria.remote.RemoteContext "
											+ pipePath
											+ (SLF.verboseRemote ? " d" : ""));
									system("echo 0");
								} else if (VersionUtil.isKitKat()) {
										// Recording starts before the launch so the helper's first
										// reply can be read; the finally stops it on every branch.
										shell.startOutputRecording();
										system( export + "runcon u:r:system_app:s0 " + "app_process " + workingDir + " com.ralvaria.remote.RemoteContext "
												+ pipePath
												+ (SLF.verboseRemote ? " d" : ""));
										system("echo 0");
										String response = shell.getOutputLine(1000);
										SLF.d("Remote init: " + response);
										// Retry without runcon if the remote side did not report ready
										if (response == null || !response.equals("Ready")) {
											system( export + "app_process " + workingDir + " com.ralvaria.remote.RemoteContext "
													+ pipePath
													+ (SLF.verboseRemote ? " d" : ""));
										}
								} else {
						    	system( export + "app_process " + workingDir + " com.ralvaria.remote.RemoteContext "
							         + pipePath
							         + (SLF.verboseRemote ? " d" : ""));
								}
							} finally {
								shell.stopOutputRecording(false);
							}
						

						initialized = true;
					}
				} catch (Exception e) {
					SLF.e("RootContext.init", e);
				}
			}
		}

		/**
		 * On failure clears the shared context so the next getRootContext rebuilds it.
		 */
		private synchronized void system( final String cmd) {
			SLF.v("Root context: '" + cmd + "'" );
			try {
				shell.exec(context, cmd + '\n');
			} catch (Exception e) {
				SLF.e("RootContext.system", e);
				mRootContext = null;
			}
		}

		/**
		 * Writes cmd and a newline as ASCII to the pipe and reads nothing back; does nothing when
		 * su is unavailable. If init never opened the pipe, pipeStream is null and the write lands
		 * in the catch.
		 */
		public void runCommand(final String cmd) {
			if (RootAvailableTask.isSuAvailable()) {
				init();
				SLF.v("RemoteContext pipe: '" + cmd + "'");
				try {
					pipeStream.write((cmd + '\n').getBytes("ASCII"));
				} catch (Exception e) {
					SLF.e("RootContext.system", e);
					mRootContext = null;
					initialized = false;
					// The next init opens a new pipe and shell, so these are let go.
					try { closeProcess(); } catch (Exception ignored) { }

				}
			}
		}

		/**
		 * Collects shell output lines until a one-second gap and returns them; returns an empty
		 * list when su is unavailable or the write fails.
		 */
		public List<String> runCommandWithOutput(final String cmd) {
			if (RootAvailableTask.isSuAvailable()) {
				init();
				SLF.v("RemoteContext pipe: '" + cmd + "'");
				try {
					shell.startOutputRecording();
					pipeStream.write((cmd + '\n').getBytes("ASCII"));
					List<String> results = new ArrayList<>();
					while (true) {
						String result = shell.getOutputLine(1000);
						if (result == null) {
							break;
						}
						results.add(result);
					}
					return results;
				} catch (Exception e) {
					SLF.e("RootContext.system", e);
					mRootContext = null;
					initialized = false;
					// The next init opens a new pipe and shell, so these are let go.
					try { closeProcess(); } catch (Exception ignored) { }
				} finally {
					// shell is null when init failed before creating it.
					if (shell != null) {
						shell.stopOutputRecording(false);
					}
				}

			}
			return Collections.emptyList();
		}


		/**
		 * Destroys only the shell; the pipe stream is not closed here.
		 */
		public void closeProcess() throws Exception {
			shell.destroy(context);
		}
	}



}
