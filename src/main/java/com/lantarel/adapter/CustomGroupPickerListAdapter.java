/*
 * Shows a list of group Results, each row showing a name and a radio button. Tapping the row or
 * tapping its radio button both hand that row's Result to the hosting GroupPickerActivity. The
 * adapter reaches that activity by casting the context given at construction, so the context must
 * be a GroupPickerActivity. refreshAdaptor swaps in a whole new list, and resetAdaptor empties the
 * current one.
 */
package com.lantarel.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantarel.GlideApp;
import com.lantarel.model.group.Result;
import com.lantarel.startup.R;
import com.lantarel.ui.GroupPickerActivity;
import com.lantarel.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CustomGroupPickerListAdapter extends RecyclerView.Adapter<CustomGroupPickerListAdapter.ViewHolder>
{

    private Context mContext;
    private List<Result> mGroupItems;

    /**
     * Starts with an empty list, so getItemCount returns 0 until refreshAdaptor is called.
     */
    public CustomGroupPickerListAdapter(Context context)
    {
        mContext = context;
        mGroupItems = new ArrayList<>();
    }

    public void refreshAdaptor(List<Result> groupItems)
    {
        // Keeps the caller's list reference instead of copying it, so a later resetAdaptor clears
        // that same list. A null list would make getItemCount throw.
        mGroupItems = groupItems;
        notifyDataSetChanged();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_route_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i)
    {
        // Declared final so that the two click listeners below can capture the Result bound to
        // this row.
        final Result groupItem = mGroupItems.get(i);

        // A null name shows as empty text; any other name is passed through Util.getName before
        // display.
        holder.subTypeText.setText(groupItem.getName() != null ? Util.getName(groupItem.getName()) : "");

        GlideApp.with(mContext)
                .asBitmap()
                .load("")
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.no_image)
                .into(holder.subTypeImageView);

        // Both images are hidden on every bind, so each row shows only its text and its radio
        // button.
        holder.subTypeImageView.setVisibility(View.GONE);
        holder.arrowImage.setVisibility(View.GONE);

        // The row and its radio button report the same Result. The cast throws ClassCastException
        // if mContext is not a GroupPickerActivity.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((GroupPickerActivity) mContext).onItemSelected(groupItem);

            }
        });

        holder.selectItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((GroupPickerActivity) mContext).onItemSelected(groupItem);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return mGroupItems.size();
    }

    /**
     * Clears the stored list in place, which is the same list object last passed to
     * refreshAdaptor.
     */
    public void resetAdaptor()
    {
        mGroupItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views once, so that binding does not have to search the layout again.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder
    {

        private TextView subTypeText;
        private ImageView subTypeImageView;
        private ImageView arrowImage;
        private AppCompatRadioButton selectItem;

        private ViewHolder(View itemView)
        {
            super(itemView);
            subTypeText = itemView.findViewById(R.id.subTypeText);
            subTypeImageView = itemView.findViewById(R.id.subTypeImageView);
            arrowImage = itemView.findViewById(R.id.arrowImage);
            selectItem = itemView.findViewById(R.id.selectItem);
        }
    }
}
