// Stand-in for Firebase JobDispatcher's JobParameters (com.firebase.jobdispatcher); the app reads none of it.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
