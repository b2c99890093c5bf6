/*
 * Drives the detail screen's popup list of other apps: cancel opens it, rows load from the
 * server's list JSON ten at a time, a load-more click fetches the rest and drops the footer, and a
 * row click closes the popup and shows that app in the detail view. Loads run off the test thread,
 * so each step polls with AdServer.waitFor before asserting on views.
 */
package com.weltevex.adpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    @Rule
    public final AdServer server = new AdServer();

    @Test
    public void cancelShowsMoreAppsTenAtATimeAndAClickShowsOne() throws Exception {
        MActivity activity = server.startDetail(server.sample());
        activity.cancelButton.performClick();
        assertTrue(activity.popupWindow.isShowing());
        // The first page holds ten entries; the loading layout then hides and the load-more button
        // shows.
        AdServer.waitFor(() -> activity.popupAdapter.getCount() == 10);
        assertEquals(View.GONE, activity.popupLoadingLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.loadMoreButton.getVisibility());
        // Builds row 1 as the list would and reads its two text views by their ids.
        View row = activity.popupAdapter.getView(1, null, activity.listView);
        assertEquals("计算器", ((TextView) row.findViewById(842290800)).getText().toString());
        assertEquals("计算器，简单好用", ((TextView) row.findViewById(842290801)).getText().toString());

        activity.loadMoreButton.performClick();
        // While the next page loads the button is hidden and the footer progress shows.
        assertEquals(View.GONE, activity.loadMoreButton.getVisibility());
        assertEquals(View.VISIBLE, activity.footerProgress.getVisibility());
        // The second page brings two more, twelve in all, and with nothing left to load the footer
        // is removed from the list.
        AdServer.waitFor(() -> activity.popupAdapter.getCount() == 12);
        assertEquals(0, activity.listView.getFooterViewsCount());
        assertEquals("番茄钟", ((AdItem) activity.popupAdapter.getItem(11)).getTitle());

        // Clicking row 1 closes the popup and loads that app into the detail view, so the title
        // changes to its name.
        activity.listView.performItemClick(row, 1, 1);
        assertFalse(activity.popupWindow.isShowing());
        assertEquals("计算器", activity.titleView.getText().toString());
    }

    @Test
    public void aFailedLoadBringsTheButtonBack() throws Exception {
        // Pointing the list URL at a file the server lacks makes the popup load fail.
        MActivity activity = server.startDetail(server.sample().replace("list.json", "missing.json"));
        activity.cancelButton.performClick();
        // After the failure the loading layout hides, the button shows again, the footer progress
        // stays hidden and no rows are added.
        AdServer.waitFor(() -> activity.popupLoadingLayout.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.loadMoreButton.getVisibility());
        assertEquals(View.GONE, activity.footerProgress.getVisibility());
        assertEquals(0, activity.popupAdapter.getCount());
    }

    @Test
    public void theCloseIconAndTheBackKeyDismissThePopup() throws Exception {
        MActivity activity = server.startDetail(server.sample());
        activity.cancelButton.performClick();
        // The view with this id inside the popup closes it.
        activity.popupView.findViewById(573855360).performClick();
        assertFalse(activity.popupWindow.isShowing());
        activity.cancelButton.performClick();
        assertTrue(activity.popupWindow.isShowing());
        // Back is consumed while the popup shows, dismissing the popup.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.popupWindow.isShowing());
    }
}
