/*
 * Reads a trip's cached locations back from a file in the app cache directory named after the trip
 * id, one JSON object per line, in the format LocationCacheWriter produces. The constructor opens
 * the file. read(listener) parses it on a single worker thread and delivers the result, or null,
 * on the main thread. Each instance serves only one read, because the private read closes the file
 * and the worker shuts down after the first request.
 */
package ir.belremex.bdood.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import ir.belremex.bdood.model.entity.networkSend._ModelTripLocation;
import ir.belremex.bdood.model.entity.networkSend._ModelTripLocationData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationCacheReader {

    private String mTripId;
    private BufferedReader mReader;
    private Gson mGson;
    private ExecutorService mWorker;

    public LocationCacheReader(Context context, String tripId) {
        mTripId = tripId;
        mWorker = Executors.newSingleThreadExecutor();
        mGson = new GsonBuilder()
                .serializeNulls()
                .create();

        // Uses the same name pattern as LocationCacheWriter, so trip id 42 gives 42.bdood. A
        // missing file leaves mReader null, and reads then yield null.
        File cacheFile = new File(context.getCacheDir(), tripId + ".bdood");
        try {
            mReader = new BufferedReader(new FileReader(cacheFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes the reader to its end and closes it: a reader reads its file once.
     */
    private _ModelTripLocationData read() {
        // Null here means the file could not be opened during construction.
        if (mReader == null)
            return null;

        try {
            _ModelTripLocationData data = new _ModelTripLocationData();
            data.setTripId(mTripId);

            List<_ModelTripLocation> locations = new ArrayList<>();
            String line;
            while ((line = mReader.readLine()) != null) {
                try {
                    // A malformed line is skipped and the rest still load, so one bad line does
                    // not lose the whole trip.
                    locations.add(mGson.fromJson(line, _ModelTripLocation.class));
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            data.setTripLocations(locations);
            mReader.close();

            return data;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached after an IOException, in which case the listener receives null.
        return null;
    }

    /**
     * Parsing runs on a single background thread, and the listener is always called on the main
     * thread. A null listener means nothing is read. The worker ends after this read.
     */
    public void read(final onReadListener listener) {
        if (listener != null) {
            mWorker.execute(new Runnable() {
                @Override
                public void run() {
                    final _ModelTripLocationData data = read();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRead(data);
                        }
                    });
                }
            });
            mWorker.shutdown();
        }
    }

    public interface onReadListener {
        void onRead(_ModelTripLocationData data);
    }

}
