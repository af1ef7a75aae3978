/*
 * Builds the comments view for the selected event: it attaches a comment adapter to the recycler,
 * then uses the size of the event's comment list to choose among an empty-state prompt, a "load
 * more" row that opens CommentsActivity, or neither.
 */
package com.evvotra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotra.adapter.CommentAdapter;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.core.CommentsActivity;
import com.evvotra.core.R;
import com.evvotra.event.EventDetail;
import com.jude.easyrecyclerview.EasyRecyclerView;

/**
 * Shows the comments of AppState.selectedEvent. The host is cast to EventDetail throughout, so
 * this fragment only works inside that activity.
 */
public class CommentsFragment2 extends Fragment {

    /**
     * Container inside the inflated layout that receives the load-more row; it must be assigned
     * before loadComments runs.
     */
    private LinearLayout dataLayout;
    private View rootView;

    private void loadComments()
    {
        // Each call builds a fresh adapter and layout manager for the recycler, replacing any set
        // before.
        CommentAdapter commentAdapter=new CommentAdapter((EventDetail)getActivity(),false);
        EasyRecyclerView mRecyclerView = (EasyRecyclerView)rootView.findViewById(R.id.mRecyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager((EventDetail)getActivity()));
        mRecyclerView.setAdapter(commentAdapter);
        try {
            // A null comment list leaves the empty view as the layout defines it. Otherwise counts
            // split three ways: for 7 comments the empty view is hidden and the load-more row
            // appended, for 3 it is only hidden, for 0 the prompt is shown.
            if(AppState.selectedEvent.getComments()!=null) {
                // More than five comments: offer a "load more" link to the full list
                if (AppState.selectedEvent.getComments().size() > 5) {
                    try{
                        // Each viewEmpty lookup has its own try, so a missing view or a failed
                        // cast does not stop the rest of the method.
                        rootView.findViewById(R.id.viewEmpty).setVisibility(View.GONE);
                    }catch (Exception e){}
                    LayoutInflater inflater = (LayoutInflater) ((EventDetail) getActivity()).getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    // Inflated with no parent, so addView gives the row dataLayout's default
                    // layout params.
                    View view = inflater.inflate(R.layout.inflate_loadmore, null);
                    view.findViewById(R.id.loadmore).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The Intent carries no extras.
                            startActivity(new Intent(((EventDetail) getActivity()), CommentsActivity.class));

                        }
                    });


                    dataLayout.addView(view);
                } else {
                    if (AppState.selectedEvent.getComments().size() == 0) {
                        try{
                            // Zero comments: the empty view becomes a prompt with an icon drawn
                            // above the text.
                            rootView.findViewById(R.id.viewEmpty).setVisibility(View.VISIBLE);
                            ((TextView)rootView.findViewById(R.id.viewEmpty)).setText("Be the first to comment");
                            ((TextView)rootView.findViewById(R.id.viewEmpty)).setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.mipmap.no_comments),null,null);
                        }catch (Exception e){}
                    }else{
                        try{
                            rootView.findViewById(R.id.viewEmpty).setVisibility(View.GONE);
                        }catch (Exception e){}
                    }
                }
            }
        }catch (Exception e){
            try{
                // Any exception while reading the comments, such as from a null selectedEvent,
                // ends with the empty view hidden.
                rootView.findViewById(R.id.viewEmpty).setVisibility(View.GONE);
            }catch (Exception ee){}
        }


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView and dataLayout are assigned before loadComments, which reads both.
        rootView = inflater.inflate(R.layout.comments_fragment,null);
        dataLayout=(LinearLayout)rootView.findViewById(R.id.layoutData);
        loadComments();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is cast to EventDetail here as well, so attaching to another activity fails
        // at creation.
        AppController.setLocale((EventDetail)getActivity());
    }
}
