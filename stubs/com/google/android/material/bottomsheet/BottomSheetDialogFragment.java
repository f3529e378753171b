// Stand-in for Material Components' BottomSheetDialogFragment: a plain platform DialogFragment,
// which shows the view from onCreateView in its dialog.
package com.google.android.material.bottomsheet;

import android.app.DialogFragment;

public class BottomSheetDialogFragment extends DialogFragment {
}
