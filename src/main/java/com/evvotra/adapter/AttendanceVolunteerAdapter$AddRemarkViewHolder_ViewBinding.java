/*
 * Connects the attendance row holder to its four views. The constructor looks each view up in the
 * row by its layout id and stores it in the holder, and unbind empties those fields and drops the
 * holder reference.
 */
package com.evvotra.adapter;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.evvotra.core.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AttendanceVolunteerAdapter$AddRemarkViewHolder_ViewBinding
  implements Unbinder
{
  private AttendanceVolunteerAdapter.AddRemarkViewHolder target;
  
  public AttendanceVolunteerAdapter$AddRemarkViewHolder_ViewBinding(AttendanceVolunteerAdapter.AddRemarkViewHolder target, View source)
  {
    this.target = target;
    // Each lookup is required, so a missing id or a view of another type makes ButterKnife throw
    // at construction; the layout and these ids must change together.
    target.mName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.userName, "field 'mName'", TextView.class);
    target.switchButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.switchButton, "field 'switchButton'", SwitchCompat.class);
    target.mUserImage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.userImage, "field 'mUserImage'", CircleImageView.class);
    target.relativeLayout1 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.relativeLayout1, "field 'relativeLayout1'", RelativeLayout.class);
  }
  
  @Override
  public void unbind()
  {
    AttendanceVolunteerAdapter.AddRemarkViewHolder boundTarget = target;
    // A second unbind finds target already null and returns without touching the holder.
    if (boundTarget == null) {
      return;
    }
    target = null;
    boundTarget.mName = null;
    boundTarget.switchButton = null;
    boundTarget.mUserImage = null;
    boundTarget.relativeLayout1 = null;
  }
}
