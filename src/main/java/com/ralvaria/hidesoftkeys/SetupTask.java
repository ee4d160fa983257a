/*
 * Prepares the app's root environment. It grants WRITE_SECURE_SETTINGS through pm, copies the
 * bundled busybox and RemoteContext.jar assets into the files directory when they are missing or
 * fail the MD5 check, and then sends a ping through the root context. These steps run in
 * doInBackground in that order. onPostExecute then starts SaveWallpaperTask, runs the listener and
 * closes the progress dialog. prepareExecutable uses fileExists and MD5.checkMD5 to decide whether
 * to rewrite a file, and writeAsset does the copying.
 */
package com.ralvaria.hidesoftkeys;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ralvaria.hidesoftkeys.util.MD5;
import com.ralvaria.hidesoftkeys.util.NavBarUtils;
import com.ralvaria.hidesoftkeys.util.ProcessUtil;
import com.ralvaria.hidesoftkeys.util.RootAppUtil;
import com.ralvaria.slf.SLF;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class SetupTask extends AsyncTask<Void, Void, Void> {

    private ProgressDialog dialog = null;
    /**
     * Defaults to true. setShowProgress only has an effect when called before execute, because
     * onPreExecute reads this field.
     */
    private boolean showProgress = true;
    private Runnable setupListener;
    private Context context;
    private boolean versionUpdate;

    public SetupTask(Context context, boolean versionUpdate, Runnable setupListener) {
        // Logging is set up here so that every later SLF call in the task already has a context.
        SLF.init(context);
        this.versionUpdate = versionUpdate;
        this.context = context;
        this.setupListener = setupListener;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    Context getContext() {
        return context;
    }

    @Override protected void onPreExecute() {
        // The dialog appears only when both flags are true, so a run with versionUpdate false
        // stays silent.
        if (showProgress && versionUpdate) {
            dialog = new ProgressDialog(context);
            dialog.setTitle("Setup");
            dialog.setMessage("Setup environment...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public Void doInBackground(final Void... args) {
        
        SLF.d("pm grant");
        ProcessUtil.execAsInit(context, new String[]{
                "pm grant "+context.getPackageName()+" android.permission.WRITE_SECURE_SETTINGS"});
        
        // busybox keeps its asset name and gets mode 750; its owner is unchanged because owner is
        // null.
        prepareExecutable("busybox", null, null, 750, null);

        // The jar is stored as the package name plus ".jar". It skips chmod because permission is
        // -1, and it is chowned to 0.0.
        prepareExecutable("RemoteContext.jar",
                context.getPackageName() + ".jar", null, -1, "0.0");
        
        // test ping
        RootAppUtil.getRootContext(context).runCommand("ping");

        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        // Setup is done: the wallpaper backup that the hide paths restore is saved in the
        // background.
        new SaveWallpaperTask(this).execute();

        // Listener errors are logged, so the dialog below is still dismissed.
        try {
            if (setupListener != null) {
                setupListener.run();
            }
        } catch (Exception ex) {
            SLF.e("setup", ex);
        }

        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                SLF.e("setup", e);
            }
        }
    }
    
    /**
     * Lists the path through a root shell and returns true only if an output line equals the path
     * exactly. Any other output, such as an error message, counts as absent.
     */
    private boolean fileExists(String file) {
        List<String> result = ProcessUtil.execAsInit(context, true, new String[]{"ls "+file+"|cat"});
        for (String line : result) {
            SLF.d("fileExists: " + line);
            if (line.equals(file)) return true;
        }
        
        return false;
    }

    /**
     * Returns false only when the target exists and the MD5 check passes, meaning nothing was
     * written. It returns true after a rewrite, and also when an exception was logged partway
     * through.
     */
    private boolean prepareExecutable(String assetName, String targetName, String copyDir, int permission, String owner) {
        try {
            File filesDir = new File(context.getFilesDir().getAbsolutePath());
            filesDir.mkdirs();

            if (targetName == null) {
                targetName = assetName;
            }
            
            File local = context.getFileStreamPath(targetName);
            SLF.d("Setup File: "+assetName);
            
            // When copyDir is null, as in both calls from doInBackground, the target is the file
            // in the app's files directory.
            File dstFile = copyDir == null ? local : new File(copyDir + "/" + targetName);
            
            // check if file exists
            if (fileExists(dstFile.getAbsolutePath())) {
                // check if same MD5
                if (MD5.checkMD5(context, assetName)) {
                    SLF.d("MD5 match: " + targetName);
                    return false;
                }
                SLF.d("MD5 is different: "+targetName);
                SLF.d("Remove: "+dstFile.getAbsolutePath());
                // A stale file is removed through the root shell before the asset is written
                // again.
                ProcessUtil.execAsInit(context, true, new String[]{"rm -rf "+dstFile.getAbsolutePath()});
            } else {
                SLF.d("Create new: "+targetName);
            }
            
            // write file to local storage
            writeAsset(assetName, local);

            if (permission >= 0) {
                ProcessUtil.execAsInit(context, new String[] { "chmod " + permission + " " + local.getAbsolutePath() });
            }

            if (owner != null) {
                ProcessUtil.execAsInit(context, new String[] { "chown " + owner + " " + local.getAbsolutePath() });
            }

            // This branch puts a root-owned copy in copyDir with the same mode as the local file.
            if (copyDir != null) {
                ProcessUtil.execAsInit(context, new String[]{"cat " + local.getAbsolutePath() + " > " + copyDir + targetName});
                ProcessUtil.execAsInit(context, new String[] { "chown 0.0 " + copyDir + targetName });
                ProcessUtil.execAsInit(context, new String[] { "chmod " + permission + " " + copyDir + targetName });
            }
            
            // The .md5 asset is written last, after the file itself and its mode and owner
            // changes.
            String md5file = assetName + ".md5";
            writeAsset(md5file, context.getFileStreamPath(md5file));
            
        } catch (Exception e) {
            SLF.e("ERROR " + assetName, e);
        }

        return true;
    }

    /**
     * Copies one byte at a time through buffered streams. Errors are logged and not thrown, so
     * prepareExecutable carries on after a failed copy.
     */
    private void writeAsset(String assetName, File file) {
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;
        try {
            inStream = new BufferedInputStream(context.getAssets().open(assetName));
            outStream = new BufferedOutputStream(new FileOutputStream(file));

            for (;;) {
                int val = inStream.read();
                if (val == -1) {
                    break;
                }
                outStream.write(val);
            }
        } catch (Exception e) {
            SLF.e("Write asset: " + assetName, e);
        } finally {
            try {
                if (inStream != null) inStream.close();
                if (outStream != null) outStream.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Static nested task that holds only the SetupTask. On a worker thread it passes that task's
     * context to NavBarUtils.saveWallpaper.
     */
    static class SaveWallpaperTask extends AsyncTask<Void, Void, Void> {
        final SetupTask setupTask;

        SaveWallpaperTask(SetupTask setupTask) {
            this.setupTask = setupTask;
        }

        @Override
        protected Void doInBackground(Void ... params) {
            NavBarUtils.saveWallpaper(setupTask.getContext());
            return null;
        }
    }
}
