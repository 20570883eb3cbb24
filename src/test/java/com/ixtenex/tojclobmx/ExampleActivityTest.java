/*
 * Robolectric test that drives ExampleActivity's dialog and checks that the agree box gates entry
 * into the game.
 */
package com.ixtenex.tojclobmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    @Test
    public void agreeEntersTheGameOnlyOnceTheBoxIsChecked() {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        AgreementDialog1 dialog = activity.dialog;
        assertTrue(dialog.isShowing());

        // With the box unchecked, the positive click only shows a toast ending in 游戏, since no
        // game type was set, and the dialog stays open.
        dialog.lay.findViewWithTag("positive_sdk").performClick();
        assertEquals("您需要勾选同意才能进入游戏", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((CheckBox) dialog.lay.findViewWithTag("agree_CheckBox")).setChecked(true);
        dialog.lay.findViewWithTag("positive_sdk").performClick();
        // Once the box is checked, the example listener dismisses the dialog without finishing the
        // activity.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }
}
