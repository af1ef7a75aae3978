/*
 * Turns a JSON array of event objects into Event models, each with its location, categories,
 * additional details, creator, volunteers, media and comments. Every field is read with the
 * org.json opt getters, so a missing field becomes an empty string, 0 or false rather than an
 * exception. The media and comments lists each have their own try, so a bad entry there only cuts
 * short that list. Any other exception is caught around the outer loop.
 */
package com.evvotra.helpers;

import com.evvotra.appdata.AppState;
import com.evvotra.model.AdditionalDetail;
import com.evvotra.model.Comment2;
import com.evvotra.model.Event;
import com.evvotra.model.Location2;
import com.evvotra.model.EventImage;
import com.evvotra.model.User;
import com.evvotra.model.Volunteer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventJsonParser {

    /**
     * Events come back in array order. Any exception ends the whole loop, and only the events
     * finished before it are returned. When changeSelectedcomplaint is true,
     * AppState.selectedEvent ends up holding the last event parsed.
     */
    public static ArrayList<Event> parseEvents(JSONArray eventsJSONArray, boolean changeSelectedcomplaint) {
        ArrayList<Event> events = new ArrayList<>();

        try {

            for (int i = 0; i < eventsJSONArray.length(); i++) {

                // An array entry that is not an object gives null here, and the next line then
                // throws, which ends the loop through the outer catch.
                JSONObject eventJSONObject = eventsJSONArray.optJSONObject(i);
                // An event without a location gets an empty one.
                JSONObject locationJSONObject = eventJSONObject.optJSONObject("location") != null
                        ? eventJSONObject.optJSONObject("location") : new JSONObject();
                JSONObject userJSONObject = eventJSONObject.optJSONObject("user");
                JSONArray volunteersJSONArray = eventJSONObject.optJSONArray("volunteers");

                Event event = new Event();
                event.setId(eventJSONObject.optString("id"));
                event.setTitle(eventJSONObject.optString("title"));
                event.setDescription(eventJSONObject.optString("description"));
                event.setStartTimestamp(eventJSONObject.optString("start_timestamp"));
                event.setEndTimestamp(eventJSONObject.optString("end_timestamp"));

                // optInt and optBoolean fall back to 0 and false for missing or unconvertible
                // fields, so an event without "volunteers_hours" reports 0 hours.
                event.setVolunteersHours(eventJSONObject.optInt("volunteers_hours"));
                event.setEditable(eventJSONObject.optBoolean("editable"));


                Location2 location = new Location2();
                location.setCity(locationJSONObject.optString("city"));
                location.setName(locationJSONObject.optString("name"));
                location.setLandmark(locationJSONObject.optString("landmark"));
                JSONArray coordinate = locationJSONObject.optJSONArray("coordinates");

                // coordinates arrive as [longitude, latitude]
                if (coordinate != null && coordinate.length() == 2) {

                    // For [77.59, 12.97] this gives latitude "12.97", longitude "77.59" and latLng
                    // "12.97,77.59". An array of any other length, or none at all, leaves all
                    // three unset.
                    location.setLatitude(coordinate.get(1) + "");
                    location.setLongitude(coordinate.get(0) + "");
                    location.setLatLng(location.getLatitude() + "," + location.getLongitude());

                }


                event.setLocation(location);

                event.setOpenEvent(eventJSONObject.optBoolean("open_event"));
                event.setFullDayEvent(eventJSONObject.optBoolean("full_day_event"));
                event.setBanner(eventJSONObject.optString("banner"));
                event.setUrl(eventJSONObject.optString("url"));
                event.setWebUrl(eventJSONObject.optString("web_url"));

                JSONArray categoriesArray = eventJSONObject.optJSONArray("categories");

                ArrayList<String> categories = new ArrayList<>();

                // Putting the null check in the loop condition turns a missing "categories" into
                // an empty list. The cast throws ClassCastException for a non-string entry such as
                // a number, and the outer catch then drops this event and all later ones.
                for (int z = 0; categoriesArray != null && z < categoriesArray.length(); z++) {
                    categories.add((String) categoriesArray.get(z));
                }
                event.setCategories(categories);

                event.setTimestamp(eventJSONObject.optString("timestamp"));
                event.setTimestampAgo(eventJSONObject.optString("timestamp_ago"));

                ArrayList<AdditionalDetail> additionalDetails = new ArrayList<>();
                JSONArray additionalDetailsArray = eventJSONObject.optJSONArray("additional_details");
                if (additionalDetailsArray != null) {

                    for (int a = 0; a < additionalDetailsArray.length(); a++) {

                        JSONObject additionalDetailObject = additionalDetailsArray.optJSONObject(a);

                        AdditionalDetail additionalDetail = new AdditionalDetail();
                        additionalDetail.setTitle(additionalDetailObject.optString("title"));
                        additionalDetail.setKey(additionalDetailObject.optString("key"));

                        // Keys are compared ignoring case. For "tools" and "incentives", "value"
                        // is read as an array (none when it is not one). For every other key,
                        // including unknown ones, it is read as a single string.
                        boolean multipleVAlues = false;

                        if (additionalDetail.getKey().equalsIgnoreCase("no_of_volunteers")) {
                            multipleVAlues = false;
                        } else if (additionalDetail.getKey().equalsIgnoreCase("skills")) {
                            multipleVAlues = false;

                        } else if (additionalDetail.getKey().equalsIgnoreCase("tools")) {
                            multipleVAlues = true;

                        } else if (additionalDetail.getKey().equalsIgnoreCase("incentives")) {
                            multipleVAlues = true;

                        }

                        // For example, key "Tools" with value ["hammer","gloves"] gives values
                        // [hammer, gloves], while key "skills" with value "first aid" gives [first
                        // aid].
                        if (multipleVAlues) {

                            JSONArray valueArray = additionalDetailObject.optJSONArray("value");
                            ArrayList<String> values = new ArrayList<>();
                            for (int j = 0; valueArray != null && j < valueArray.length(); j++) {

                                // opt(j).toString() stores numbers as text, so 5 becomes "5", and
                                // a JSON null element becomes the text "null".
                                values.add(valueArray.opt(j).toString());
                            }

                            additionalDetail.setValues(values);

                        } else {
                            ArrayList<String> value = new ArrayList<>();
                            // optString returns "" when "value" is missing, so the list still
                            // holds one entry. A number or array value is stored as its text.
                            value.add(additionalDetailObject.optString("value"));
                            additionalDetail.setValues(value);
                        }
                        additionalDetails.add(additionalDetail);


                    }

                }
                event.setAdditionalDetails(additionalDetails);

                event.setVolunteerStatus(eventJSONObject.optBoolean("volunteer_status"));
                // A missing complaint_id becomes an empty string, not null.
                event.setComplaintId(eventJSONObject.optString("complaint_id"));

                // Without a "user" object, setUser is never called for this event.
                if (userJSONObject != null) {
                    User eventCreator = new User();
                    eventCreator.setId(userJSONObject.optString("id"));
                    eventCreator.setAvatar(userJSONObject.optString("avatar"));
                    eventCreator.setEmail(userJSONObject.optString("email"));
                    eventCreator.setMobileNumber(userJSONObject.optString("mobile_number"));
                    eventCreator.setFullName(userJSONObject.optString("full_name"));
                    eventCreator.setOrganization(userJSONObject.optString("organization"));

                    event.setUser(eventCreator);
                }


                ArrayList<Volunteer> volunteers = new ArrayList<>();
                if (volunteersJSONArray != null) {

                    // Counts volunteers whose attendance_status is true, so true, false, true
                    // gives 2. The confirmed flag and the attendance status are both read from
                    // that same field.
                    int confirmedCounter = 0;
                    {

                        for (int v = 0; v < volunteersJSONArray.length(); v++) {

                            JSONObject volunteerJSONObject = volunteersJSONArray.optJSONObject(v);
                            Volunteer volunteer = new Volunteer();

                            volunteer.setUserId(volunteerJSONObject.optString("user_id"));
                            volunteer.setConfirmed(volunteerJSONObject.optBoolean("attendance_status"));
                            volunteer.setAttendanceStatus(Boolean.valueOf(volunteerJSONObject.optBoolean("attendance_status")));
                            volunteer.setAvatar(volunteerJSONObject.optString("avatar"));
                            volunteer.setFullName(volunteerJSONObject.optString("full_name"));

                            if (volunteer.isConfirmed()) {

                                confirmedCounter++;
                            }


                            ArrayList<String> skilsArrayList = new ArrayList<>();
                            JSONArray skillsJSONArray = volunteerJSONObject.optJSONArray("skills");

                            if (skillsJSONArray != null) {

                                for (int k = 0; k < skillsJSONArray.length(); k++) {
                                    // Each skill is stored as its text form. A volunteer without a
                                    // "skills" array gets an empty list.
                                    skilsArrayList.add(skillsJSONArray.opt(k).toString());
                                }

                            } else {
                                skillsJSONArray = new JSONArray();
                            }
                            volunteer.setSkills(skilsArrayList);
                            volunteers.add(volunteer);
                        }


                    }


                    // The count and the list are only set when "volunteers" is present. Otherwise
                    // neither setter runs.
                    event.setConfirmedVolunteersCount(confirmedCounter);
                    event.setVolunteers(volunteers);
                }



                ArrayList<EventImage> media = new ArrayList<EventImage>();

                // Because of this inner try, a failing media entry ends the media loop but keeps
                // the entries added before it and the event itself.
                if (eventJSONObject.optJSONArray("media") != null && eventJSONObject.optJSONArray("media").length() > 0) {
                    try {
                        JSONArray photoArray = eventJSONObject.optJSONArray("media");
                        for (int u = 0; u < photoArray.length(); u++) {
                            JSONObject innerComment = photoArray.optJSONObject(u);
                            EventImage eventImage = new EventImage();
                            eventImage.setId(innerComment.optString("id"));
                            eventImage.setMedia(innerComment.optString("media"));
                            eventImage.setUploadBy(innerComment.optString("upload_by"));

                            // channel_id and user_role_id must be objects holding "$oid". If
                            // either is missing, optJSONObject returns null and this call throws
                            // into the catch below, so this entry and every later one are skipped.
                            eventImage.setChannelId(innerComment.optJSONObject("channel_id").optString("$oid"));
                            eventImage.setUserRoleId(innerComment.optJSONObject("user_role_id").optString("$oid"));
                            // contains compares with EventImage.equals, so an entry equal to one
                            // already added is dropped and the first one is kept.
                            if (!media.contains(eventImage)) {
                                media.add(eventImage);
                            }
                        }
                    } catch (Exception e) {}
                }
                event.setMedia(media);

                ArrayList<Comment2> comments = new ArrayList<Comment2>();

                // setComments runs only after the whole array has parsed. With a missing or empty
                // array, or any failing entry, it is not called for this event.
                if (eventJSONObject.optJSONArray("comments") != null && eventJSONObject.optJSONArray("comments").length() > 0) {
                    try {
                        JSONArray commentsArray = eventJSONObject.optJSONArray("comments");
                        for (int k = 0; k < commentsArray.length(); k++) {
                            JSONObject innerComment = commentsArray.optJSONObject(k);
                            Comment2 comment = new Comment2();
                            comment.setId(innerComment.optString("id"));
                            comment.setDescription(innerComment.optString("description"));
                            comment.setTimestamp(innerComment.optString("timestamp"));
                            comment.setTimestampAgo(innerComment.optString("timestamp_ago"));
                            User user = new User();
                            // Each comment needs a "user" object. Without one this line throws,
                            // and the catch discards every comment of this event.
                            user.setId(innerComment.optJSONObject("user").optString("id"));
                            user.setFullName(innerComment.optJSONObject("user").optString("full_name"));
                            user.setAvatar(innerComment.optJSONObject("user").optString("avatar"));
                            user.setMobileNumber(innerComment.optJSONObject("user").optString("mobile_number"));
                            user.setEmail(innerComment.optJSONObject("user").optString("email"));
                            comment.setUser(user);

                            comments.add(comment);
                        }
                        event.setComments(comments);
                    } catch (Exception e) {}
                }




                event.setClosed(eventJSONObject.optBoolean("closed"));

                if(changeSelectedcomplaint)
                    AppState.selectedEvent=event;
                events.add(event);
            }

        } catch (Exception ex) {

            // The events added before the failure are still returned. A null array argument also
            // lands here and gives an empty list.
            ex.printStackTrace();

        }

        return events;
    }
}
