/*
 * Shows a map cluster Person as a dialog. onCreate inflates the layout and finds the views. show,
 * once its super call has created them, fills in the name, the position as latitude and longitude,
 * and an avatar that Glide loads from the user's id.
 */
package com.lantarel.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantarel.GlideApp;
import com.lantarel.cluster.Person;
import com.lantarel.startup.R;

import java.util.Locale;

/**
 * {@code PersonInfoWindow} is a dialog box that shows a person's name,
 * location and avatar.
 */

public class PersonInfoWindow extends AlertDialog {

    private Person clusterItem;
    private TextView titleView;
    private Context context;
    private TextView descriptionView;
    private ImageView imageView;

    public PersonInfoWindow(Context context, Person clusterItem) {
        super(context);
        this.clusterItem = clusterItem;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(R.layout.person_custom_info_window);
        // The title TextView is found by the support library's R.id.title, so the layout must use
        // that id.
        titleView = findViewById(android.support.v4.R.id.title);
        descriptionView = findViewById(R.id.description);
        imageView = findViewById(R.id.poi_image);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Filled after super.show, because the views exist only once onCreate has run inside it.
        // Each later show refreshes them from the same Person.
        populateData();
    }

    private void populateData() {
        titleView.setText(clusterItem.getName());
        setTextViewHTML();
        // Locale.US keeps the id in ASCII digits. User id 42 gives a URL ending in /id/42, for a
        // 32 by 32 avatar.
        setImageUrl(String.format(Locale.US, "https://media.trailsite.example/avatar/user/w/32/h/32/id/%d", clusterItem.getUserId()));
    }

    private void setTextViewHTML() {
        String scripts = "<b>" + context.getString(R.string.location) + "</b><br/>" +
                "<br/>" +
                "Latitude : %1$s<br/>" +
                "Longitude : %2$s";

        // %1$s and %2$s take latitude and longitude as Double text, e.g. 52.1 and 4.3.
        // Html.fromHtml turns the <b> and <br/> tags into bold text and line breaks.
        CharSequence sequence = Html.fromHtml(String.format(scripts, clusterItem.getPosition().latitude,clusterItem.getPosition().longitude));
        descriptionView.setText(sequence);
    }

    private void setImageUrl(String url) {
        // no_image shows until the avatar loads; fitCenter scales the image to fit the view
        // without cropping.
        GlideApp.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).fitCenter().placeholder(R.drawable.no_image).into(imageView);
    }


}
