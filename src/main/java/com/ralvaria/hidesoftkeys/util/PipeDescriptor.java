/*
 * Creates a named pipe under the app's files directory when it does not exist yet, by running
 * busybox mkfifo through ProcessUtil.execAsApp, and then opens it as a read-write
 * RandomAccessFile. Callers read from it through getInputStream, whose wrapper shares that one
 * file handle.
 */
package com.ralvaria.hidesoftkeys.util;

import android.content.Context;

import com.ralvaria.slf.SLF;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class PipeDescriptor {
    private String pipePath;
    private RandomAccessFile pipeStream;

    public PipeDescriptor(Context ctx, String name) {
        final String appPath = ctx.getFilesDir().getAbsolutePath() + "/";

        pipePath = appPath + name;
        File pipe = new File(pipePath);
        // The busybox binary is expected in the same files directory as the pipe.
        if (!pipe.exists()) {
            ProcessUtil.execAsApp(appPath + "busybox mkfifo " + pipePath);
        }

        pipeStream = null;
        // Checked again because the mkfifo command may not have created the file; pipeStream stays
        // null in that case or when opening fails.
        if (pipe.exists()) {
            try {
                pipeStream = new RandomAccessFile(pipe, "rw");
            } catch (FileNotFoundException e) {
                SLF.e("openPipe: " + name, e);
            }
        }
    }

    public String getPipePath() {
        return pipePath;
    }

    public RandomAccessFile getPipeStream() {
        return pipeStream;
    }

    /**
     * Each call makes a new wrapper around the same RandomAccessFile, so all wrappers share one
     * handle.
     */
    public InputStream getInputStream() {
        return pipeStream != null ? new RandomAccessFileInputStream(pipeStream) : null;
    }


    public static class RandomAccessFileInputStream extends InputStream {
        private RandomAccessFile raf;

        private RandomAccessFileInputStream(RandomAccessFile raf) {
            this.raf = raf;
        }

        @Override
        public int read() throws IOException {
            return raf.read();
        }

        /**
         * Returns what the pipe holds now, as the pipe's own read does, instead of waiting for len
         * bytes.
         */
        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return raf.read(b, off, len);
        }

        @Override
        public void close() throws IOException {
            // Closes the shared RandomAccessFile, so the object returned by getPipeStream and
            // every other wrapper are closed too.
            raf.close();
        }
    }
}
