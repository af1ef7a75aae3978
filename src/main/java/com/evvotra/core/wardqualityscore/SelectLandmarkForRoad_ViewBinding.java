/*
 * Looks up the toolbar, empty view, note and button of SelectLandmarkForRoad by id under the given
 * root and assigns them to its bound fields. unbind sets those fields back to null.
 */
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
        // findRequiredViewAsType throws when a view is missing or of another type, naming the
        // field in the message.
        selectLandmarkForRoad.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        selectLandmarkForRoad.viewEmpty = Utils.findRequiredViewAsType(view, R.id.viewEmpty, "field 'viewEmpty'", TextView.class);
        selectLandmarkForRoad.landmark_note = Utils.findRequiredViewAsType(view, R.id.landmark_note, "field 'landmark_note'", TextView.class);
        selectLandmarkForRoad.understood = Utils.findRequiredViewAsType(view, R.id.understood, "field 'understood'", Button.class);
    }

    @Override
    public void unbind() {
        SelectLandmarkForRoad target = this.target;
        // Clearing target first makes a second unbind throw instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.viewEmpty = null;
        target.landmark_note = null;
        target.understood = null;
    }
}
