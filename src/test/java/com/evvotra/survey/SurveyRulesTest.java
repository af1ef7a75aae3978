/*
 * Checks each survey rule on its own. The screens are opened through onSegment, which signs up and
 * sets AppState as the road and landmark screens would, instead of walking through SelectSurvey.
 * Positions come from fix() and from map taps, and the distances in the comments follow from the
 * metres per degree the first test checks: 111.2 m per 0.001 degree north and 108.4 m east. A
 * refused action shows up as an on-screen text, a toast, or nothing in the backend records.
 */
package com.evvotra.survey;

import static com.evvotra.survey.FootpathSurveyTest.END;
import static com.evvotra.survey.FootpathSurveyTest.MIDDLE;
import static com.evvotra.survey.FootpathSurveyTest.START;
import static com.evvotra.survey.FootpathSurveyTest.USER;
import static com.evvotra.survey.FootpathSurveyTest.fix;
import static com.evvotra.survey.FootpathSurveyTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.evvotra.AppHost;
import com.evvotra.appdata.AppController;
import com.evvotra.appdata.AppState;
import com.evvotra.appdata.AppUtils;
import com.evvotra.backend.Backend;
import com.evvotra.core.R;
import com.evvotra.core.wardqualityscore.FootpathMarkObstruction;
import com.evvotra.core.wardqualityscore.FootpathSurveyActivity;
import com.evvotra.core.wardqualityscore.StreetlightSurveyActivity;
import com.evvotra.helpers.map.RoadSegment;
import com.evvotra.model.GalleryImage;
import com.evvotra.model.map.IndexRange;
import com.evvotra.model.map.PlaceMarker;
import com.evvotra.model.map.RouteInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The distance and path rules the surveys rest on: distances in metres, Start only within 10 m of
 * the start point after a fix of 30 m or better, the 15 m corridor around the walking route, End
 * only within 10 m of the end point, and the obstruction's checks. The survey screens are opened
 * with the road segment the road and landmark screens leave behind (segment 3101, see
 * FootpathSurveyTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyRulesTest {

    @Test
    public void distanceBetweenIsInMetresOnTheGlobe() {
        // Zero for the same point, so AppUtils.distanceBetween adds no fixed offset.
        assertEquals(0, AppUtils.distanceBetween(START.latitude, START.longitude, START.latitude, START.longitude), 0);
        assertEquals(111.2, AppUtils.distanceBetween(12.9756, 77.6015, 12.9766, 77.6015), 0.1); // 0.001 degree north
        assertEquals(108.4, AppUtils.distanceBetween(12.9756, 77.6015, 12.9756, 77.6025), 0.1); // 0.001 degree east, shorter by cos(lat)
    }

    @Test
    public void surveyStartsOnlyNearTheStartPointAfterAnAccurateFix() throws Exception {
        Activity a = onSegment(FootpathSurveyActivity.class, 0);
        // 45 m is worse than the 30 m limit, so the screen shows both figures.
        fix(USER.latitude, USER.longitude, 45);
        AppHost.settle();
        assertTrue(AppHost.texts().contains("Please wait until we calibrate your GPS accuracy to 30 metre(s). Your current GPS accuracy is : 45 metre(s)"));
        tap(a, START.latitude + 0.00007, START.longitude); // 8 m away, but the fix was too coarse
        // Start is refused even though the tap is within 10 m, because the last fix was too
        // coarse.
        a.findViewById(R.id.startSurvey).performClick();
        assertFalse(AppHost.texts().contains("Survey started"));

        // Opens the screen afresh, with a new sign-up, for the second half of the test.
        a = onSegment(FootpathSurveyActivity.class, 0);
        fix(USER.latitude, USER.longitude, 10);
        AppHost.settle();
        tap(a, START.latitude + 0.000108, START.longitude); // 12 m away
        a.findViewById(R.id.startSurvey).performClick();
        // 0.000108 degree is 12 m at 111.2 m per 0.001, which is past the 10 m Start radius.
        assertTrue(AppHost.texts().contains("Please move to start point of survey, then click Start Survey button."));
        tap(a, START.latitude + 0.000072, START.longitude); // 8 m away
        a.findViewById(R.id.startSurvey).performClick();
        AppHost.settle();
        assertTrue(AppHost.texts().contains("Survey started"));
    }

    @Test
    public void surveysFollowTheDevicesFixesAndStartBeforeTheirRouteIsDrawn() throws Exception {
        // Both surveys run in this test, and the streetlight screen closes without a light sensor,
        // so one is registered first.
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        for (int survey = 0; survey < 2; survey++) {
            Activity a = onSegment(survey == 0 ? FootpathSurveyActivity.class : StreetlightSurveyActivity.class, survey);
            fix(USER.latitude, USER.longitude, 45); // a coarse first fix 80 m away
            AppHost.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the next fix
            fix(START.latitude + 0.00003, START.longitude, 10); // walked to the start point
            shadowOf(Looper.getMainLooper()).runOneTask(); // the fix reaches the location listener
            shadowOf(Looper.getMainLooper()).runOneTask(); // and the screen, before the route to it is drawn
            // Start is clicked after the new fix has reached the screen but before the route to it
            // is drawn, and it must still start for both survey types.
            a.findViewById(R.id.startSurvey).performClick();
            AppHost.settle();
            // On failure the message names the survey index and the screen's texts.
            assertTrue(survey + " " + AppHost.texts(), AppHost.texts().contains("Survey started"));
        }
    }

    @Test
    public void pathCorridorIsFifteenMetresAndTheSegmentEndsOnlyNearItsEnd() throws Exception {
        Activity a = onSegment(FootpathSurveyActivity.class, 0);
        fix(USER.latitude, USER.longitude, 10);
        AppHost.settle();
        // Starts the survey 3.3 m north of START.
        tap(a, START.latitude + 0.00003, START.longitude);
        a.findViewById(R.id.startSurvey).performClick();
        AppHost.settle();

        // 0.00009 degree north is 10 m at 111.2 m per 0.001, which is inside the 15 m corridor, so
        // no alert replaces the last message.
        tap(a, MIDDLE.latitude + 0.00009, MIDDLE.longitude); // 10 m beside the route
        assertTrue(AppHost.texts().contains("Survey started"));
        tap(a, MIDDLE.latitude + 0.00018, MIDDLE.longitude); // 20 m beside it
        assertTrue(AppHost.texts().contains("Alert ! You are moving out of survey path. Please move along the survey path."));
        // Outside the corridor, Mark obstruction is refused with a message and the survey screen
        // stays in front.
        a.findViewById(R.id.markObstruction).performClick();
        assertTrue(AppHost.texts().contains("You are out of survey path. Please move along the survey path then click mark obstruction"));
        assertTrue(AppHost.settle() instanceof FootpathSurveyActivity);

        tap(a, END.latitude, END.longitude - 0.00014); // 15 m short of the end
        // 0.00014 degree west of END is about 15.2 m at 108.4 m per 0.001, which is past the 10 m
        // End radius.
        a.findViewById(R.id.endSurvey).performClick();
        AppHost.settle();
        assertTrue(AppHost.texts().contains("You haven't reached the end point of your survey yet. If you choose to end your current survey, the data "
                + "captured till now to survey Mahatma Gandhi Road would be lost. Click back to cancel the survey"));
        // Leaving the segment unfinished sends nothing to the backend.
        assertEquals("", Backend.surveyRecords());
    }

    @Test
    public void obstructionNeedsAnAccurateFixAMoveAndAComment() throws Exception {
        AppState.currentLocation = MIDDLE; // where Mark obstruction was pressed
        // A real JPEG in the cache dir, so the picked image points at a file that exists.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "obstruction.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Set before launch so the screen has a photo to submit, as it would after the camera step
        // in FootpathSurveyTest.
        AppController.pickedImage = new GalleryImage();
        AppController.pickedImage.setFilePath(photo.getPath());
        AppController.pickedImage.setDataPath(photo.getPath());
        AppController.pickedImage.setUri(Uri.fromFile(photo));
        Activity a = onSegment(FootpathMarkObstruction.class, 0);
        TextView hint = a.findViewById(R.id.hint);

        // With 45 m accuracy the submit is refused, and the hint shows the current accuracy.
        fix(MIDDLE.latitude, MIDDLE.longitude + 0.0001, 45);
        AppHost.settle();
        a.findViewById(R.id.markObstruction).performClick();
        assertEquals("* Please wait until we calbrate your GPS accuracy, your current GPS accuracy is 45.0 metre(s)", hint.getText().toString());

        // Five seconds pass before each new fix, as in toSurveyScreen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        fix(MIDDLE.latitude, MIDDLE.longitude, 8); // still where it was marked
        AppHost.settle();
        a.findViewById(R.id.markObstruction).performClick();
        assertEquals("* Please ensure that you have reached the end of obstruction and then clicking submit button", hint.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Now about 11 m east of the marked point (0.0001 degree at 108.4 m per 0.001) with an 8 m
        // fix, so only the comment is missing.
        fix(MIDDLE.latitude, MIDDLE.longitude + 0.0001, 8);
        AppHost.settle();
        a.findViewById(R.id.markObstruction).performClick(); // no comment
        AppHost.settle();
        assertEquals("Please enter a valid comment", ShadowToast.getTextOfLatestToast());
        // None of the three refusals stored an obstruction.
        assertEquals("", Backend.surveyRecords());
    }

    @Test
    public void streetlightSurveyNeedsALightSensor() throws Exception {
        // No light sensor is added in this test, and launch returns null because the screen has
        // already finished.
        assertNull(onSegment(StreetlightSurveyActivity.class, 1)); // closes at once
        assertEquals("No Light Sensor Found !", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens a survey screen for a signed-up user with the state the road and landmark screens
     * leave: the survey type, road 2101 with its segment 3101 (side 1) and the side-1 landmark.
     */
    static Activity onSegment(Class<? extends Activity> screen, int surveyType) throws Exception {
        // signUp resets the backend, so each call starts with empty records.
        FootpathSurveyTest.signUp();
        AppState.selectedSurvey = new IndexRange();
        // Survey type 0 is footpath and 1 is streetlight, the same order as SelectSurvey's rows.
        AppState.selectedSurvey.setSurveyType(surveyType);
        RoadSegment segment = new RoadSegment();
        segment.setId("3101");
        segment.setSideId(1);
        // 207.4 m is close to the START to END distance, about 207 m at the metres per degree
        // checked above.
        segment.setLength(207.4);
        segment.setStartPoint(START);
        segment.setEndPoint(END);
        RouteInfo road = new RouteInfo();
        road.setId("2101");
        road.setName("Mahatma Gandhi Road");
        road.setSegment(segment);
        AppState.selectedRoad = road;
        PlaceMarker landmark = new PlaceMarker();
        landmark.setIndex(1);
        AppState.selectedRoadLandmark = landmark;
        // The last known position is USER, some 86 m from START, until a fix or a tap moves it.
        AppController.latitude = USER.latitude;
        AppController.longitude = USER.longitude;
        // May return null if the screen finishes during launch, which
        // streetlightSurveyNeedsALightSensor relies on.
        return AppHost.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }
}
