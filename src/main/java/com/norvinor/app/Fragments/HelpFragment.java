/*
 * Shows the bundled help page in a WebView with JavaScript and DOM storage enabled, and shows a
 * progress dialog while pages load. The WebViewClient creates the dialog on the first resource
 * load and dismisses it when a page finishes. onDestroyView stops loading and closes the dialog
 * through loadingDialog. The back key on an empty back stack returns to HomeFragment.
 */
package com.norvinor.app.Fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norvinor.app.R;

public class HelpFragment extends Fragment {
    WebView browser;
    /**
     * Holds the client's dialog so onDestroyView can reach it; it stays null until the first
     * resource loads.
     */
    ProgressDialog loadingDialog;



    public HelpFragment() {
        // Required empty public constructor
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        browser = view.findViewById(R.id.web);
        WebSettings webSettings = browser.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Loads the page from the app's assets folder.
        browser.loadUrl("file:///android_asset/help.html");
        browser.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // The dialog is created only once, on the first resource request, and is reused
                // for later pages.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.label_loading));
                    progressDialog.show();
                    loadingDialog = progressDialog;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The dismissal is wrapped so an exception while closing the dialog is only
                // logged.
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();

                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops loading first, then closes any dialog still showing so it does not outlive the
        // view.
        browser.stopLoading();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(getString(R.string.label_help));

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, int keyCode, KeyEvent event) {
                // On release of the back key with an empty back stack, it replaces this screen
                // with HomeFragment and consumes the event; otherwise it returns false.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.frame, new HomeFragment());
                        transaction.commit();
                        return true;
                    }

                }
                return false;
            }
        });
    }



}
