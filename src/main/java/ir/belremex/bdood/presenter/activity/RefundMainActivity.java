/*
 * Fetches the user's refundable amount on a single background thread when the screen opens. The
 * refund button is enabled only after a success code arrives with a non-null message. That message
 * is kept in mRefundHint and passed to the refund form when the button is clicked. A non-success
 * code or an IOException shows an error dialog on the main thread, and closing it finishes the
 * activity. A null body finishes the activity directly. The executor is created in onCreate before
 * the fetch starts and shut down in onDestroy.
 */
package ir.belremex.bdood.presenter.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import ir.belremex.bdood.R;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelRefundableAmount;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.view.SimpleDialogWrapper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;

public class RefundMainActivity extends BaseActivity {
    Button btn_refund;
    /**
     * A single worker thread, so the blocking request runs off the main thread.
     */
    private ExecutorService mExecutor;
    /**
     * Written by the worker thread and read by the click handler; it stays null until a success
     * response.
     */
    String mRefundHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_main);
        mExecutor = Executors.newSingleThreadExecutor();
        init();
        setToolbarTitle(R.string.refund_);
        setListener();
        // prepareForRefund needs both mExecutor and btn_refund, so it runs after they are set.
        prepareForRefund();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets a task already running complete but accepts no new ones.
        mExecutor.shutdown();
    }

    private void setListener() {
        btn_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the hint fetched earlier; the button only becomes enabled once that hint
                // is non-null.
                PageHandler.getInstance().RefoundFormActivity(RefundMainActivity.this,mRefundHint);
            }
        });
    }

    private void init() {
        btn_refund = findViewById(R.id.btn_refund);
        btn_refund.setEnabled(false);
    }

    /**
     * execute blocks the calling thread; its only caller is the executor task in prepareForRefund.
     */
    private Response<OperationResult<_ModelRefundableAmount>> requestRefundableAmount() throws IOException {
        return getService().getRefundableAmount(new SharedPreference(this).getUserToken())
                .execute();
    }

    private void prepareForRefund() {
        // Holds the activity weakly so the checks below can tell whether it is still reachable
        // before an error dialog is shown.
        final WeakReference weakContext = new WeakReference<>(this);

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<OperationResult<_ModelRefundableAmount>> response = requestRefundableAmount();
                    if (response.body() != null) {
                        if ("0000".equals(response.body().getRespcode())) {
                            mRefundHint = response.body().getResult().getMessage();
                            if (mRefundHint != null && btn_refund != null) {
                                // View.post moves the enable call onto the UI thread, because
                                // views must not be changed from the worker.
                                btn_refund.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn_refund.setEnabled(true);
                                    }
                                });
                            }
                        } else {
                            if (weakContext.get() != null) {
                                showErrorDialog(response.body().getRespdesc());
                            }
                        }
                    } else {
                        // A missing body gives no response code to act on, so the screen is
                        // closed.
                        finish();
                    }
                } catch (IOException e) {
                    if (weakContext.get() != null) {
                        showErrorDialog(getString(R.string.network_error));
                    }
                }
            }
        });
    }

    /**
     * Posts to the main looper so the worker thread can call it. Nothing is shown once the user
     * has left the screen. Both the button and cancel finish the activity.
     */
    private void showErrorDialog(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog when the activity is already finishing, for example after back
                // was pressed during the request.
                if (isFinishing())
                    return;
                new SimpleDialogWrapper(RefundMainActivity.this)
                        .setImageResource(R.drawable.popupgeneralerror)
                        .setText(msg)
                        .setBtnTitle(getString(R.string.got_it))
                        .setCancelable(false)
                        .setOnDialogAction(new SimpleDialogWrapper.onDialogAction() {
                            @Override
                            public void onButtonClick(View btn) {
                                finish();
                            }

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .show();
            }
        });
    }
}
