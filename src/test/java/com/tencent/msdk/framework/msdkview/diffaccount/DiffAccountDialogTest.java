/*
 * Shows the account-mismatch alert, presses each of its two buttons and checks that each press
 * closes it and sends one view event naming the choice, while cancelling sends none. Once the
 * activity has finished or is cleared, showing again opens no new dialog.
 */
package com.tencent.msdk.framework.msdkview.diffaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.tencent.golearn.GolearnMainActivity;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.framework.msdkview.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiffAccountDialogTest {
    /**
     * Returns the latest dialog Robolectric recorded, which stays the previous one when no new
     * dialog opens.
     */
    private static AlertDialog show() {
        new DiffAccountDialog().showDefaultDiffAccountAlert();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void choiceIsSentAsViewEvent() {
        Activity activity = Robolectric.buildActivity(GolearnMainActivity.class).setup().get();
        List<String> events = new ArrayList<>();
        ViewManager.getInstance().setViewEventListener((view, method, params) -> events.add(view + " " + method + " " + params));
        // Positive sends switch_local and neutral sends switch_launch, matching the event order
        // asserted below.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int button : buttons) {
            AlertDialog dialog = show();
            assertTrue(dialog.isShowing());
            dialog.getButton(button).performClick();
            // Idling the main looper lets the dismissal posted by the click take effect.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("view_name_diffaccount method_send_event {\"req_type\":\"switch_local\"}",
                "view_name_diffaccount method_send_event {\"req_type\":\"switch_launch\"}"), events);
        AlertDialog dialog = show();
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, events.size());

        activity.finish();
        assertSame(dialog, show());
        // With the game's activity field set to null, the alert is still not shown.
        ReflectionHelpers.setField(WeGame.getInstance(), "activity", null);
        assertSame(dialog, show());
    }
}
