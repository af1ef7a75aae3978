/*
 * Connects AnnouncementDetail's view fields to views in an inflated layout and disconnects them
 * again. The constructor looks up each view by id, checks its type and assigns it to the matching
 * field. unbind sets the same fields to null and may run only once.
 */
package com.evvotra.core;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import android.support.design.widget.CollapsingToolbarLayout;

/**
 * ButterKnife binder for AnnouncementDetail; it is created by ButterKnife.bind(this) in onCreate.
 */
public class AnnouncementDetail_ViewBinding implements Unbinder {
    /**
     * Null after unbind; that null is how a second unbind is detected.
     */
    private AnnouncementDetail target;

    /**
     * findRequiredViewAsType throws if an id is missing from the layout or the view has another
     * type; the quoted field name appears in that error.
     */
    public AnnouncementDetail_ViewBinding(AnnouncementDetail target, View source) {
        this.target = target;

        target.announcementDescription = Utils.findRequiredViewAsType(source, R.id.announcementDescription, "field 'announcementDescription'", TextView.class);
        target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
        target.hours_ago = Utils.findRequiredViewAsType(source, R.id.hours_ago, "field 'hours_ago'", TextView.class);
        target.announcementRecipients = Utils.findRequiredViewAsType(source, R.id.announcementRecipients, "field 'announcementRecipients'", TextView.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbarlayout, "field 'appBarLayout'", AppBarLayout.class);
        target.collapsingToolbar = Utils.findRequiredViewAsType(source, R.id.collapsingToolbar, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.user_image = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'user_image'", CircleImageView.class);
        target.nestedScroll = Utils.findRequiredViewAsType(source, R.id.nestedScroll, "field 'nestedScroll'", NestedScrollView.class);
        target.loader = Utils.findRequiredViewAsType(source, R.id.loader, "field 'loader'", TextView.class);
    }

    /**
     * Drops the activity's references to its views so they can be freed once the screen is gone.
     */
    @Override
    public void unbind() {
        AnnouncementDetail target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later call fails fast with the exception above.
        this.target = null;

        target.announcementDescription = null;
        target.tv_username = null;
        target.hours_ago = null;
        target.announcementRecipients = null;
        target.appBarLayout = null;
        target.collapsingToolbar = null;
        target.toolbar = null;
        target.user_image = null;
        target.nestedScroll = null;
        target.loader = null;
    }
}
