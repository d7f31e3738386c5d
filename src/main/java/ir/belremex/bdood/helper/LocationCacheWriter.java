/*
 * Appends trip locations to the trip's cache file, one JSON line each. Every write and the final
 * close are queued on one worker thread, so they run in call order off the caller's thread. Call
 * release once after the last write, because the shut-down executor rejects any later tasks.
 */
package ir.belremex.bdood.helper;

import android.content.Context;

import com.google.gson.Gson;

import ir.belremex.bdood.model.entity.networkSend._ModelTripLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationCacheWriter {

    private PrintWriter mWriter;

    private String mTripId;

    private Gson mGson;

    private ExecutorService mWorker;

    public LocationCacheWriter(Context context, String tripId) {
        mWorker = Executors.newSingleThreadExecutor();
        mTripId = tripId;
        mGson = new Gson();

        File cacheFile = new File(context.getCacheDir(), tripId + ".bdood");
        try {
            // Append mode keeps lines already in the file for the same trip instead of truncating
            // it.
            mWriter = new PrintWriter(new FileOutputStream(cacheFile, true));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeLine(final String txt) {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                mWriter.println(txt);
                // Flushing after each line keeps the file readable line by line while the trip is
                // still being recorded.
                mWriter.flush();
            }
        });
    }

    public void write(_ModelTripLocation location) {
        if (mWriter != null && location != null) {
            final String json = mGson.toJson(location);
            writeLine(json);
        }
    }

    /**
     * Closes the file on the worker, after the lines still queued there, and then lets the worker
     * end.
     */
    public void release() {
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                mWriter.flush();
                mWriter.close();
            }
        });
        mWorker.shutdown();
    }

}
