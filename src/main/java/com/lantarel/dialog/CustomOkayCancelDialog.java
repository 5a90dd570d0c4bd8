/*
 * Shows a title, an HTML description and okay and cancel buttons in the dialog_alert layout, and
 * reports the pressed button to a RouteDialogListener. The views are looked up in onCreate, which
 * the Dialog runs during its first show, so setTitle and setDescription work only after that.
 * Either button dismisses the dialog before calling back.
 */
package com.lantarel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lantarel.startup.R;

/**
 * Dialog Custom class
 */
public class CustomOkayCancelDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Null until onCreate runs; calling setTitle or setDescription before that throws
     * NullPointerException.
     */
    private TextView titleTV, descriptionTV;
    private RouteDialogListener dialogListener;
    /**
     * True by default; the three-argument constructor can turn it off to hide the cancel button.
     */
    private boolean isShowCancel = true;

    /**
     * DialogListener listener
     */
    public interface RouteDialogListener {
        void onOk();

        void onCancel();
    }

    /**
     * Class Constructor
     *
     * @param context        - caller activity
     */
    public CustomOkayCancelDialog(Context context,
                                  RouteDialogListener dialogListener) {
        super(context);
        this.dialogListener = dialogListener;

    }

    /**
     * Class Constructor
     *
     * @param context        - caller activity
     */
    public CustomOkayCancelDialog(Context context,
                                  RouteDialogListener dialogListener, boolean isShowCancel) {
        super(context);
        this.dialogListener = dialogListener;
        this.isShowCancel = isShowCancel;

    }

    /**
     * @see Dialog#onCreate(Bundle)
     * @see Dialog#requestWindowFeature(int)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_alert);

        titleTV = findViewById(R.id.alert_tit_txt);
        descriptionTV = findViewById(R.id.alert_des_txt);
        TextView okayBtn = findViewById(R.id.alert_okay_btn);
        TextView cancelBtn = findViewById(R.id.alert_cancel_btn);

        okayBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Only the button is hidden. The back key and an outside touch still cancel the dialog,
        // and those paths never call onCancel, because no cancel listener is set.
        if (!isShowCancel)
            findViewById(R.id.alert_cancel_btn).setVisibility(View.GONE);

    }

    /**
     * @param title - Title available for title TextView
     */
    public void setTitle(String title, int iconId) {
        // Places the icon on the left of the title, 15 pixels from the text; an iconId of 0 shows
        // no icon.
        titleTV.setCompoundDrawablePadding(15);
        titleTV.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        setTitle(title);
    }

    public void setTitle(String title) {
        titleTV.setText(title);
    }

    /**
     * @param des - Description to append in description TextView
     */
    public void setDescription(String des) {
        // A null or empty text leaves the current description unchanged. Otherwise HTML tags such
        // as <b> are rendered.
        if (!TextUtils.isEmpty(des))
            descriptionTV.setText(Html.fromHtml(des));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The dialog is dismissed before either callback runs. Any id other than the okay button,
        // that is, the cancel button, goes to onCancel.
        dismiss();
        switch (id) {
            case R.id.alert_okay_btn:
                dialogListener.onOk();
                break;
            default:
                dialogListener.onCancel();
                break;
        }
    }

}
