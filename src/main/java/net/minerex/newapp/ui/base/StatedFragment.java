package net.minerex.newapp.ui.base;

import android.os.Bundle;

/**
 * Fragment whose own state survives both a view rebuild (back stack, hide/show) and a recreation:
 * subclasses write it in {@link #onSaveState} and read it in {@link #onRestoreState}; it is kept
 * in the fragment's arguments, which the framework saves and restores with the fragment.
 */
public class StatedFragment extends BaseFragment {

    private static final String KEY_STATE = "stated_fragment_state";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle state = getArguments() != null ? getArguments().getBundle(KEY_STATE) : null;
        if (state == null && savedInstanceState != null) {
            state = savedInstanceState.getBundle(KEY_STATE);
        }
        if (state != null) {
            onRestoreState(state);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getView() != null) {
            outState.putBundle(KEY_STATE, saveState());
        } else if (getArguments() != null) {
            outState.putBundle(KEY_STATE, getArguments().getBundle(KEY_STATE));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveState();
    }

    /** Collects the subclass's state and stores it in the arguments (when there are any). */
    private Bundle saveState() {
        Bundle state = new Bundle();
        onSaveState(state);
        if (getArguments() != null) {
            getArguments().putBundle(KEY_STATE, state);
        }
        return state;
    }

    protected void onSaveState(Bundle outState) {
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }
}
