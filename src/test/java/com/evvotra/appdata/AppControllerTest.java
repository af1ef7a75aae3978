/*
 * Checks AppController's static input checks and the complaint status rules under Robolectric.
 * Each check runs against a freshly set-up GetMobileNumberBeforeVolunteerAction, which supplies
 * only a live context and view tree. Phone checks read the snackbar back out of the window.
 * Contact checks read the numeric code returned for each input. The status-menu tests share two
 * pieces of state: the static AppController.selectedComplaint and the saved "id" pref. The menu is
 * built from whatever those two hold at the time.
 */
package com.evvotra.appdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotra.core.GetMobileNumberBeforeVolunteerAction;
import com.evvotra.core.R;
import com.evvotra.core.SelectImageDialogActivity;
import com.evvotra.helpers.ComplaintHelper;
import com.evvotra.model.Complaint;
import com.evvotra.model.ComplaintStatus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** AppController's input rules and the complaint status rules (issue 4). */
@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    /**
     * Builds a fresh instance on every call, so a snackbar left by one check never shows up in the
     * next.
     */
    private Activity screen() {
        return Robolectric.buildActivity(GetMobileNumberBeforeVolunteerAction.class).setup().get();
    }

    /** validatePhone's verdict and the snackbar it shows ("" for none). */
    private String validatePhone(String number, boolean valid) {
        Activity activity = screen();
        // The container view anchors the snackbar that validatePhone may show. The boolean verdict
        // is asserted here, so callers only compare message text.
        assertEquals(valid, AppController.validatePhone(activity, activity.findViewById(R.id.container_wrapper), number));
        // The snackbar is posted through the main looper, so the looper is drained before the view
        // tree is searched. Without this the walk finds nothing and every case reads as "".
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // Only the first snackbar text counts. A valid number is expected to show none, giving "".
        return texts.isEmpty() ? "" : texts.get(0);
    }

    /**
     * Depth-first walk of the whole decor view that collects the text of every view carrying the
     * support library's snackbar_text id.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getId() == android.support.design.R.id.snackbar_text)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void validatePhoneNamesWhatIsWrongWithTheNumber() {
        // Each failing case breaks one rule: empty, too short (5 of 10 digits), or a wrong first
        // digit (6). The last case is a ten-digit number starting with 7, which passes with no
        // message.
        assertEquals("Mobile number cannot be empty", validatePhone("", false));
        assertEquals("Mobile number needs 10 digits", validatePhone("98765", false));
        assertEquals("Mobile number must begin with 7, 8 or 9", validatePhone("6987654321", false));
        assertEquals("", validatePhone("7987654321", true));
    }

    @Test
    public void validateContactInputTellsMobileFromEmail() {
        Activity activity = screen();
        EditText field = new EditText(activity);
        TextView message = new TextView(activity);
        Button verify = new Button(activity);
        LinearLayout layout = new LinearLayout(activity);
        // One return code per input, in order, so the array size must match the inputs.
        int[] codes = new int[6];
        String[] inputs = {"9876543210", "asha@example.org", "asha@", "6876543210", "98765x3210", "   "};
        for (int i = 0; i < inputs.length; i++)
            codes[i] = AppController.validateContactInput(activity, inputs[i], field, message, verify, layout, null, layout, null);
        // Trace: ten digits starting with 9 give 11, a full email 10, an email with nothing after
        // @ -1, ten digits starting with 6 -2, digits with a letter among them -3, and blank
        // spaces -4. The null arguments and the same layout passed twice are accepted for every
        // input.
        assertEquals("[11, 10, -1, -2, -3, -4]", java.util.Arrays.toString(codes));
        // The last call in the loop was the blank input, which leaves the verify button hidden.
        // The next call, with a valid mobile, shows it again.
        assertEquals(View.GONE, verify.getVisibility());
        AppController.validateContactInput(activity, "8876543210", field, message, verify, layout, null, layout, null);
        assertEquals(View.VISIBLE, verify.getVisibility());
    }

    /** The answer to a permission dialog reaches the screen that asked even when it was recreated meanwhile (a rotation). */
    @Test
    public void permissionAnswerReachesTheRecreatedScreen() {
        // Clicking camera asks for the CAMERA permission. recreate() then replaces the activity as
        // a rotation would, so the answer goes to a new instance that never made the request.
        ActivityController<SelectImageDialogActivity> chooser = Robolectric.buildActivity(SelectImageDialogActivity.class).setup();
        chooser.get().findViewById(R.id.camera).performClick();
        chooser.recreate();
        shadowOf(chooser.get().getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The result is delivered by hand to the new instance with request code 1. The permission
        // is granted first, so the app's own permission state matches the answer.
        chooser.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Success means the new instance went on to start the camera capture intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(chooser.get().getApplication()).getNextStartedActivity().getAction());
    }

    /**
     * Builds a bare Complaint with only the three fields these tests vary. All are strings,
     * including the numeric ids.
     */
    private static Complaint complaint(String voted, String status, String userId) {
        Complaint c = new Complaint();
        c.setVoted(voted);
        c.setStatusId(status);
        c.setUserId(userId);
        return c;
    }

    private static String menu(Activity activity, Complaint complaint) {
        // buildMenuOptions is given no complaint, so the static selectedComplaint is set first. It
        // stays set after the call returns.
        AppController.selectedComplaint = complaint;
        StringBuilder ids = new StringBuilder();
        for (ComplaintStatus option : AppController.buildMenuOptions(activity, true))
            ids.append(option.getId()).append(' ');
        // Option ids joined by spaces, e.g. "3 1002". An empty menu yields "".
        return ids.toString().trim();
    }

    @Test
    public void statusMenuOffersResolveReopenAndOwnersDelete() {
        Activity activity = screen();
        // The saved "id" pref is compared with the complaint's user id. Only a complaint whose
        // user id is "7" gets option 1002.
        PrefsHelper.savePref(activity, "id", "7");
        // Trace: voted, status 1, by the owner gives 3 and 1002. Another user loses 1002. Status 4
        // still offers 3, and status 3 offers 4. Status 5 keeps only 1002. A complaint with voted
        // "0" gets no options at all.
        assertEquals("3 1002", menu(activity, complaint("1", "1", "7")));
        assertEquals("3", menu(activity, complaint("1", "1", "8")));
        assertEquals("3", menu(activity, complaint("1", "4", "7")));
        assertEquals("4", menu(activity, complaint("1", "3", "7")));
        assertEquals("1002", menu(activity, complaint("1", "5", "7")));
        assertEquals("", menu(activity, complaint("0", "1", "7")));
    }

    @Test
    public void statusesToggleAndTakeTheirColours() {
        // Pairs of current and toggled status: 1, 2, -1 and 4 all go to 3, 3 goes to 4, and 5
        // stays 5.
        String[][] toggles = {{"1", "3"}, {"2", "3"}, {"-1", "3"}, {"4", "3"}, {"3", "4"}, {"5", "5"}};
        for (String[] t : toggles)
            assertEquals(t[0], t[1], AppController.toggleStatus(complaint("1", t[0], "7")));
        // Expected colours for statuses 0 to 5 in index order. Statuses 1 and 4 share one colour,
        // as do 0 and 5.
        String[] colours = {"#607D8B", "#D50000", "#2BB5F9", "#00BD00", "#D50000", "#607D8B"};
        // The context passed is null, so the colour here depends only on the status number.
        for (int status = 0; status <= 5; status++)
            assertEquals(colours[status], ComplaintHelper.getStatusColor(null, status));
    }
}
