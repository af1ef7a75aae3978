/*
 * Shows the volunteers of the currently selected event in a RecyclerView, one row per volunteer
 * with a name, a photo and an attendance switch. Every row reads straight from
 * AppState.selectedEvent, so that event must be set before the list is bound. Tapping a row opens
 * the viewer's own profile or another person's profile. Flipping the switch, where it is enabled,
 * goes through markAttendance, which on success shows the server message and records analytics
 * events.
 */
package com.evvotra.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.AppUtils;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.core.OtherProfileViewActivity;
import com.evvotra.core.ProfileViewActivity;
import com.evvotra.core.R;
import com.evvotra.helpers.ApiRequest;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.listeners.JsonResponseListener;
import com.evvotra.model.Volunteer;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

public class AttendanceVolunteerAdapter
  extends RecyclerView.Adapter
{
  private final Activity activity;
  private Handler handler = new Handler();
  /**
   * When true, the list shows at most the first five volunteers.
   */
  private final boolean limited;
  /**
   * A row enables its switch only when this id matches the stored "id" preference, ignoring case.
   */
  private final String userId;
  
  public AttendanceVolunteerAdapter(Activity activity, boolean limited, String userId)
  {
    this.activity = activity;
    this.userId = userId;
    this.limited = limited;
  }
  
  /**
   * Puts the event id, the volunteer id, a 1 or 0 status and the stored user id into the request
   * URL, then sends it with ApiRequest. On success it shows the response's message, logs a present
   * or absent event and then one general attendance event.
   */
  private void markAttendance(Volunteer volunteer, final boolean present)
  {
    // For example, switching a volunteer on gives present=true, status 1 and attendance_status=1
    // in the query; switching off gives 0.
    int status = present ? 1 : 0;
    StringBuilder url = new StringBuilder().append("https://events.example/app/").append(AppState.selectedEvent.getId()).append("/volunteer/").append(volunteer.getId()).append("?attendance_status=").append(String.valueOf(status)).append("&icmyc_user_id=");
    new ApiRequest(activity, 5, url.append(PrefsHelper.getPref(activity, "id", "")).toString(), null, new JsonResponseListener()
    {
      @Override
      public void onFailure(JSONObject response) {}
      
      @Override
      public void onSuccess(JSONObject response)
      {
        try
        {
          AppUtils.showToast(activity, 200, response.optString("message"));
          if (present) {
            AppController.trackEvent("EventAttendanceTaken", "AttendancePresent", "AttendancePresent");
          } else {
            AppController.trackEvent("EventAttendanceTaken", "AttendanceAbsent", "AttendanceAbsent");
          }
          AppController.trackEvent("Event", "Attendance Marked", "Attendance Marked");
        }
        catch (Exception exception)
        {
          exception.printStackTrace();
        }
      }
    }, true, 1);
  }
  
  @Override
  public int getItemCount()
  {
    if (limited)
    {
      // For example, with 8 volunteers and limited set this returns 5, and with 3 it returns 3;
      // without limited it returns the full size.
      if (AppState.selectedEvent.getVolunteers().size() > 5) {
        return 5;
      }
      return AppState.selectedEvent.getVolunteers().size();
    }
    return AppState.selectedEvent.getVolunteers().size();
  }
  
  public AddRemarkViewHolder inflateViewHolder(ViewGroup parent, int viewType)
  {
    return new AddRemarkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_attendance_volunteer, parent, false), viewType);
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindRow((AddRemarkViewHolder)holder, position);
  }
  
  public void bindRow(AddRemarkViewHolder holder, int position)
  {
    // The position stays below getItemCount, which never exceeds the list size, so this get stays
    // in range.
    Volunteer volunteer = AppState.selectedEvent.getVolunteers().get(position);
    holder.bind(volunteer);
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return inflateViewHolder(parent, viewType);
  }
  
  class AddRemarkViewHolder
    extends RecyclerView.ViewHolder
  {
    @BindView(R.id.userName)
    TextView mName;
    @BindView(R.id.userImage)
    CircleImageView mUserImage;
    @BindView(R.id.relativeLayout1)
    RelativeLayout relativeLayout1;
    @BindView(R.id.switchButton)
    SwitchCompat switchButton;
    
    AddRemarkViewHolder(View view, int viewType)
    {
      super(view);
      ButterKnife.bind(this, view);
    }
    
    /**
     * Fills the row for one volunteer. The switch state, its clickability and both listeners are
     * reset each time, because a recycled holder still carries whatever the previous volunteer
     * left on it.
     */
    void bind(Volunteer volunteer)
    {
      mName.setText(volunteer.getName());
      // The listeners read the volunteer back from these tags when they fire, so they act on
      // whichever volunteer this holder was last bound to.
      mName.setTag(volunteer);
      // The listener set for the holder's last volunteer goes first, so setting the switch sends
      // nothing.
      switchButton.setOnCheckedChangeListener(null);
      switchButton.setChecked(volunteer.isPresent());
      switchButton.setTag(volunteer.isPresent());
      relativeLayout1.setTag(volunteer);
      relativeLayout1.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          Volunteer volunteer = (Volunteer)relativeLayout1.getTag();
          AppController.selectedComplaint.setSelectedUserId(volunteer.getId());
          // The selected id is stored in AppController.selectedComplaint before either screen
          // starts. A volunteer whose id equals the stored login id, ignoring case, opens
          // ProfileViewActivity; anyone else opens OtherProfileViewActivity.
          if (!PrefsHelper.getPref(activity, "id", "").equalsIgnoreCase(volunteer.getId()))
          {
            Intent intent = new Intent(activity, OtherProfileViewActivity.class);
            activity.startActivity(intent);
            return;
          }
          Intent intent = new Intent(activity, ProfileViewActivity.class);
          activity.startActivity(intent);
        }
      });
      // Only the owner may change attendance, and only once the event date check passes
      if (userId.equalsIgnoreCase(PrefsHelper.getPref(activity, "id", "")))
      {
        if (AppUtils.getInstance().isPastDateAlt(AppState.selectedEvent.getDate()))
        {
          switchButton.setClickable(true);
          switchButton.setLongClickable(true);
          // Only user flips made after this bind reach markAttendance, and they pass the checked
          // value along with the volunteer from mName's tag.
          switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
          {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked)
            {
              Volunteer volunteer = (Volunteer)mName.getTag();
              AttendanceVolunteerAdapter.this.markAttendance(volunteer, checked);
            }
          });
        }
        else
        {
          // Turning clicks off matters on a recycled row, which may have been clickable for the
          // volunteer bound before.
          switchButton.setClickable(false);
          switchButton.setLongClickable(false);
        }
      }
      else
      {
        switchButton.setClickable(false);
        switchButton.setLongClickable(false);
      }
      try
      {
        // If image loading throws, the row shows the not_found picture instead of failing the
        // whole bind.
        ComplaintHelper.loadVolleyImage(activity, mUserImage, null, volunteer.getImageUrl(), true);
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
        mUserImage.setImageResource(R.mipmap.not_found);
      }
    }
  }
}
