/*
 * Shows a settings page that loads a remote about-us HTML page into a WebView with JavaScript
 * enabled, and sets the toolbar title once the view exists. When a load error is reported, the
 * WebView is hidden, so a failed page leaves a blank area instead of the browser's error page.
 * Certificate failures are cancelled rather than shown.
 */
package ir.belremex.bdood.presenter.fragment.settings;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.belremex.bdood.R;
import ir.belremex.bdood.presenter.fragment.BaseFragment;

public class FragmentAboutUs extends BaseFragment{

    public FragmentAboutUs(){
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us,container,false);
        WebView webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Only the two error hooks below change behaviour; onPageFinished is left empty.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the outer webView local; the view parameter refers to the same WebView, so
                // hiding either has the same effect.
                webView.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // pages with an invalid certificate are not loaded
                handler.cancel();
            }
        });
        webView.loadUrl("https://company.example/app-service/resources/aboutus.html");
        return view;
    }
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        setToolbarTitle(view, R.string.about_us);
    }

}
