/*
 * Robolectric tests of the schedule list and editor against the link for id 1, which is launcher
 * row 0. Each test opens the list from the light screen after a green pick, then drives the
 * editor's views. It checks both the toasts and the int arrays the link holds, in toData order:
 * type, operation, hour, minute, mask and colour. The save helper replays the editor's result into
 * the list, which makes the list read the device again.
 */
package com.zenvonia.ICRAIG_LED;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvonia.p2pComm.P2PDeviceManager;
import com.zenvonia.p2pComm.stub.StandInDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private StandInDevice device;
    private PulgSchActivity list;

    @Before
    public void setUp() {
        StandInDevice.reset();
        device = StandInDevice.find(1);
    }

    /**
     * The schedule list of the launcher's row, opened from the light screen after a green pick.
     */
    PulgSchActivity openList(int row) {
        LightMainActivity light = Screens.light(row);
        // The green pick makes a new item's colour 0xff00ff00.
        light.applyColor(0xff00ff00);
        Screens.click(light, R.id.btn_sch);
        return list = Screens.next(light, PulgSchActivity.class);
    }

    /**
     * The editor for the list's row, or for a new item with row -1.
     */
    DevSchItemActivity editor(int row) {
        if (row < 0) {
            Screens.click(list, R.id.btnAdd);
        } else {
            ((ListView) list.findViewById(R.id.lvSch)).performItemClick(null, row, row);
        }
        return Screens.next(list, DevSchItemActivity.class);
    }

    void save(DevSchItemActivity editor) {
        Screens.click(editor, R.id.btnOK);
        // Result 1 together with finishing marks a confirmed save.
        assertEquals(1, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        // Delivering the result makes the list refresh from the device.
        shadowOf(list).receiveResult(editor.getIntent(), 1, null);
    }

    @Test
    public void timerDailyAndWeeklyItemsAreSavedAndListed() {
        openList(0);
        DevSchItemActivity editor = editor(-1);
        Screens.click(editor, R.id.btnSetTime);
        TimePickerDialog time = (TimePickerDialog) Screens.dialog();
        time.updateTime(1, 30);
        Screens.confirm(time);
        save(editor);

        editor = editor(-1);
        Screens.click(editor, R.id.rdDay);
        Screens.click(editor, R.id.chkPlugOper);
        save(editor);

        editor = editor(-1);
        Screens.click(editor, R.id.rdWeek);
        Screens.click(editor, R.id.chkWeek1);
        save(editor);

        // This is type 1 (timer), operation 0 (off, the default), 01:30, no mask and the list's
        // green.
        assertArrayEquals(new int[]{1, 0, 1, 30, 0, 0xff00ff00}, device.readTimer());
        List<int[]> items = device.readSchItems();
        // rdDay makes type 3 and chkPlugOper sets operation 1, while the time stays 00:00.
        assertArrayEquals(new int[]{3, 1, 0, 0, 0, 0xff00ff00}, items.get(0));
        // chkWeek1 sets bit 1, giving 0b10, and the operation stays 0.
        assertArrayEquals(new int[]{4, 0, 0, 0, 0b10, 0xff00ff00}, items.get(1));
        ListAdapter rows = ((ListView) list.findViewById(R.id.lvSch)).getAdapter();
        // There are two items plus the timer row, which comes last.
        assertEquals(3, rows.getCount());
        // sch_types[0] is "Timer" and device 1 is RGB, hence "LED off".
        assertEquals("Timer  01:30  LED off", rows.getItem(2));
    }

    @Test
    public void existingItemIsEditedAndKeepsItsColour() {
        device.writeSchItems(List.of(new int[]{4, 1, 7, 30, 0b10, 0xffff0000}));
        // A full list still takes edits.
        device.schCapacity = 1;
        openList(0);
        DevSchItemActivity editor = editor(0);
        Screens.click(editor, R.id.chkWeek3);
        save(editor);
        // Bit 3 added to bit 1 gives 0b1010, and the colour is the item's red, not the list's
        // green.
        assertArrayEquals(new int[]{4, 1, 7, 30, 0b1010, 0xffff0000}, device.readSchItems().get(0));
    }

    @Test
    public void oneTimeItemTooSoonIsRefusedAndTheDateDialogSetsItsDate() {
        // This is a one-time item whose date lies in the past.
        device.writeSchItems(List.of(new int[]{2, 1, 8, 0, 2020 << 16 | 1 << 8 | 1, -1}));
        openList(0);
        DevSchItemActivity editor = editor(0);
        Screens.click(editor, R.id.btnOK);
        assertEquals("Invalid time", Screens.toast());

        // Next year is used so the chosen day is always in the future.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        Screens.click(editor, R.id.btnSetTime);
        AlertDialog date = Screens.dialog();
        ((DatePicker) date.findViewById(R.id.sel_date)).updateDate(year, 5, 15);
        Screens.confirm(date);
        save(editor);
        assertEquals(year << 16 | 6 << 8 | 15, device.readSchItems().get(0)[4]);
    }

    @Test
    public void editorChecksEachGiveTheirToast() {
        openList(0);
        DevSchItemActivity editor = editor(-1);
        Screens.click(editor, R.id.btnOK);
        // A new item left at 00:00 is refused as an invalid time.
        assertEquals("Invalid time", Screens.toast());

        // Hour 1 gets past the time check and reaches the next one.
        editor.schItem.SchHour = 1;
        // A timer already on the device fills the single timer slot.
        device.writeTimer(new int[]{1, 1, 2, 0, 0, -1});
        Screens.click(editor, R.id.btnOK);
        assertEquals("The schedule is full", Screens.toast());

        // This is a weekly item with no day bits set.
        Screens.click(editor, R.id.rdWeek);
        Screens.click(editor, R.id.btnOK);
        assertEquals("Select the days to repeat on", Screens.toast());

        // Capacity 0, read by the reopened list's refresh, makes even an empty list full.
        device.schCapacity = 0;
        openList(0);
        editor = editor(-1);
        Screens.click(editor, R.id.rdDay);
        Screens.click(editor, R.id.btnOK);
        assertEquals("The schedule is full", Screens.toast());

        // Row 4's device is offline.
        openList(4);
        Screens.click(editor(-1), R.id.btnOK);
        assertEquals("Device offline", Screens.toast());
    }

    @Test
    public void editorWithoutADeviceOpensAndSavesNothing() {
        // The editor is started with no "cam" extra.
        DevSchItemActivity editor = Robolectric.buildActivity(DevSchItemActivity.class).setup().get();
        Screens.click(editor, R.id.btnOK);
        assertNull(Screens.toast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void deviceThatStopsAnsweringEndsInTheTimeoutToast() {
        device.writeSchItems(List.of(new int[]{3, 1, 7, 30, 0, -1}));
        // From here the link leaves writes unconfirmed.
        device.answering = false;
        openList(0);

        // A cancelled wait stops polling; once the device answers, OK saves the new item once.
        DevSchItemActivity editor = editor(-1);
        Screens.click(editor, R.id.rdDay);
        Screens.click(editor, R.id.btnOK);
        Screens.dialog().cancel();
        // This is well past the editor's wait, yet no timeout toast appears, since the cancel
        // stopped the polling.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(Screens.toast());
        device.answering = true;
        save(editor);
        // The list holds the seeded item and the new daily one, sent once.
        assertEquals(2, device.readSchItems().size());

        // An edit that timed out is sent by the next OK.
        device.answering = false;
        editor = editor(0);
        Screens.click(editor, R.id.chkPlugOper);
        Screens.click(editor, R.id.btnOK);
        // 18 seconds is long enough for the timeout toast to appear.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(18));
        assertEquals("The device did not answer", Screens.toast());
        device.answering = true;
        save(editor);
        assertEquals(2, device.readSchItems().size());
        // The seeded item's operation was toggled from 1 to 0.
        assertEquals(0, device.readSchItems().get(0)[1]);

        // Leaving after a failed send keeps only what the device holds.
        device.answering = false;
        editor = editor(-1);
        Screens.click(editor, R.id.rdDay);
        Screens.click(editor, R.id.btnOK);
        Screens.dialog().cancel();
        Screens.click(editor, R.id.btnCancel);
        // Result 0 still makes the list reread the device.
        shadowOf(list).receiveResult(editor.getIntent(), 0, null);
        // After the reread, the unsent third item is gone from the shared P2PDevice.
        assertEquals(2, P2PDeviceManager.getInstance().getDevice(1).schItems.size());
    }
}
