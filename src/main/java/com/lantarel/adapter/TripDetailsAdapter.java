/*
 * Lists trip measurements, one row per TripDetails, showing a label, a value and a unit. Each
 * measurement string is split at its first space: the part before the space is the value and the
 * rest is the unit. isNormalFont decides which of two value TextViews is visible, and the value
 * text goes only into that view. refreshAdapter replaces the whole list, while removeItem deletes
 * a single row with an item-removed notification.
 */
package com.lantarel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantarel.model.TripDetails;
import com.lantarel.startup.R;

import java.util.List;

public class TripDetailsAdapter extends RecyclerView.Adapter<TripDetailsAdapter.ViewHolder>
{

    private List<TripDetails> mTripDetails;

    /**
     * Stores the list by reference; it must not be null, because getItemCount calls size on it.
     */
    public TripDetailsAdapter(List<TripDetails> mTripDetails)
    {
        this.mTripDetails = mTripDetails;
    }

    public void refreshAdapter(List<TripDetails> mTripDetails)
    {
        this.mTripDetails = mTripDetails;
        notifyDataSetChanged();
    }

    /**
     * pos must be a valid index and the list must support removal, or remove throws.
     * notifyItemRemoved comes after the removal so that the item count already matches.
     */
    public void removeItem(int pos)
    {
        mTripDetails.remove(pos);
        notifyItemRemoved(pos);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_trip_details, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {

        TripDetails tripDetails = mTripDetails.get(position);
        holder.mTextViewMeasurementLabel.setText(tripDetails.getMeasurementType());
        String measurement = tripDetails.getMeasurementValue();
        // Visibility is reset on every bind because holders are recycled, and a row would
        // otherwise keep the font choice of its previous item.
        toggleVisibilityByFontType(holder, tripDetails.isNormalFont());

        // The value is the text before the first space, so "12.5 km" shows "12.5", and a string
        // with no space is shown whole. A null measurement would throw here.
        if (tripDetails.isNormalFont())
            holder.mTextViewMeasurementValueNormalFont.setText(measurement.contains(" ") ? measurement.substring(0, measurement.indexOf(" ")) : measurement);
        else
            holder.mTextViewMeasurementValue.setText(measurement.contains(" ") ? measurement.substring(0, measurement.indexOf(" ")) : measurement);


        // The unit runs from the first space to the end, leading space included, so "12.5 km"
        // gives " km". With no space the text is set to null, which clears any unit left over from
        // a recycled row.
        holder.mTextViewMeasurementUnit.setText(measurement.contains(" ") ? measurement.substring(measurement.indexOf(" "), measurement.length()) : null);
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
    }

    /**
     * Exactly one of the two value views is visible at a time; the other is GONE, so it takes up
     * no space.
     */
    private void toggleVisibilityByFontType(ViewHolder holder, boolean isValueNormalFont)
    {
        holder.mTextViewMeasurementValue.setVisibility(isValueNormalFont ? View.GONE : View.VISIBLE);
        holder.mTextViewMeasurementValueNormalFont.setVisibility(isValueNormalFont ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount()
    {
        return mTripDetails.size();
    }

    /**
     * Looks up the four TextViews once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
    {

        private TextView mTextViewMeasurementValue;
        private TextView mTextViewMeasurementValueNormalFont;
        private TextView mTextViewMeasurementUnit;
        private TextView mTextViewMeasurementLabel;

        private ViewHolder(View itemView)
        {
            super(itemView);

            mTextViewMeasurementValue = itemView.findViewById(R.id.text_view_measurement);
            mTextViewMeasurementValueNormalFont = itemView.findViewById(R.id.text_view_measurement_normal);
            mTextViewMeasurementUnit = itemView.findViewById(R.id.text_view_measurement_unit);
            mTextViewMeasurementLabel = itemView.findViewById(R.id.label_view_measurement);
        }
    }
}
