package com.lantarel.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class ErrorDialogFragment extends DialogFragment {
    // Field to contain the error dialog
    private Dialog mDialog = null;

    public ErrorDialogFragment() {
        super();
    }

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system, as on rotation, the fragment has no dialog left to show.
        if (mDialog == null) {
            setShowsDialog(false);
        }
        return mDialog;
    }
}
