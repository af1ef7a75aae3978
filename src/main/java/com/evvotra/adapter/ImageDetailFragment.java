package com.evvotra.adapter;

import android.os.Bundle;
import android.support.v4.a.j;
import android.support.v4.a.o;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.evvotra.core.R;
import com.evvotra.helpers.ComplaintHelper;

import java.util.List;

public class ImageDetailFragment extends j {
    private int position;
    /**
     * This field is static, so each newInstance call replaces the list for every instance of this
     * fragment.
     */
    private static List<String> imageUrls;

    public static ImageDetailFragment newInstance(int resId, List<String> urls, o fManager) {
        final ImageDetailFragment fragment = new ImageDetailFragment();
        final Bundle args = new Bundle();
        // Despite the key name, the stored value is used as an index into imageUrls.
        args.putInt("resID", resId);
        fragment.g(args);
        imageUrls = urls;
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        position = i() != null ? i().getInt("resID") : -1;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        NetworkImageView imageView = (NetworkImageView) v.findViewById(R.id.imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // position must lie within imageUrls, which holds the list from the latest newInstance
        // call.
        ComplaintHelper.loadGlideImage(l(), null, imageView, imageUrls.get(position), false);
        return v;
    }

    @Override
    public void e() {
        super.e();
        try {
            // Class.forName loads and initializes AsyncTask on the thread that runs e().
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
