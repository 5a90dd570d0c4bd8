/*
 * Shows a titled single-choice list built from a string-array resource and reports the chosen
 * index through SingleChoiceList only when OK is pressed. Tapping a row just records its position,
 * and cancel closes without any callback. The recorded position starts at defaultItem, so pressing
 * OK without a tap reports the default.
 */
package com.lantarel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantarel.startup.R;
import com.lantarel.util.Util;

public class SingleChoiceDialog extends Dialog {
    /**
     * The pending choice, set by row taps and reported on OK; it starts equal to defaultItem.
     */
    private int position;
    private int defaultItem;
    private int resourceId;
    private int dialogListTitle;

    private SingleChoiceList singleChoiceList;

    public SingleChoiceDialog(Context context, int themeResId, int resourceId, SingleChoiceList singleChoiceList, int defaultItem, int dialogListTitle) {
        super(context, themeResId);
        this.defaultItem = defaultItem;
        this.singleChoiceList = singleChoiceList;
        this.resourceId = resourceId;
        this.dialogListTitle = dialogListTitle;
        this.position = defaultItem;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.custom_dialog);

        RelativeLayout r = findViewById(R.id.single_choice_list_cc);
        ListView listView = findViewById(R.id.dialog_list);
        TextView title = findViewById(R.id.dialog_title);
        String titleName = getContext().getResources().getString(dialogListTitle);
        String[] choices = getContext().getResources().getStringArray(resourceId);
        // With fewer than three choices, the list container gets a fixed height of 240dp instead
        // of its layout's own height.
        if (choices.length < 3) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, Util.dpToPx(240));
            r.setLayoutParams(params);
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.custom_dialog_list, R.id.text1, choices));
        title.setText(titleName);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the tap; the caller hears nothing until OK is pressed.
                SingleChoiceDialog.this.position = position;
            }
        });

        ((TextView) findViewById(R.id.okText)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                singleChoiceList.onSelected(position);
                dismiss();
            }
        });
        // Checks the default row so it shows as selected on open, matching the initial value of
        // position.
        listView.setItemChecked(defaultItem, true);

        ((TextView) findViewById(R.id.cancelText)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Receives the index into the string array given by resourceId.
     */
    public interface SingleChoiceList {
        void onSelected(int item);
    }


}
