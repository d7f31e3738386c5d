/*
 * Splits a millisecond duration into 1800-second blocks, percent progress through the current
 * block, and hour, minute, second and millisecond remainders, all fixed at construction.
 */
package ir.belremex.bdood.model.entity.inAppModels;

import java.util.concurrent.TimeUnit;

public class TripDurationInfo {
    private final long mTripCount;
    private final int mTripProgress;
    private final long mHour;
    private final long mMinutes;
    private final long mSeconds;
    private final long mMilliSeconds;

    public TripDurationInfo(long duration) {
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
        // Counting starts at 1, so zero ms is one block; 3,700,000 ms is 3700 s, 3700/1800 = 2,
        // plus 1 gives 3.
        mTripCount = (seconds / 1800) + 1;
        long secondsForProgess = seconds % 1800;
        // Truncated percent: 100 leftover seconds give 100*100/1800 = 5.55, stored as 5.
        mTripProgress = (int) ((double) secondsForProgess * 100 / (double) 1800);
        mHour = TimeUnit.MILLISECONDS.toHours(duration);
        // Subtracting each unit first makes minutes, seconds and milliseconds remainders, not
        // totals.
        duration = duration - TimeUnit.HOURS.toMillis(mHour);
        mMinutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration = duration - TimeUnit.MINUTES.toMillis(mMinutes);
        mSeconds = TimeUnit.MILLISECONDS.toSeconds(duration);
        duration = duration - TimeUnit.SECONDS.toMillis(mSeconds);
        mMilliSeconds = duration;
    }

    public long getHour() {
        return mHour;
    }

    public long getMinutes() {
        return mMinutes;
    }

    public long getSeconds() {
        return mSeconds;
    }

    public long getMilliSeconds() {
        return mMilliSeconds;
    }

    public long getTripCount() {
        return mTripCount;
    }

    public int getTripProgress() {
        return mTripProgress;
    }
}
