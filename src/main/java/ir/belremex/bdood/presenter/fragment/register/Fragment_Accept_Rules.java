/*
 * Shows the service's rules page in a scrollable web view and lets the user accept the rules only
 * after reaching the end. The scroll callback enables the agree button once the bottom is in
 * reach, and onPageFinished also runs it once for pages that need no scrolling. A load error hides
 * the web view, so that check is skipped and the button stays disabled. Pressing the button sends
 * the acceptance with the stored user token. On the matching response code the acceptance is saved
 * locally and RegisterAcivity.goFlow continues registration; otherwise a toast shows why.
 */
package ir.belremex.bdood.presenter.fragment.register;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import ir.belremex.bdood.R;
import ir.belremex.bdood.helper.ApiCallback;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelSuccessResult;
import ir.belremex.bdood.model.utility.PageHandler;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.presenter.activity.RegisterAcivity;
import ir.belremex.bdood.presenter.fragment.settings.RegisterFragment;
import ir.belremex.bdood.view.ScrollableWebView;

import retrofit2.Call;
import retrofit2.Response;

public class Fragment_Accept_Rules extends RegisterFragment
{
    Button i_agree_btn;
    ScrollableWebView rules_webView;
    /**
     * Kept in a field so onPageFinished can run the same bottom check directly, with a top offset
     * of zero.
     */
    private ScrollableWebView.OnScrollChangedCallback bottomCheck;
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.fragment_accept_rules,container,false);
        init(view);
        setListeners();
        return view;
    }
    private void init(View view)
    {
        rules_webView=view.findViewById(R.id.rules_webView);
        i_agree_btn=view.findViewById(R.id.btn_i_agree);
        // The button stays disabled until the bottom of the page is reached: found by the scroll
        // callback below, or at once when the loaded page fits the view.
        i_agree_btn.setEnabled(false);
        // the agree button is enabled once the rules have been scrolled to the bottom
        rules_webView.setOnScrollChangedCallback(bottomCheck = new ScrollableWebView.OnScrollChangedCallback()
        {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt)
            {
                // getContentHeight is in CSS pixels, so multiplying by getScale turns it into
                // screen pixels that can be compared with the scroll offset t and getHeight.
                int contentHeight=(int) Math.floor(rules_webView.getContentHeight()* rules_webView.getScale());
                // Enables once the top offset comes within 10 pixels of the last screenful. For
                // example, content 2000 × scale 1.5 = 3000 in a 1200-pixel view means t must reach
                // 3000 − 1200 − 10 = 1790. Scrolling back up does not disable it again.
                if(t>=(contentHeight-rules_webView.getHeight()-10))
                {
                    i_agree_btn.setEnabled(true);
                }
            }
        });
        setToolbarTitle(view,R.string.accept_rules);
        // Tapping this container opens the map preview activity through PageHandler and leaves the
        // rules page.
        view.findViewById(R.id.bikesParkingsContainer).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PageHandler.getInstance().mapPreviewActivity(getActivity());
            }
        });
    }
    private void setListeners()
    {
        rules_webView.getSettings().setJavaScriptEnabled(true);
        rules_webView.setWebViewClient(new WebViewClient()
        {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hiding the view here also makes onPageFinished skip the bottom check, so a
                // failed load leaves the agree button disabled.
                rules_webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A page no taller than the view cannot scroll: the scroll callback's check at
                // the top finds its bottom already reached. A longer one needs scrolling.
                i_agree_btn.setVisibility(View.VISIBLE);
                // For example, content 600 × 1.5 = 900 in a 1200-pixel view gives a threshold of
                // 900 − 1200 − 10 = −310, and t = 0 passes it.
                if (rules_webView.getVisibility() == View.VISIBLE)
                    bottomCheck.onScroll(0, 0, 0, 0);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // An SSL error cancels the load rather than proceeding, so the rules page is not
                // shown.
                handler.cancel();
            }
        });
        rules_webView.loadUrl("https://service.example/app-service/resources/rules.html");
        i_agree_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Disabled during the request so repeated taps send only one acceptance; both
                // callbacks turn it back on.
                i_agree_btn.setEnabled(false);
                   ((RegisterAcivity)getActivity()).getService().acceptChecked(new SharedPreference(getActivity()).getUserToken()).enqueue(new ApiCallback<_ModelSuccessResult>(getActivity())
                   {
                       @Override
                       public void onApiResponse(Call<OperationResult<_ModelSuccessResult>> call, Response<OperationResult<_ModelSuccessResult>> response)
                       {
                           // A reply that arrives after the fragment has left its activity returns
                           // here, before getActivity or the button are used.
                           if (!isAdded())
                               return;
                           i_agree_btn.setEnabled(true);
                           // Only HTTP 200 reads the body; any other status shows the generic
                           // server error.
                           if(response.code()==200)
                           {
                              // The matching response code saves the acceptance in
                              // SharedPreference and then hands control to RegisterAcivity.goFlow.
                              // Any other code shows the server's respdesc text.
                              if(response.body().getRespcode().equals("0000"))
                              {
                                  new SharedPreference(getActivity()).setAcceptChecked();
                                  ((RegisterAcivity) getActivity()).goFlow();
                              }
                              else
                              {
                                  Toast.makeText(getActivity(),response.body().getRespdesc(),Toast.LENGTH_SHORT).show();
                              }
                           }
                           else
                           {
                               Toast.makeText(getActivity(),R.string.server_error,Toast.LENGTH_SHORT).show();
                           }
                       }

                       @Override
                       public void onApiFailure(Call<OperationResult<_ModelSuccessResult>> call, Throwable t)
                       {
                           if (!isAdded())
                               return;
                           // A failed call re-enables the button so the user can try again.
                           i_agree_btn.setEnabled(true);
                           Toast.makeText(getActivity(),getResources().getText(R.string.connection_error),Toast.LENGTH_SHORT).show();
                       }
                   });
            }
        });
        // Forces the disabled state after the listeners are attached, so only reaching the bottom
        // of the page can turn it on.
        i_agree_btn.setEnabled(false);
    }
}
