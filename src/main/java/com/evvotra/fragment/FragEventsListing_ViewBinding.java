/*
 * Fills the tab layout and pager fields of FragEventsListing from the inflated view and clears
 * them on unbind. Both lookups are optional, so a missing id leaves the field null instead of
 * throwing; setupViews reads both views by id again anyway.
 */
package com.evvotra.fragment;

import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;

import com.evvotra.core.R;
import com.evvotra.customui.CustomViewPager;

public class FragEventsListing_ViewBinding implements Unbinder {
  private FragEventsListing target;

  public FragEventsListing_ViewBinding(FragEventsListing target, View source) {
    this.target = target;

    target.tabLayout = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.eventsTablayout, "field 'tabLayout'", TabLayout.class);
    target.mViewPager = butterknife.internal.Utils.findOptionalViewAsType(source, R.id.viewPagerEvents, "field 'mViewPager'", CustomViewPager.class);
  }

  @Override
  public void unbind() {
    FragEventsListing target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.mViewPager = null;
  }
}
