/*
 * Builds NiceDialog on a real Robolectric activity with a layout looked up by name, then checks
 * after show() what the builder's settings did. The first test checks the listener's binding in
 * the shown views, the window width as a share of the screen and the background colour. The second
 * test leaves out background and width share and only checks that the dialog still shows.
 */
package com.valrovan.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 7: NiceDialog shows the layout and background given at the screen share asked. */
@RunWith(RobolectricTestRunner.class)
public class NiceDialogTest {

    @Test
    public void showsLayoutAndBackgroundAtTheScreenShareAndBindsThroughItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Looked up by name at run time; final so the anonymous listener can use it.
        final int titleId = activity.getResources().getIdentifier("ln_fusion_notice_title_txt", "id", activity.getPackageName());
        NiceDialog dialog = new NiceDialog(activity)
                .setLayoutRes(activity.getResources().getIdentifier("lnfusion_notice_layout", "layout", activity.getPackageName()))
                .setBackgroundRes(android.R.color.black)
                .setScreenWidthPercent(0.5f)
                .setDialogViewListener(new NiceDialog.DialogViewListener() {
                    @Override
                    public void bindViewListener(NiceDialog niceDialog) {
                        ((TextView) niceDialog.findViewById(titleId)).setText("Bound");
                    }
                });
        dialog.show();
        assertTrue(dialog.isShowing());
        // The listener has already run when show() returns, so its text is in place.
        assertEquals("Bound", ((TextView) dialog.findViewById(titleId)).getText().toString());
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The share is applied to the display width and truncated by the int cast; a 481 px screen
        // gives 240.
        assertEquals((int) (screenWidth * 0.5f), dialog.getWindow().getAttributes().width);
        // android.R.color.black is opaque black, read back as the decor view's ColorDrawable.
        assertEquals(0xff000000, ((ColorDrawable) dialog.getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    public void showsWithoutABackgroundGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NiceDialog dialog = new NiceDialog(activity)
                .setLayoutRes(activity.getResources().getIdentifier("lnfusion_notice_layout", "layout", activity.getPackageName()))
                .setDialogViewListener(new NiceDialog.DialogViewListener() {
                    @Override
                    public void bindViewListener(NiceDialog niceDialog) {
                    }
                });
        dialog.show();
        assertTrue(dialog.isShowing());
    }
}
