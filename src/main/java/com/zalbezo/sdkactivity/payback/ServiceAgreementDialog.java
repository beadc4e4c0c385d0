/*
 * Shows the service agreement web page in a dialog that has a WebView, a progress bar and a cancel
 * button. The constructor first runs initDialog, which builds and shows the dialog and then finds
 * its views. It then runs setupWebView, which wires the cancel button and the WebView clients and
 * loads the page, and which needs the views found by initDialog. The language passed in picks the
 * region parameter of the page. The static show creates and displays an instance without the
 * caller keeping a reference.
 */
package com.zalbezo.sdkactivity.payback;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalbezo.tool.LogUtil;
import com.zalbezo.tool.MResource;

public class ServiceAgreementDialog {
    private Activity activity;
    private Dialog dialog;
    private WebView webView;
    private WebSettings webSettings;
    private ProgressBar progressBar;
    private Button cancelButton;
    private String url;
    private String language;

    public ServiceAgreementDialog(Activity activity, String language){
        this.activity = activity;
        this.language = language;
        initDialog();
        setupWebView();

    }

    public void initDialog() {
        // The key listener below sees the first Back while the WebView still has history: that
        // Back moves one page back and is consumed. Once the history is empty, the release of Back
        // dismisses the dialog.
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_pay_back_service_agreement"));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back first steps back one page through the WebView history, on the key release,
                // and consumes the event. Only with no history left does the key release dismiss
                // the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    if (webView != null && webView.canGoBack()) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            webView.goBack();
                        }
                        return true;
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        ServiceAgreementDialog.this.dialog.dismiss();
                    }
                }
                return false;
            }
        });
        // The views are looked up after show(), and setupWebView uses all three without null
        // checks, so the layout must contain these ids.
        dialog.show();
        cancelButton = dialog.findViewById(MResource.getIdByName(activity, "id", "btn_cancel"));
        webView = dialog.findViewById(MResource.getIdByName(activity, "id", "web"));
        progressBar = dialog.findViewById(MResource.getIdByName(activity, "id", "web_progress"));


    }

    private void setupWebView() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning off clickability first makes further taps do nothing while the dialog
                // closes.
                cancelButton.setClickable(false);
                dialog.dismiss();
            }
        });
        // On API 19 and above, images load along with the page. Below it, image loading starts off
        // and is switched on in onPageFinished, so the text appears before the images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.requestFocusFromTouch();
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Shows a short toast with the loading_error string, then lets the default
                // handling run.
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "loading_error"),
                        Toast.LENGTH_SHORT).show();
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the progress bar once a page finishes and, if images were held back at
                // setup, turns image loading on.
                progressBar.setVisibility(View.GONE);
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView with the progress bar shown;
                // returning true keeps the link from being handed elsewhere.
                progressBar.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and is copied directly to the progress bar.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        // "zh" requests the page with region tw; any other language requests region en.
        if(language.equals("zh")){
            url = "https://www.sdk-vendor.example/home/sdk/regTerms?region=tw";
        }else{
            url = "https://www.sdk-vendor.example/home/sdk/regTerms?region=en";
        }

        LogUtil.d(url);
        // A desktop Chrome user agent string is set before the page loads, so requests identify as
        // that browser.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.143 Safari/537.36");
        webView.loadUrl(url);
    }

    public static void show(Activity activity, String language) {
        // Building the instance creates and shows the dialog; after that it stays reachable only
        // through the dialog's own listeners.
        new ServiceAgreementDialog(activity, language);
    }

}
