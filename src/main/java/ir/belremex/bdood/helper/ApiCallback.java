/*
 * Wraps Retrofit callbacks for OperationResult responses. An HTTP 401 outside the splash screen
 * sends the user to the splash page instead of reaching the subclass, and exceptions thrown by the
 * subclass handlers are logged rather than propagated. Subclasses implement onApiResponse and
 * onApiFailure, while onResponse and onFailure are final, so this routing cannot be bypassed.
 */
package ir.belremex.bdood.helper;

import android.app.Activity;
import android.util.Log;

import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.presenter.activity.SplashActivity;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<OperationResult<T>> {

    private final String TAG = ApiCallback.class.getSimpleName();

    private Activity mActivity;

    public ApiCallback(Activity activity) {
        mActivity = activity;
    }

    public abstract void onApiResponse(Call<OperationResult<T>> call, Response<OperationResult<T>> response);
    public abstract void onApiFailure(Call<OperationResult<T>> call, Throwable t);

    @Override
    public final void onResponse(Call<OperationResult<T>> call, Response<OperationResult<T>> response) {
        try {
            // The SplashActivity check keeps a 401 received on the splash screen from reopening
            // it; on that screen the subclass handles the 401 itself.
            if (HttpURLConnection.HTTP_UNAUTHORIZED == response.code() && !(mActivity instanceof SplashActivity)) {
                PageHandler.getInstance().SplashActivity(mActivity);
            } else {
                onApiResponse(call, response);
            }
        } catch (Exception ex) {
            Log.e(TAG, "onApiResponse failed", ex);
        }
    }

    @Override
    public final void onFailure(Call<OperationResult<T>> call, Throwable t) {
        try {
            onApiFailure(call, t);
        } catch (Exception ex) {
            Log.e(TAG, "onApiFailure failed", ex);
        }
    }

}
