/*
 * Connects a YoursFeedAdapter.ViewHolderCard to the views of one inflated card. The constructor
 * looks up each view by id in the source view and stores it in the matching holder field. unbind
 * later clears those fields and the stored target. ButterKnife.bind in the holder's constructor
 * locates this class by the holder's binary class name plus _ViewBinding and creates one instance
 * per holder, which keeps the holder until unbind is called once.
 */
package com.evvotra.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotra.core.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class YoursFeedAdapter$ViewHolderCard_ViewBinding implements Unbinder {
   /**
    * Non-null from construction until unbind; null marks the bindings as already cleared.
    */
   private YoursFeedAdapter.ViewHolderCard target;

   /**
    * Each findRequiredViewAsType call finds the view by id, casts it to the given class and throws
    * if the view is absent, naming the field in the message. The card layout must therefore
    * contain every id used here with a matching view type.
    */
   public YoursFeedAdapter$ViewHolderCard_ViewBinding(YoursFeedAdapter.ViewHolderCard target, View source) {
      this.target = target;
      target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
      target.hours_ago = Utils.findRequiredViewAsType(source, R.id.hours_ago, "field 'hours_ago'", TextView.class);
      target.complaint_category = Utils.findRequiredViewAsType(source, R.id.complaint_category, "field 'complaint_category'", TextView.class);
      // Several fields take ids with other names: voted_up reads voted_up_resolve, other_profile
      // reads rl_cc_top, and cta_btn and cta_feedback read not_resolved and resolved.
      target.voted_up = Utils.findRequiredViewAsType(source, R.id.voted_up_resolve, "field 'voted_up'", TextView.class);
      target.complaint_description = Utils.findRequiredViewAsType(source, R.id.complaint_description, "field 'complaint_description'", TextView.class);
      target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'", TextView.class);
      target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", TextView.class);
      target.complaint_status = Utils.findRequiredViewAsType(source, R.id.complaint_status, "field 'complaint_status'", TextView.class);
      target.votedUpCount = Utils.findRequiredViewAsType(source, R.id.votedUpCount, "field 'votedUpCount'", TextView.class);
      target.commentedCount = Utils.findRequiredViewAsType(source, R.id.commentedCount, "field 'commentedCount'", TextView.class);
      target.location_category = Utils.findRequiredViewAsType(source, R.id.location_category, "field 'location_category'", TextView.class);
      target.image1 = Utils.findRequiredViewAsType(source, R.id.image1, "field 'image1'", ImageView.class);
      target.other_profile = Utils.findRequiredViewAsType(source, R.id.rl_cc_top, "field 'other_profile'", RelativeLayout.class);
      target.rl_cc_bottom = Utils.findRequiredViewAsType(source, R.id.rl_cc_bottom, "field 'rl_cc_bottom'", RelativeLayout.class);
      target.rl_top = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'rl_top'", RelativeLayout.class);
      target.up = Utils.findRequiredViewAsType(source, R.id.up, "field 'up'", RelativeLayout.class);
      target.rl_top_cc = Utils.findRequiredViewAsType(source, R.id.rl_top_cc, "field 'rl_top_cc'", RelativeLayout.class);
      target.frameGallery = Utils.findRequiredViewAsType(source, R.id.frameGallery, "field 'frameGallery'", FrameLayout.class);
      target.user_image = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'user_image'", CircleImageView.class);
      target.cta_btn = Utils.findRequiredViewAsType(source, R.id.not_resolved, "field 'cta_btn'", LinearLayout.class);
      target.cta_feedback = Utils.findRequiredViewAsType(source, R.id.resolved, "field 'cta_feedback'", LinearLayout.class);
      target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", LinearLayout.class);
      target.imageLinear = Utils.findRequiredViewAsType(source, R.id.imageLinear, "field 'imageLinear'", LinearLayout.class);
      target.satisfaction = Utils.findRequiredViewAsType(source, R.id.satisfaction, "field 'satisfaction'", TextView.class);
      target.un_satisfied = Utils.findRequiredViewAsType(source, R.id.un_satisfied, "field 'un_satisfied'", TextView.class);
      target.neutral = Utils.findRequiredViewAsType(source, R.id.neutral, "field 'neutral'", TextView.class);
      target.feedback1 = Utils.findRequiredViewAsType(source, R.id.feedback1, "field 'feedback1'", TextView.class);
      // Plain findViewById is used here, so a missing R.id.view leaves viewLine null instead of
      // throwing. ViewHolderCard.bind calls viewLine.setVisibility without a null check, so the
      // card layout still needs this id.
      target.viewLine = source.findViewById(R.id.view);
      target.parent = Utils.findRequiredViewAsType(source, R.id.parent, "field 'parent'", LinearLayout.class);
      target.primerDynamic = Utils.findRequiredViewAsType(source, R.id.primerDynamic, "field 'primerDynamic'", LinearLayout.class);
      target.location_icons = Utils.findRequiredViewAsType(source, R.id.location_icons, "field 'location_icons'", ImageView.class);
   }

   @Override
   public void unbind() {
      YoursFeedAdapter.ViewHolderCard target = this.target;
      // A second unbind on the same instance throws rather than clearing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // The target reference is dropped before the fields are nulled, so the guard above trips on
      // any later call.
      this.target = null;

      target.tv_username = null;
      target.hours_ago = null;
      target.complaint_category = null;
      target.voted_up = null;
      target.complaint_description = null;
      target.comment = null;
      target.share = null;
      target.complaint_status = null;
      target.votedUpCount = null;
      target.commentedCount = null;
      target.location_category = null;
      target.image1 = null;
      target.other_profile = null;
      target.rl_cc_bottom = null;
      target.rl_top = null;
      target.up = null;
      target.rl_top_cc = null;
      target.frameGallery = null;
      target.user_image = null;
      target.cta_btn = null;
      target.cta_feedback = null;
      target.card = null;
      target.imageLinear = null;
      target.satisfaction = null;
      target.un_satisfied = null;
      target.neutral = null;
      target.feedback1 = null;
      target.viewLine = null;
      target.parent = null;
      target.primerDynamic = null;
      target.location_icons = null;
   }
}
