/*
 * Shows one slide of a swipeable help carousel, choosing an image, title and description by the
 * position passed to newInstance. The position travels in the fragment's arguments, so it is still
 * there when the system recreates the fragment. initView reads it after the layout is inflated and
 * fills the three views in one step.
 */
package com.lantarel.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarel.startup.R;
import com.lantarel.ui.base.BaseFragment;

public class HelpSwipeFragment extends BaseFragment {

    private static final String ARG_PAGE = "image";
    private static final String POSITION = "position";

    private ImageView mImageView;
    private TextView mLabelTitle;
    private TextView mLabelDescription;

    /**
     * Stores the position in the arguments bundle, which initView reads back under the same key.
     */
    public static HelpSwipeFragment newInstance(int position) {

        Bundle args = new Bundle();
        args.putInt(POSITION, position);

        HelpSwipeFragment fragment = new HelpSwipeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_swipe_help, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View parent) {

        // Arguments must be set, which newInstance ensures; a fragment built another way has none.
        final int position = getArguments().getInt(POSITION);

        mImageView = parent.findViewById(R.id.imageView);
        mLabelTitle = parent.findViewById(R.id.label_title);
        mLabelDescription = parent.findViewById(R.id.label_description);

        int resId;
        String title;
        String desc;

        // Positions 1 to 3 get their own slides; any other value, including 0 or a negative, falls
        // to the ad-removal slide.
        switch (position) {
            case 1: {
                resId = R.drawable.ic_premium_offline_download;
                title = "Offline Download";
                desc = getString(R.string.download_offline_no_limit);
            }
            break;

            case 2: {
                resId = R.drawable.ic_premium_round;
                title = "Go-To & RoundTrip";
                desc = "Enable unlimited access to Go-To & RoundTrip navigation.";
            }
            break;

            case 3: {
                resId = R.drawable.ic_premium_best_come;
                title = "Best is yet to come";
                desc = "More premium features on the way.";
            }
            break;

            default: {
                resId = R.drawable.ic_premium_ad;
                title = getString(R.string.remove_ads);
                desc = getString(R.string.get_rid_of_ads);
            }
        }

        setCurrentSlideInfo(resId, title, desc);
    }

    private void setCurrentSlideInfo(int resId, String title, String desc) {
        // Uses the host activity as context, so this must run while the fragment is attached.
        mImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), resId));
        mLabelTitle.setText(title);
        mLabelDescription.setText(desc);
    }
}
