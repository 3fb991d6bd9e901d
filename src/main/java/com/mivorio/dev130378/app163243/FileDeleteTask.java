package com.mivorio.dev130378.app163243;

import android.os.AsyncTask;

import java.io.File;

/** Deletes a file in the background, then hands on to its DeleteCallback when that worked. */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        if (deleted) {
            callback.onDeleted();
        }
    }
}
