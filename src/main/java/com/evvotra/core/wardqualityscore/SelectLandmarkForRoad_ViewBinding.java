package com.evvotra.core.wardqualityscore;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;

public class SelectLandmarkForRoad_ViewBinding implements Unbinder {
    private SelectLandmarkForRoad target;

    public SelectLandmarkForRoad_ViewBinding(SelectLandmarkForRoad selectLandmarkForRoad, View view) {
        target = selectLandmarkForRoad;
        selectLandmarkForRoad.toolbar = Utils.a(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        selectLandmarkForRoad.viewEmpty = Utils.a(view, R.id.viewEmpty, "field 'viewEmpty'", TextView.class);
        selectLandmarkForRoad.landmark_note = Utils.a(view, R.id.landmark_note, "field 'landmark_note'", TextView.class);
        selectLandmarkForRoad.understood = Utils.a(view, R.id.understood, "field 'understood'", Button.class);
    }
}
