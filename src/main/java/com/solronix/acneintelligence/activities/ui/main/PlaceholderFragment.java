/*
 * A tab page that shows its section number. The number travels in the fragment's arguments Bundle.
 */
package com.solronix.acneintelligence.activities.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solronix.acneintelligence.R;

/**
 * A plain page of the tabbed view that shows its section number.
 */
public class PlaceholderFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Putting the index in the arguments keeps it when the system recreates the fragment.
     */
    public static PlaceholderFragment newInstance(int index) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the parent adds the returned view itself.
        View root = inflater.inflate(R.layout.fragment_placeholder_section, container, false);
        // Without arguments the page shows 1. If the arguments lack the key, getInt returns 0.
        int index = 1;
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        TextView textView = root.findViewById(R.id.section_label);
        // An index of 2 shows "Hello world from section: 2".
        textView.setText("Hello world from section: " + index);
        return root;
    }
}
