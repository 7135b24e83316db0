/*
 * Lifecycle order matters. onAttach takes the host as HomeFragmentsListener if it implements it,
 * onCreate reads the Order from the arguments, and onCreateView inflates and keeps rootView.
 * onViewCreated then runs init, which needs rootView and orderHistory to be set already. init
 * wires the back button and loads the tracking URL when one is present; with no order or no URL
 * the WebView stays blank. onDetach drops the listener, so a later back tap does nothing.
 */
package com.solronix.acneintelligence.fragments;

import Models.Order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;

/**
 * Shows the carrier's tracking page of one order in a WebView. The order comes in the
 * "ORDER_HISTORY" argument. HomeActivity records screen code 1036 when it opens this screen, and
 * back goes through onBackToSettings, which returns to order history for that code.
 */
public class TrackPackageFragment extends Fragment {

    private ViewGroup rootView;
    private HomeFragmentsListener homeFragmentsListener;
    private Order orderHistory;

    /**
     * Returns a fragment without arguments. The caller must set ORDER_HISTORY through setArguments
     * before adding it, or no page loads.
     */
    public static TrackPackageFragment newInstance() {
        return new TrackPackageFragment();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        ImageView backIcon = rootView.findViewById(R.id.back_icon_btn);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is null when the host doesn't implement HomeFragmentsListener or
                // after onDetach; the tap is then ignored.
                if (homeFragmentsListener != null)
                    homeFragmentsListener.onBackToSettings(false);
            }
        });

        WebView webView = rootView.findViewById(R.id.track_package_web_view);
        // Carrier pages need JavaScript. Links stay inside this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (orderHistory != null && orderHistory.getTrackingURL() != null) {
            webView.loadUrl(orderHistory.getTrackingURL());
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that doesn't implement the interface leaves the listener null instead of failing
        // the attach.
        if (context instanceof HomeFragmentsListener) {
            homeFragmentsListener = (HomeFragmentsListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Assumes the value under this key is an Order. A missing key gives null, which init
            // handles by loading nothing.
            orderHistory = (Order) getArguments().getSerializable("ORDER_HISTORY");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The cast needs the layout's root to be a ViewGroup; init finds its views through this
        // field.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_track_package, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here, after onCreateView, because init reads views from rootView.
        init();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the back handler never calls a host this fragment has left.
        homeFragmentsListener = null;
    }
}
