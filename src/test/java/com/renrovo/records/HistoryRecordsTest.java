/*
 * Before each test two trips are stored in DataBase and HistoryRecords is opened on them. Rows are
 * built straight from the list adapter, deletions are confirmed through the dialog's positive
 * button with the main looper idled, and DataBase is read again to check what was kept.
 */
package com.renrovo.records;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrovo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryRecordsTest {

    /**
     * Built on the application context, so it reads and writes the same store as the screen.
     */
    private final DataBase dataBase = new DataBase(RuntimeEnvironment.getApplication());
    private HistoryRecords history;

    @Before
    public void twoSavedTrips() {
        dataBase.add("01-02-2026  10:00", "Time = 00:10:00\nDistance = 1.00 km");
        dataBase.add("02-02-2026  11:00", "Time = 00:20:00\nDistance = 2.00 km");
        // The screen is built after seeding so that its list loads both trips.
        history = Robolectric.buildActivity(HistoryRecords.class).setup().get();
    }

    private View row(int position) {
        ListView list = history.getListView();
        // Passing no view to reuse makes the adapter build a fresh row without any layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog posts its click to the main looper, so the deletion runs only after idling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsEverySavedTrip() {
        assertEquals(2, history.getListAdapter().getCount());
        View second = row(1);
        // The second stored trip is shown as number 2.
        assertEquals("2", text(second, R.id.PrimeNum));
        assertEquals("02-02-2026  11:00", text(second, R.id.Date));
        assertEquals("Time = 00:20:00\nDistance = 2.00 km", text(second, R.id.Info));
    }

    @Test
    public void tappingARowDeletesThatTripAfterConfirming() {
        View first = row(0);
        // Tapping a row only asks for confirmation; nothing is deleted until confirm runs.
        history.getListView().performItemClick(first, 0, 0);
        confirm();
        ListAdapter adapter = history.getListAdapter();
        assertEquals(1, adapter.getCount());
        // The remaining trip keeps number 2, so the number is not recounted from its position
        // after a delete.
        assertEquals("2", text(row(0), R.id.PrimeNum));
        assertEquals(1, dataBase.getRecords().size());
    }

    @Test
    public void deleteAllEmptiesTheHistoryAfterConfirming() {
        // After confirming, delete-all shows its toast, closes the screen and empties the store.
        history.findViewById(R.id.button3).performClick();
        confirm();
        assertEquals(history.getString(R.string.allDeleted), ShadowToast.getTextOfLatestToast());
        assertTrue(history.isFinishing());
        assertTrue(dataBase.getRecords().isEmpty());
    }
}
