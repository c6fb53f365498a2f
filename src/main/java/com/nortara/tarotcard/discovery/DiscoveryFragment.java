/*
 * Shows a DiscoveryTabsView built in code from the attached activity and asks it to refresh its
 * visibility each time the fragment resumes or is shown again.
 */
package com.nortara.tarotcard.discovery;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortara.tarotcard.discovery.view.DiscoveryTabsView;

public class DiscoveryFragment extends Fragment {

    private DiscoveryTabsView view;
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the activity captured in onAttach, which runs before onCreateView.
        view = new DiscoveryTabsView(activity);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (view != null) {
            view.updateVisibility();
        }
    }

    /**
     * Hide and show transactions do not call onResume, so becoming visible again is handled here
     * as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && view != null) {
            view.updateVisibility();
        }
    }

}
