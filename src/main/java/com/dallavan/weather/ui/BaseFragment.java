/*
 * Back handling is a chain of overridable steps: handleBack calls onBackPressed, which calls
 * closeSearch, which calls goBack. A subclass that overrides a step without calling super stops
 * the chain at that step.
 */
package com.dallavan.weather.ui;

import android.support.v4.app.Fragment;

/**
 * A screen added over the main screen with a back stack entry. Back, the toolbar arrow and closing
 * a search all end in goBack, which pops it; subclasses hook in where they need to.
 */
public class BaseFragment extends Fragment {

    public void handleBack() {
        onBackPressed();
    }

    public void onBackPressed() {
        closeSearch();
    }

    public void closeSearch() {
        goBack();
    }

    public void goBack() {
        // getActivity is null once the fragment is detached; the pop is then skipped.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
