// Stand-in for Material Components' BottomSheetDialogFragment: a plain platform DialogFragment,
// which shows the view from onCreateView in its dialog.
package com.google.android.material.bottomsheet;

import android.app.Activity;
import android.app.DialogFragment;

public class BottomSheetDialogFragment extends DialogFragment {

    @Override
    public void onDestroyView() {
        P();
        super.onDestroyView();
    }

    // Runs when the fragment's view is destroyed.
    public void P() {
    }

    // The activity the fragment is attached to.
    public Activity f() {
        return getActivity();
    }
}
