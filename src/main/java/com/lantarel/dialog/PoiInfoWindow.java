/*
 * Shows one point of interest from the point_of_interest table for a route item. show starts a
 * CursorLoader in the host MainActivity's LoaderManager under the LOADER_ROUTE_VIEW_POI id, and
 * the loader queries by route id and POI id. onLoadFinished passes a non-empty cursor to
 * populateData, which fills in the name, distance, source, HTML description and an image or
 * YouTube thumbnail. onStop destroys the loader, which frees the shared loader id when the window
 * goes away.
 */
package com.lantarel.dialog;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantarel.GlideApp;
import com.lantarel.cluster.RItem;
import com.lantarel.constant.Constant;
import com.lantarel.db.DBConstant;
import com.lantarel.startup.R;
import com.lantarel.ui.MainActivity;
import com.lantarel.ui.WebViewActivity;
import com.lantarel.util.GATracker;
import com.lantarel.util.Util;
import com.lantarel.util.YoutubePlayer;

/**
 * {@code PoiInfoWindow} is a dialog box that shows the details of a point of
 * interest loaded from the database.
 */

public class PoiInfoWindow extends AlertDialog implements LoaderManager.LoaderCallbacks<Cursor> {

    private MainActivity activity;
    private RItem item;
    private TextView titleView;
    private TextView imageSource;

    private TextView distanceView;
    private TextView descriptionView;
    private ImageView imageView;

    public PoiInfoWindow(Context context, RItem item) {
        super(context);
        this.item = item;
        // The context must be a MainActivity; any other context makes this cast throw
        // ClassCastException.
        this.activity = (MainActivity) context;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setContentView(R.layout.custom_info_window);
        titleView = findViewById(android.support.v4.R.id.title);
        distanceView = findViewById(R.id.distance);
        descriptionView = findViewById(R.id.description);
        imageView = findViewById(R.id.poi_image);
        imageSource = findViewById(R.id.poi_image_source);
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
        // The loader starts after super.show, so onCreate has already found the views that
        // populateData writes to.
        initLoader();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Dismissed, the window lets go of its loader, so table changes no longer reach it.
        activity.getLoaderManager().destroyLoader(Constant.LOADER_ROUTE_VIEW_POI);
    }

    private void initLoader() {
        // Destroying first drops any loader left under this id, including one bound to another
        // window's callbacks. restartLoader then builds a new loader with this item's query and
        // callbacks.
        activity.getLoaderManager().destroyLoader(Constant.LOADER_ROUTE_VIEW_POI);
        activity.getLoaderManager().restartLoader(Constant.LOADER_ROUTE_VIEW_POI, null, this);
    }

    /**
     * Populate the POI details from DB
     */
    private void populateData(final Cursor cursor) {
        // Only the first row is read; onLoadFinished calls this only when the cursor has rows.
        cursor.moveToFirst();
        final String name = cursor.getString(cursor.getColumnIndex("name"));
        final String description = cursor.getString(cursor
                .getColumnIndex("description"));
        final String filename = cursor.getString(cursor
                .getColumnIndex("file_name"));
        String distance = cursor.getString(cursor.getColumnIndex("distance"));
        // The distance is stored as text; it is parsed as a double and formatted back to text by
        // Util.distanceToString.
        distance = Util.distanceToString(activity, Double.parseDouble(distance));
        titleView.setText(name);
        String source = cursor.getString(cursor.getColumnIndex("source"));
        if (!TextUtils.isEmpty(source)) {
            imageSource.setText(getContext().getResources().getString(R.string.rv_image_source) + " " + source);
        }
        GATracker gaTracker = GATracker.getInstance(getContext());
        // Analytics fire on each delivery, so a reload after the table changes sends the screen
        // and the event again.
        gaTracker.sendScreen("Route View", getContext());
        gaTracker.sendEvent("Route View", "Click POI", name, null, getContext());

        distanceView.setText(getContext().getResources().getString(R.string.ro_dis) +
                distance);
        if (!TextUtils.isEmpty(description)) {
            setTextViewHTML(descriptionView, description);
        }
        if (!TextUtils.isEmpty(filename)) {
            String type = cursor
                    .getString(cursor.getColumnIndex("file_type"));
            // Image files load a 400 by 400 thumbnail. YouTube entries load the video's mqdefault
            // still and open YoutubePlayer on tap. Any other type, or a missing file name, hides
            // the image.
            if ("Image".equals(type)) {
                String fileUrl = "http://media.trailsite.example/image/thumbnail/width/400"
                        + "/height/400/filename/" + filename;
                setImageUrl(fileUrl);
                // Clears any YouTube click listener that an earlier delivery may have set.
                imageView.setOnClickListener(null);
            } else if ("YouTube".equals(type)) {
                String fileUrl = "http://img.youtube.com/vi/" + filename
                        + "/mqdefault.jpg";
                setImageUrl(fileUrl);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent youtube = new Intent(getContext(), YoutubePlayer.class);
                        youtube.putExtra("video_id", filename);
                        getContext().startActivity(youtube);
                        dismiss();
                    }
                });
            } else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Load the image from cloud
     */
    private void setImageUrl(String url) {
        GlideApp.with(activity)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.no_image)
                .into(imageView);

    }

    /**
     * To make the URL link clickable in TextView
     */
    private void setTextViewHTML(TextView text, String html) {
        // Html turns links into URLSpans, which would open an outside browser. Each one is swapped
        // for a ClickableSpan that opens WebViewActivity instead.
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        // LinkMovementMethod is what makes the spans respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                String url = span.getURL();
                url = url.startsWith("//") ? url.replaceFirst("//", "http://") : url;
                intent.putExtra("url", url);
                activity.startActivity(intent);
                dismiss();

            }
        };
        // The new span takes the same range and flags as the URLSpan. The URLSpan is then removed,
        // so only the in-app handler remains.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // The selection matches both route_id and _id, with item.id and item.poiId bound in that
        // order. Any other loader id gets null.
        if (id == Constant.LOADER_ROUTE_VIEW_POI)
            loader = new CursorLoader(activity, DBConstant.POI_URI, null, "route_id =  ? and _id = ?", new String[]{
                    item.id, item.poiId}, null);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case Constant.LOADER_ROUTE_VIEW_POI:
                // An empty result leaves the views as they were laid out.
                if (data.getCount() > 0) {
                    populateData(data);
                }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
