/*
 * Exercises what a user does to a complaint: voting up, commenting with or without a photo,
 * resolving, reopening, deleting, sharing and browsing voters. Each test drives the screens
 * through Seed and AppHost, then checks the outcome both on screen and in the complaint JSON read
 * back through the API. As used here, w[0] is the signed-in user's token, w[1] the complaint
 * author's token and w[2] the complaint id. The complaint helper reads with a token, so per-user
 * fields reflect whoever that token belongs to.
 */
package com.evvotra.complaints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evvotra.AppHost;
import com.evvotra.appdata.PrefsHelper;
import com.evvotra.core.ChangeStatusActivity;
import com.evvotra.core.CommentsActivity;
import com.evvotra.core.R;
import com.evvotra.core.VoteupsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComplaintActionsTest {

    /**
     * Fetches one complaint through the API with the given token and unwraps data.complaint.
     * Per-user fields such as voteupStatus depend on that token.
     */
    private static JSONObject complaint(String token, String id) throws Exception {
        return Seed.call("GET", "api/v1/complaint/" + id, token).getJSONObject("data").getJSONObject("complaint");
    }

    @Test
    public void voteUpFromHomeCard() throws Exception {
        String[] w = Seed.world();
        Seed.start(null);
        // On a card not yet voted, this button votes. The toast, the "1 Votes" label, the stored
        // count pref and the server's voteupStatus for w[0] must all agree.
        Seed.click(R.id.voted_up_resolve);
        assertEquals("You have voted up this complaint", ShadowToast.getTextOfLatestToast());
        assertTrue(Seed.texts(), Seed.texts().contains("1 Votes"));
        assertEquals("1", PrefsHelper.getPref(RuntimeEnvironment.getApplication(), "voteup_complaint_count", ""));
        assertEquals("Yes", complaint(w[0], w[2]).getString("voteupStatus"));
    }

    @Test
    public void voteUpFromDetail() throws Exception {
        String[] w = Seed.world();
        Seed.start("https://www.civic-app.example/complaints/" + w[2]);
        Seed.click(R.id.voted_up);
        assertEquals(1, complaint(w[0], w[2]).getJSONObject("counts").getInt("voteups"));
        assertTrue(Seed.texts(), Seed.texts().contains("Vote Up (1)"));
    }

    @Test
    public void twoCommentsInARowFromCard() throws Exception {
        String[] w = Seed.world();
        Seed.start(null);
        Activity a = Seed.click(R.id.comment);
        assertTrue(a instanceof CommentsActivity);
        // Sending an empty comment only shows the write-a-comment toast; nothing is posted.
        Seed.click(R.id.send);
        assertEquals(a.getString(R.string.write_a_comment), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.textComment)).setText("Still there today");
        Seed.click(R.id.send);
        assertEquals("Still there today", complaint(w[0], w[2]).getJSONArray("comments").getJSONObject(0).getString("description"));
        assertTrue(Seed.texts(), Seed.texts().contains("Still there today"));
        // After a successful send the field is cleared, ready for a second comment.
        assertEquals("", ((EditText) a.findViewById(R.id.textComment)).getText().toString());
        ((EditText) a.findViewById(R.id.textComment)).setText("Water stands <about 10 cm> deep");
        Seed.click(R.id.send); // the post bar is shown again
        // Text with angle brackets must appear as typed and not be read as markup, and the first
        // comment must still be listed.
        assertTrue(Seed.texts(), Seed.texts().contains("Still there today") && Seed.texts().contains("Water stands <about 10 cm> deep")); // shown as written
    }

    @Test
    public void detailKeepsFiveCommentsAfterTheFullList() throws Exception {
        String[] w = Seed.world();
        // Six comments by the author. The detail screen lists up to "Update number 5" but not the
        // sixth.
        for (int i = 1; i <= 6; i++)
            Seed.call("POST", "api/v1/comment", w[1], "complaint_id", w[2], "description", "Update number " + i);
        Seed.start("https://www.civic-app.example/complaints/" + w[2]);
        // Opens the full comment list and closes it. Back on the detail, the short list must still
        // stop at five.
        Seed.click(R.id.loadmore).finish(); // the full list, and back
        AppHost.settle();
        assertTrue(Seed.texts(), Seed.texts().contains("Update number 5") && !Seed.texts().contains("Update number 6"));
    }

    @Test
    public void sendTakesATapThroughTheWindowOnceTheLoaderIsHidden() throws Exception {
        Seed.world();
        Seed.start(null);
        Activity a = Seed.click(R.id.comment);
        ((EditText) a.findViewById(R.id.textComment)).setText("Still there today");
        Seed.click(R.id.send); // the loader is shown while the comment is sent, and hidden after
        View send = a.findViewById(R.id.send);
        int[] at = new int[2];
        send.getLocationInWindow(at);
        // A real down/up pair is dispatched through the decor view at the button's centre, so an
        // overlay still covering it would swallow the tap. The first send cleared the field, so a
        // tap that gets through yields the empty-comment toast.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + send.getWidth() / 2f, at[1] + send.getHeight() / 2f, 0));
        AppHost.settle();
        assertEquals(a.getString(R.string.write_a_comment), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resolveFromCardAfterVoting() throws Exception {
        String[] w = Seed.world();
        Seed.start(null);
        Seed.click(R.id.voted_up_resolve);
        Activity a = Seed.click(R.id.voted_up_resolve); // now "Resolve"
        assertTrue(String.valueOf(a), a instanceof ChangeStatusActivity);
        Seed.click(R.id.send);
        assertEquals(a.getString(R.string.write_a_comment), ShadowToast.getTextOfLatestToast());
        // addImage followed by Seed.photo attaches one picture before the comment text is set.
        Seed.click(R.id.addImage);
        Seed.photo();
        ((EditText) a.findViewById(R.id.textComment)).setText("Filled in this morning");
        Seed.click(R.id.send);
        JSONObject c = complaint(w[0], w[2]);
        // Resolving sets status 3 and stores the comment, with its one picture, as the first
        // comment.
        assertEquals(3, c.getInt("statusId"));
        assertEquals("Filled in this morning", c.getJSONArray("comments").getJSONObject(0).getString("description"));
        assertEquals(1, c.getJSONArray("comments").getJSONObject(0).getJSONArray("pictures").length());
    }

    @Test
    public void statusPostBarComesBackWhenThePostFails() throws Exception {
        String[] w = Seed.world();
        Seed.start(null);
        Seed.click(R.id.voted_up_resolve);
        Activity a = Seed.click(R.id.voted_up_resolve);
        Seed.call("DELETE", "api/v1/complaint/" + w[2], w[1]); // its author deletes it meanwhile
        ((EditText) a.findViewById(R.id.textComment)).setText("Filled in this morning");
        Seed.click(R.id.send);
        // The post fails because the complaint was deleted. The status screen must stay on top
        // with its post bar shown again.
        assertTrue(String.valueOf(AppHost.top()), AppHost.top() == a && Seed.find(R.id.postComm) != null);
    }

    @Test
    public void deleteOwnComplaint() throws Exception {
        String[] w = Seed.world();
        // A complaint owned and voted by w[0]. AppController's menu offers nothing for an unvoted
        // complaint, so the vote is needed for the delete option to appear.
        String mine = Seed.complaint(w[0], "9", "No water since Monday");
        Seed.call("POST", "api/v1/voteup", w[0], "complaint_id", mine);
        Seed.start("https://www.civic-app.example/complaints/" + mine);
        Seed.click(R.id.change_status);
        Activity a = AppHost.top();
        Seed.clickText(a.getString(R.string.delete_complaint));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("Your complaint has been deleted", ShadowToast.getTextOfLatestToast());
        // A 404 from the API shows the complaint is gone on the server, not just hidden on screen.
        assertEquals(404, Seed.call("GET", "api/v1/complaint/" + mine, w[0]).getInt("httpCode"));
    }

    @Test
    public void shareFromDetail() throws Exception {
        String[] w = Seed.world();
        Seed.start("https://www.civic-app.example/complaints/" + w[2]);
        Seed.click(R.id.share);
        Intent chooser = AppHost.outside;
        // Sharing goes out as a chooser wrapping the real send intent, whose text ends with the
        // complaint's link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://www.civic-app.example/complaints/" + w[2]));
        // The shared-complaints query for w[0] then lists exactly one complaint, so the share was
        // recorded.
        assertEquals(1, Seed.call("GET", "api/v1/complaints/" + "x?type=shared", w[0]).getJSONObject("data").getJSONArray("complaints").length());
    }

    @Test
    public void commentWithPhoto() throws Exception {
        String[] w = Seed.world();
        Seed.start("https://www.civic-app.example/complaints/" + w[2]);
        Activity a = Seed.click(R.id.comment);
        assertTrue(String.valueOf(a), a instanceof CommentsActivity);
        Seed.click(R.id.addImage);
        Seed.photo();
        ((EditText) a.findViewById(R.id.textComment)).setText("See the photo");
        Seed.click(R.id.send);
        JSONObject comment = complaint(w[0], w[2]).getJSONArray("comments").getJSONObject(0);
        assertEquals("See the photo", comment.getString("description"));
        assertEquals(1, comment.getJSONArray("pictures").length());
    }

    @Test
    public void reopenFromDetailStatusMenu() throws Exception {
        String[] w = Seed.world();
        // Prepares a resolved complaint: w[0] votes, then the author sets status 3 with a comment.
        Seed.call("POST", "api/v1/voteup", w[0], "complaint_id", w[2]);
        Seed.call("PUT", "api/v1/complaint-status", w[1], "complaint_id", w[2], "complaint_status_id", "3", "comment_description", "Fixed");
        Activity a = Seed.start("https://www.civic-app.example/complaints/" + w[2]);
        assertTrue(Seed.texts(), Seed.texts().contains("Resolved"));
        Seed.click(R.id.change_status);
        a = Seed.clickText(a.getString(R.string.mark_as_re_open));
        assertTrue(String.valueOf(a), a instanceof ChangeStatusActivity);
        ((EditText) a.findViewById(R.id.textComment)).setText("Potholes are back");
        a = Seed.click(R.id.send);
        // Reopening sets status 4, which the detail shows as "Re-opened".
        assertEquals(4, complaint(w[0], w[2]).getInt("statusId"));
        assertTrue(Seed.texts(), Seed.texts().contains("Re-opened"));
    }

    @Test
    public void votersListLoadsMore() throws Exception {
        String[] w = Seed.world();
        for (int i = 3; i <= 8; i++)
            Seed.call("POST", "api/v1/voteup", Seed.user("987650000" + i).getString("apiToken"), "complaint_id", w[2]);
        Seed.start("https://www.civic-app.example/complaints/" + w[2]);
        assertTrue(Seed.texts(), Seed.texts().contains("Vote Up (6)"));
        ((android.support.design.widget.TabLayout) AppHost.top().findViewById(R.id.tabs)).getTabAt(1).select();
        AppHost.settle();
        Activity a = Seed.click(R.id.loadmore);
        assertTrue(String.valueOf(a), a instanceof VoteupsActivity);
        assertEquals(6, ((com.jude.easyrecyclerview.EasyRecyclerView) a.findViewById(R.id.mRecyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void votersListPagesAsItScrollsAndKeepsItsPlace() throws Exception {
        String[] w = Seed.world();
        // Twenty-five voters are added, so scrolling must fetch further pages.
        for (int i = 10; i < 35; i++)
            Seed.call("POST", "api/v1/voteup", Seed.user("98765000" + i).getString("apiToken"), "complaint_id", w[2]);
        Seed.start("https://www.civic-app.example/complaints/" + w[2]);
        ((android.support.design.widget.TabLayout) AppHost.top().findViewById(R.id.tabs)).getTabAt(1).select();
        AppHost.settle();
        RecyclerView list = (RecyclerView) ((ViewGroup) Seed.click(R.id.loadmore).findViewById(R.id.mRecyclerview)).getChildAt(0);
        // Three long scrolls, each one settled, load every page.
        for (int i = 0; i < 3; i++) {
            list.scrollBy(0, 100000);
            AppHost.settle();
        }
        assertEquals(25, list.getAdapter().getItemCount());
        // A first visible position above 0 shows the list was not jumped back to the top when
        // pages were appended.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }

    @Test
    public void shareFromHomeCard() throws Exception {
        String[] w = Seed.world();
        Seed.start(null);
        Seed.find(R.id.share).performClick();
        // Here the chooser is taken from the shadow application's started activities. The share
        // text must be exactly the link.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.civic-app.example/complaints/" + w[2], share.getStringExtra(Intent.EXTRA_TEXT));
        // Settling lets the share be recorded before the shared list is queried.
        AppHost.settle();
        assertEquals(1, Seed.call("GET", "api/v1/complaints/x?type=shared", w[0]).getJSONObject("data").getJSONArray("complaints").length());
    }
}
