/*
 * Fragment whose whole view is a new WebView with JavaScript enabled, loading the "url" string
 * from its arguments; requireArguments throws if the fragment was added without an arguments
 * bundle.
 */
package com.weldemex.kuozhi.clean.module.course.tasks.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class WebVideoLessonFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(requireArguments().getString("url"));
        return webView;
    }
}
