/*
 * Runs the streetlight survey on segment 3101 and checks which light-sensor readings reach the
 * backend; each reading is stored with the position current when its lux value arrived. The
 * @Before method registers a shadow light sensor with a 40000 lux range before every test, and
 * lux() sends a value to the screen's listeners and then settles. Positions come from map taps, as
 * in FootpathSurveyTest.
 */
package com.evvotra.survey;

import static com.evvotra.survey.FootpathSurveyTest.END;
import static com.evvotra.survey.FootpathSurveyTest.MIDDLE;
import static com.evvotra.survey.FootpathSurveyTest.START;
import static com.evvotra.survey.FootpathSurveyTest.USER;
import static com.evvotra.survey.FootpathSurveyTest.fix;
import static com.evvotra.survey.FootpathSurveyTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.app.AlertDialog;

import com.evvotra.AppHost;
import com.evvotra.backend.Backend;
import com.evvotra.core.R;
import com.evvotra.core.wardqualityscore.SelectRoadToSurvey;
import com.evvotra.core.wardqualityscore.StreetlightSurveyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** The streetlight survey (issue 15): lux readings along segment 3101 of road 2101, see FootpathSurveyTest. */
@RunWith(RobolectricTestRunner.class)
public class StreetlightSurveyTest {

    private SensorManager sensors;
    private Sensor light;

    /**
     * Runs before each test and ahead of the screen opening, so the screen finds a light sensor;
     * SurveyRulesTest shows the screen closes without one.
     */
    @Before
    public void lightSensor() {
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        // The range appears on screen as the divisor in "Lux value : 12.5 / 40000.0".
        shadowOf(light).setMaximumRange(40000f);
        shadowOf(sensors).addSensor(light);
    }

    @Test
    public void streetlightSurveyEndsWithReadingsStored() throws Exception {
        // Row 1 of SelectSurvey is the streetlight survey.
        Activity a = FootpathSurveyTest.toSurveyScreen(1);
        assertTrue(a instanceof StreetlightSurveyActivity);
        fix(USER.latitude, USER.longitude, 10);
        a = AppHost.settle();

        tap(a, START.latitude + 0.00003, START.longitude);
        lux(99f); // before the survey starts: not a reading
        a.findViewById(R.id.startSurvey).performClick();
        a = AppHost.settle();
        // The first reading after Start; it is stored at the tapped position near START, since
        // 12.975630 is START.latitude + 0.00003.
        lux(35f);
        tap(a, MIDDLE.latitude, MIDDLE.longitude);
        lux(12.5f);
        assertTrue(AppHost.texts().contains("Lux value : 12.5 / 40000.0"));
        // End is clicked with no further lux value, so no reading is stored at the end point.
        tap(a, END.latitude + 0.00001, END.longitude - 0.000075);
        a.findViewById(R.id.endSurvey).performClick();
        a = AppHost.settle();

        assertTrue(AppHost.texts().contains("toast: Readings saved for segment 1 of Mahatma Gandhi Road"));
        // There are exactly two records: the 99 lux sent before Start is absent, and the 35 and
        // 12.5 readings carry the positions of the taps that came before them.
        assertEquals("reading user=1 road=2101 segment=3101 side=1 at=12.975630,77.601500 lux=35.0\n"
                + "reading user=1 road=2101 segment=3101 side=1 at=12.975425,77.602438 lux=12.5\n", Backend.surveyRecords());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // stop here
        // The negative button stops after this segment and returns to road selection.
        assertTrue(AppHost.settle() instanceof SelectRoadToSurvey);
    }

    @Test
    public void nextSegmentSendsOnlyItsOwnReadings() throws Exception {
        // Opens the streetlight screen directly with segment 3101 set, skipping the road and
        // landmark screens.
        Activity a = SurveyRulesTest.onSegment(StreetlightSurveyActivity.class, 1);
        tap(a, START.latitude + 0.00003, START.longitude);
        a.findViewById(R.id.startSurvey).performClick();
        a = AppHost.settle();
        lux(35f);
        tap(a, END.latitude + 0.00001, END.longitude - 0.000075);
        a.findViewById(R.id.endSurvey).performClick();
        AppHost.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // go on with 3102, from END
        a = AppHost.settle();
        a.findViewById(R.id.startSurvey).performClick();
        a = AppHost.settle();
        // The only reading taken on 3102.
        lux(20f);
        tap(a, 12.97491, 77.605175); // 8 m short of its end
        a.findViewById(R.id.endSurvey).performClick();
        AppHost.settle();

        // The second segment's upload holds only its own 20 lux reading; the 35 lux reading of
        // 3101 is not sent again.
        assertEquals("reading user=1 road=2101 segment=3101 side=1 at=12.975630,77.601500 lux=35.0\n"
                + "reading user=1 road=2101 segment=3102 side=1 at=12.975260,77.603385 lux=20.0\n", Backend.surveyRecords());
    }

    /**
     * Sends a one-value light event to every registered listener, then settles so the screen has
     * handled it before the next step.
     */
    private void lux(float value) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{value}).build());
        AppHost.settle();
    }
}
