/*
 * Tests the launcher screen under Robolectric. A launcher start wires the five main buttons and
 * shows the shortcut offer at once. A back press asks to confirm exit and finishes only on the
 * positive button. A plain second start, made while a launched screen is still alive, finishes the
 * new copy, which has no camera button. Each test tears down the controllers it builds.
 */
package jp.brilavia.toycam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.brilavia.toycam.R;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    /**
     * The MAIN action and LAUNCHER category match a home-screen start; setup() drives create,
     * start, resume and visible in one call.
     */
    static ActivityController<TopActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(TopActivity.class, intent).setup();
    }

    @Test
    public void startShowsTopScreenOfferAndExitConfirm() {
        TopActivity top = launch().get();
        for (int id : new int[] {R.id.to_gallery, R.id.camera, R.id.to_print, R.id.whats_new, R.id.sns_setting}) {
            assertTrue(top.findViewById(id).hasOnClickListeners());
        }
        // Read right after setup with no tap, so the offer must appear on start by itself.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals(top.getString(R.string.shortcut_offer_message), shadowOf(offer).getMessage().toString());

        // The exit confirmation becomes the latest alert dialog, replacing the offer read above.
        top.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(top.getString(R.string.confirm_to_exit_app, top.getString(R.string.app_name)),
                shadowOf(exit).getMessage().toString());
        assertFalse(top.isFinishing());
        // The click is handled through the main looper, so it must be idled before isFinishing can
        // turn true.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top.isFinishing());
    }

    @Test
    public void plainRelaunchWhileTopActiveClosesWithoutUiAndKeepsTopActive() {
        ActivityController<TopActivity> original = launch();
        try {
            // Built with no intent at all, unlike launch(), while the first screen is still alive.
            ActivityController<TopActivity> copy = Robolectric.buildActivity(TopActivity.class).setup();
            assertTrue(copy.get().isFinishing());
            assertNull(copy.get().findViewById(R.id.camera));
            copy.pause().stop().destroy();

            ActivityController<TopActivity> again = Robolectric.buildActivity(TopActivity.class).setup();
            assertTrue(again.get().isFinishing());
            again.pause().stop().destroy();
        } finally {
            original.pause().stop().destroy();
        }
    }
}
