/*
 * Shows one image, picked by index from a list of URLs, as a fragment page. newInstance packs the
 * index and a copy of the list into the argument bundle, onCreate reads both back into fields, and
 * onCreateView, which the framework calls after onCreate, inflates the layout and loads the chosen
 * URL into a cropped network image view. Keeping the data in the arguments lets a recreated
 * fragment rebuild the same page.
 */
package com.evvotra.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.evvotra.core.R;
import com.evvotra.helpers.ComplaintHelper;

import java.util.ArrayList;
import java.util.List;

public class ImageDetailFragment extends Fragment {
    /**
     * Index into imageUrls, or -1 when the fragment has no arguments.
     */
    private int position;
    /**
     * Read from the arguments, so a fragment that the system recreates has its list again.
     */
    private List<String> imageUrls;

    public static ImageDetailFragment newInstance(int position, List<String> urls, FragmentManager fManager) {
        final ImageDetailFragment fragment = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putInt("resID", position);
        // putStringArrayList takes only an ArrayList, so whatever List the caller passes is
        // wrapped in a new one.
        args.putStringArrayList("urls", new ArrayList<>(urls));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments() != null ? getArguments().getInt("resID") : -1;
        imageUrls = getArguments() != null ? getArguments().getStringArrayList("urls") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        NetworkImageView imageView = (NetworkImageView) v.findViewById(R.id.imageView);
        // CENTER_CROP scales the image to fill the view and trims whatever overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // position must lie within imageUrls, which holds the list given to newInstance.
        ComplaintHelper.loadGlideImage(getActivity(), null, imageView, imageUrls.get(position), false);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Class.forName loads and initializes AsyncTask on the thread that runs onStart().
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
