package ir.belremex.bdood.model.notification;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class bdoodJobService extends JobService{
    @Override
    public boolean onStartJob(final JobParameters job) {

        Log.d("MyJobService", "Performing long running task in scheduled job");

        // Returning false means the job finishes immediately and nothing continues in the
        // background.
        return false; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob( JobParameters jobParameters) {
        // Returning false means a stopped job is not rescheduled.
        return false; // Answers the question: "Should this job be retried?"
    }
}
