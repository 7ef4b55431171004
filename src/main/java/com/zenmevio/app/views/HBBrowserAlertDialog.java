/*
 * Shows a URL inside a dialog holding a WebView with JavaScript and DOM storage on. The dialog
 * offers to open the URL in an outside app or to dismiss it. The URL travels in the fragment's
 * arguments, and onDismiss clears MainActivity's isEmbeddedBrowserOpen flag however the dialog
 * closes.
 */
package com.zenmevio.app.views;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zenmevio.app.R;
import com.zenmevio.app.activities.MainActivity;

public class HBBrowserAlertDialog extends DialogFragment {

    private String TAG = "HBBrowserAlertDialog";

    // used by the FragmentManager when it re-creates the dialog: the url comes back with the arguments
    public HBBrowserAlertDialog() {
    }

    /**
     * The URL goes into the arguments Bundle, so it survives when the FragmentManager re-creates
     * the dialog through the empty constructor.
     */
    public HBBrowserAlertDialog(String url) {
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        setArguments(arguments);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments() throws if the dialog was built without arguments.
        final String url = requireArguments().getString("url");
        Log.i(TAG, "onCreateDialog : url = " + url);

        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link loads inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);

        return new AlertDialog.Builder(requireContext())
                .setView(webView)
                .setPositiveButton(R.string.hb_browser_open_in_browser, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When no app can handle ACTION_VIEW for the URL, the exception is only
                        // printed and the dialog still closes.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.hb_dismiss, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.i(TAG, "onDismiss");
        // Runs for both buttons and for any other dismissal, so the flag is cleared on every path
        // out.
        MainActivity.isEmbeddedBrowserOpen = false;
    }
}
