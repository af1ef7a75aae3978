package com.evvotra.complaints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvotra.AppHost;
import com.evvotra.core.ComplaintDetail;
import com.evvotra.core.MainActivity;
import com.evvotra.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseComplaintsTest {

    @Test
    public void homeFeedCardOpensDetail() throws Exception {
        Seed.world();
        Activity a = Seed.start(null);
        assertTrue(a instanceof MainActivity);
        assertTrue(Seed.texts(), Seed.texts().contains("Big pothole near the bus stop"));
        a = Seed.click(R.id.rl_cc_bottom);
        assertTrue(a instanceof ComplaintDetail);
        System.out.println(Seed.texts());
        assertTrue(Seed.texts(), Seed.texts().contains("Big pothole near the bus stop"));
        assertTrue(Seed.texts(), Seed.texts().contains("Open"));
    }

    @Test
    public void complaintsTabListsYoursCityNearby() throws Exception {
        Seed.world();
        Seed.start(null);
        Seed.tab(3);
        System.out.println(Seed.texts());
    }

    @Test
    public void deepLinkOpensDetail() throws Exception {
        String[] w = Seed.world();
        Activity a = Seed.start("https://www.civic-app.example/complaints/" + w[2]);
        System.out.println(a + " " + Seed.texts());
        assertTrue(a instanceof ComplaintDetail);
        assertTrue(Seed.texts(), Seed.texts().contains("Big pothole near the bus stop"));
    }
}
