package ir.belremex.bdood.presenter.activity;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ir.belremex.bdood.R;

/**
 * Shows the user guide page in a WebView; a load error of the page itself hides the WebView.
 */
public class UserGuideActivity extends BaseActivity
{
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        webView = findViewById(R.id.webView);
        setToolbarTitle(R.string.user_guide);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl)
            {
                webView.setVisibility(View.GONE);
            }

            // This newer callback also fires for failed subresources, not only the main page.
            // Only a main-page failure is forwarded, so a failed image leaves the page shown.
            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req,
                                        WebResourceError rerr)
            {
                // Redirect to deprecated method, so you can use it in all SDK versions
                if (req.isForMainFrame())
                    onReceivedError(view, rerr.getErrorCode(),
                        rerr.getDescription().toString(),
                        req.getUrl().toString());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Refuse pages whose certificate can't be verified
                handler.cancel();
            }
        });
        webView.loadUrl("https://guide-host.example/service/resources/guide.html");
    }
}
