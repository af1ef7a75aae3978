/*
 * Holds app-wide mutable state as public static fields that screens read and write directly. They
 * pass selections, login flags and the current event, complaint, route and survey between screens
 * this way. Nothing here synchronizes access or persists values, so everything resets when the
 * process restarts, and a field must be set before another screen reads it. Most object and string
 * fields start as empty instances or empty strings rather than null; currentLocation and pushToken
 * are the exceptions.
 */
package com.evvotra.appdata;

import com.google.android.gms.maps.model.LatLng;
import com.evvotra.model.AnnouncementData;
import com.evvotra.model.ApiResponse;
import com.evvotra.model.Complaint;
import com.evvotra.model.ComplaintInfo;
import com.evvotra.model.Event;
import com.evvotra.model.map.IndexRange;
import com.evvotra.model.Language;
import com.evvotra.model.map.PlaceMarker;
import com.evvotra.model.map.RouteInfo;

import java.util.ArrayList;

public class AppState {

    /**
     * Null until some caller stores a location.
     */
    public static LatLng currentLocation;
    public static ApiResponse apiClient = new ApiResponse();
    public static Complaint requestParams = new Complaint();
    public static String activeChannel = "1";
    public static String selectedCategory = "";
    public static int statusUnset = -2;
    public static String selectedTitle = "";
    public static int statusOne = 2;
    public static int statusTwo = 3;
    public static int statusThree = 4;
    public static String selectedLandmark = "";
    public static String selectedLocation = "";
    public static String selectedDescription = "";
    public static String selectedStartDate = "";
    public static ArrayList<String> selectedCategories = new ArrayList<>();
    public static ArrayList<Language>attachments = new ArrayList<>();
    public static String selectedEndDate = "";
    public static String selectedLatitude = "";
    public static String selectedLongitude = "";
    public static String selectedImage = "";
    public static String pushToken;
    public static ComplaintInfo notificationEvent = new ComplaintInfo();
    /**
     * Final only fixes the reference; callers can still change the object's contents.
     */
    public static final AnnouncementData notificationAnnouncement = new AnnouncementData();
    public static Event selectedEvent = new Event();
    public static boolean isLoggedIn = false;
    public static boolean isVerified = false;
    public static boolean openYourEvents = false;
    public static RouteInfo selectedRoad = new RouteInfo();
    public static PlaceMarker selectedRoadLandmark = new PlaceMarker();
    public static IndexRange selectedSurvey = new IndexRange();
}
