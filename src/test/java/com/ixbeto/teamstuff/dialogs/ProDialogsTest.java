/*
 * Checks that the Pro dialog opened from the feed's drawer tells the feed about an upgrade only
 * once the member is really subscribed. The test waits until the drawer's Go Pro row is clickable,
 * opens the dialog and finds it by its class-name tag. It then does two rounds of Upgrade and
 * return: first with a free member, when nothing happens, and then after a subscription is added,
 * when the feed finishes and restarts.
 */
package com.ixbeto.teamstuff.dialogs;

import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.activityfeed.ActivityFeedActivity;
import com.ixbeto.teamstuff.pro.WhatIsProActivity;
import com.ixbeto.teamstuff.testing.TestApp;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProDialogsTest {

    @Rule
    public TestApp app = new TestApp();

    /** Taps Upgrade in the dialog, opens the Pro screen and comes back to the app. */
    private static void upgradeAndReturn(ActivityController<ActivityFeedActivity> host, ProDialogs dialog) {
        // The Upgrade tap must start WhatIsProActivity. The host is then taken back through pause,
        // stop, restart, start and resume as if the user had come back, and the idle lets the
        // dialog's re-fetch of the member finish.
        dialog.getDialog().findViewById(R.id.proDialogUpgrade).performClick();
        assertEquals(WhatIsProActivity.class.getName(), TestApp.nextActivity().getComponent().getClassName());
        host.pause().stop().restart().start().resume();
        TestApp.idleFor(1000);
    }

    /** The drawer's Go Pro row: the dialog reports an upgrade only once the re-fetched member is subscribed. */
    @Test
    public void drawerUpgradeIsReportedOnlyForAPaidMember() {
        ObjectNode me = app.signIn();
        ActivityController<ActivityFeedActivity> host = Robolectric.buildActivity(ActivityFeedActivity.class).setup();
        ActivityFeedActivity feed = host.get();
        // the drawer is built at once from empty lists, then again, bound to the member, once loaded
        TestApp.idleUntil("the drawer's account row", () -> {
            // The first drawer is built from empty lists and can show the row before it has a
            // click listener, so the wait also requires a listener.
            View row = feed.findViewById(R.id.goProContainer);
            return row != null && row.getVisibility() == View.VISIBLE && row.hasOnClickListeners();
        });
        feed.findViewById(R.id.goProContainer).performClick();
        TestApp.idleFor(100);
        // The dialog is added under a tag made from its companion's class name, so the same call
        // is used to find it.
        String tag = TeamstuffUtilsKt.getClassName(ProDialogs.Companion);
        ProDialogs dialog = (ProDialogs) feed.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(dialog);

        upgradeAndReturn(host, dialog);
        assertFalse(feed.isFinishing());
        assertTrue(dialog.isAdded());
        // Free member: the feed stays, the dialog stays added, and no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A subscription that ends 86,400,000 ms (one day) from now counts as current when the
        // member is fetched again.
        app.backend.setProSubscription(me.get("id").asText(), new Date(System.currentTimeMillis() + 86_400_000L));
        upgradeAndReturn(host, dialog);
        // Paid member: the feed finishes and is started again.
        assertTrue(feed.isFinishing());
        assertEquals(ActivityFeedActivity.class.getName(), TestApp.nextActivity().getComponent().getClassName());
    }
}
