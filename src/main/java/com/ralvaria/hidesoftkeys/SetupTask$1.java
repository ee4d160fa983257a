package com.ralvaria.hidesoftkeys;

import android.os.AsyncTask;

import com.ralvaria.hidesoftkeys.util.NavBarUtils;

/**
 * Background task that saves the wallpaper through NavBarUtils, using the context of the given
 * SetupTask.
 */
class SetupTask$1 extends AsyncTask<Void, Void, Void> {
    final SetupTask setupTask;
    
    SetupTask$1(SetupTask setupTask) {
        this.setupTask = setupTask;
    }
    
    @Override
    protected Void doInBackground(Void ... params) {
        NavBarUtils.saveWallpaper(setupTask.getContext());
        return null;
    }
}
