/*
 * Edits one schedule entry of a P2P device and pushes it to the device. onCreate takes the entry
 * from device.schItems by the "idx" extra, or makes a new one. initViews then wires the type
 * radios, the weekday and month-day check grids, the on/off box and the time button to that entry.
 * Every radio change goes through selectType, which keeps SchType and the visible grid in step. On
 * OK, saveSchedule runs the checks for the chosen type and fills SchOper, SchMask and SchType.
 * startOperation then sends the entry and re-sends it from pollOperation until signalFinish or
 * onSuccess marks it done, the device goes offline or the retries run out.
 */
package com.zenvonia.ICRAIG_LED;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zenvonia.p2pComm.EsnCheckBox;
import com.zenvonia.p2pComm.EsnCheckBoxListener;
import com.zenvonia.p2pComm.P2PDataSchItem;
import com.zenvonia.p2pComm.P2PDevice;
import com.zenvonia.p2pComm.P2PDeviceManager;
import com.zenvonia.p2pComm.bean.BeanCam;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DevSchItemActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, EsnCheckBoxListener {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no such
     * screen is alive. It lets code outside the activity reach the live screen.
     */
    static DevSchItemActivity instance = null;

    public static DevSchItemActivity getInstance() {
        return instance;
    }

    private TextView titleLabel = null;
    private Button okButton = null, cancelButton = null;
    private RadioGroup schTypeGroup = null;
    /**
     * selectedRadio is the highlighted choice, tracked apart from the group's check state;
     * selectType compares against it to skip repeat selections.
     */
    private RadioButton timerRadio = null, oneTimeRadio = null, dayRadio = null, weekRadio = null, monthRadio = null, selectedRadio = null;

    private LinearLayout weekLayout;
    private CheckBox[] weekChecks;
    /**
     * Resource ids of the seven weekday boxes; box i stands for mask bit i.
     */
    private int[] weekCheckIds;

    private LinearLayout monthLayout;
    private CheckBox[] monthChecks;
    /**
     * Resource ids of the month-day boxes; box i stands for day i+1 and mask bit i.
     */
    private int[] monthCheckIds;

    private TextView plugOperLabel, rgbColorLabel;
    private EsnCheckBox plugOperCheck;
    private Button setTimeButton;

    /**
     * Switching type also rewrites schItem.SchType and resets the on/off box to the item's stored
     * SchOper, so an unsaved toggle of that box is lost on a type change.
     */
    void selectType(RadioButton radio) {

        if (selectedRadio != radio) {
            if (selectedRadio != null) {
                selectedRadio.setBackgroundResource(R.color.clr_NULL);
                selectedRadio.setTextColor(getResources().getColor(R.color.clr_tabtxt));
            }
            // selectedRadio is assigned before setChecked because setChecked fires
            // onCheckedChanged, which calls back into selectType; with selectedRadio already
            // equal, that nested call does nothing.
            selectedRadio = radio;
            selectedRadio.setChecked(true);
            selectedRadio.setBackgroundResource(R.color.clr_livetool_bg);
            selectedRadio.setTextColor(getResources().getColor(R.color.clr_tabtxt_a));

            // Timer, one-time and daily entries use no day grid, so both grids are hidden.
            if (selectedRadio == timerRadio || selectedRadio == oneTimeRadio || selectedRadio == dayRadio) {
                monthLayout.setVisibility(View.GONE);
                weekLayout.setVisibility(View.GONE);
            } else if (selectedRadio == weekRadio) {
                monthLayout.setVisibility(View.GONE);
                weekLayout.setVisibility(View.VISIBLE);
                refreshWeekChecks();
            } else if (selectedRadio == monthRadio) {
                monthLayout.setVisibility(View.VISIBLE);
                weekLayout.setVisibility(View.GONE);
                refreshMonthChecks();
            }

            // SchType follows the checked radio, which is the one selected above.
            if (timerRadio.isChecked()) {
                schItem.SchType = 1;
            } else if (oneTimeRadio.isChecked()) {
                schItem.SchType = 2;
            } else if (dayRadio.isChecked()) {
                schItem.SchType = 3;
            } else if (weekRadio.isChecked()) {
                schItem.SchType = 4;
            } else if (monthRadio.isChecked()) {
                schItem.SchType = 5;
            }
            updateTimeText();

            plugOperCheck.setChecked(schItem.SchOper != 0);
            updateStatusLabel();
        }

    }

    void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onEsnCheckChanged(EsnCheckBox esnCheckBox) {
        // Keeps the LED or plug on/off wording matched to the box as the user toggles it.
        updateStatusLabel();
        return false;
    }

    /**
     * Range check only: hour 0..23, minute 0..59. With toast true it also shows the invalid-time
     * message. isTimeUnset passes false, so only one message appears.
     */
    boolean isTimeInvalid(boolean toast) {
        boolean ret = false;
        if (!(schItem.SchHour >= 0 && schItem.SchMinute >= 0 && schItem.SchHour <= 23 && schItem.SchMinute <= 59)) {
            ret = true;
            if (toast) showToast(getString(R.string.stralm_invalid_time));
        }
        return ret;
    }

    /**
     * Used for timer entries. 00:00 counts as unset, as does any out-of-range time, so a timer of
     * 0 h 0 m is refused.
     */
    boolean isTimeUnset(boolean toast) {
        boolean ret = false;
        if ((schItem.SchHour == 0 && schItem.SchMinute == 0) || isTimeInvalid(false)) {
            ret = true;
            if (toast) showToast(getString(R.string.stralm_invalid_time));
        }
        return ret;
    }

    /**
     * Rebuilds the one-time moment from the year, month and day packed in SchMask plus SchHour and
     * SchMinute. Returns true when that moment is less than three minutes ahead of now; at 10:00 a
     * 10:02 entry for today is refused and 10:05 passes. The stored month is 1-based, hence the
     * minus one. Any exception while decoding also counts as too soon.
     */
    boolean isTooSoon(boolean toast) {
        boolean ret = false;
        GregorianCalendar g = null;
        try {
            g = new GregorianCalendar(schItem.GetSchMaskDateYear(),
                    schItem.GetSchMaskDateMonth() - 1,
                    schItem.GetSchMaskDateDay(),
                    schItem.SchHour,
                    schItem.SchMinute,
                    0);
            Date d = g.getTime();
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.add(Calendar.MINUTE, 3);
            if (d.before(c.getTime())) {
                ret = true;
                if (toast) showToast(getString(R.string.stralm_invalid_time));
            }
        } catch (Exception e) {
            ret = true;
            if (toast) showToast(getString(R.string.stralm_invalid_time));
        }

        return ret;

    }

    /**
     * One-time entries show the date decoded from the mask as well as the time; all other types
     * show only the time.
     */
    void updateTimeText() {
        String s;
        if (selectedRadio == oneTimeRadio) {
            s = String.format("%s : %s %s", getString(R.string.str_TimeOper), schItem.MakeSchOnetimeDateShow(), schItem.MakeSchTimeStringShow());
        } else {
            s = String.format("%s : %s", getString(R.string.str_TimeOper), schItem.MakeSchTimeStringShow());
        }
        setTimeButton.setText(s);
    }

    /**
     * RGB LED devices show the colour swatch and LED wording. Anything else, including no device
     * at all, hides the swatch and uses plug wording.
     */
    void updateStatusLabel() {
        if (device != null && device.isRGBLed()) {
            rgbColorLabel.setVisibility(View.VISIBLE);

            if (plugOperCheck.isChecked()) {
                plugOperLabel.setText(R.string.str_LEDOn);
            } else {
                plugOperLabel.setText(R.string.str_LEDOFF);
            }
        } else {
            rgbColorLabel.setVisibility(View.GONE);
            if (plugOperCheck.isChecked()) {
                plugOperLabel.setText(R.string.str_PlugOn);
            } else {
                plugOperLabel.setText(R.string.str_PlugOFF);
            }
        }
    }

    /**
     * Ticks weekday box i when bit i of the item's current SchMask is set.
     */
    void refreshWeekChecks() {
        int i;
        for (i = 0; i < 7; i++) {
            weekChecks[i].setChecked(schItem.isSchmaskSelected(i));
        }
    }

    /**
     * Box i reads bit i, so bit 0 is day 1 and bit 30 is day 31.
     */
    void refreshMonthChecks() {
        int i;
        for (i = 0; i < 31; i++) {
            monthChecks[i].setChecked(schItem.isSchmaskSelected(i));
        }
    }

    /**
     * Opens on the item's stored type and falls back to timer for any value outside 1..5. Editing
     * an existing entry (index >= 0) shows its stored colour and hides the timer choice. A new
     * entry shows the colour passed in as "rgbclr" and offers the timer choice.
     */
    public void initSelection() {
        switch (schItem.SchType) {
            case 1:
                selectType(timerRadio);
                break;
            case 2:
                selectType(oneTimeRadio);
                break;
            case 3:
                selectType(dayRadio);
                break;
            case 4:
                selectType(weekRadio);
                break;
            case 5:
                selectType(monthRadio);
                break;
            default:
                selectType(timerRadio);
                break;
        }

        if (index >= 0) {
            rgbColorLabel.setBackgroundColor(schItem.GetRGBLedColor());
            timerRadio.setVisibility(View.GONE);
        } else {
            rgbColorLabel.setBackgroundColor(rgbColor);
            timerRadio.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs the check arrays and id arrays allocated first, which onCreate does. The month and
     * one-time radios are hidden here, yet initSelection can still select them for an entry stored
     * with type 2 or 5. initSelection runs last because selectType uses most of the views found
     * here.
     */
    void initViews() {

        okButton = (Button) findViewById(R.id.btnOK);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        titleLabel = (TextView) findViewById(R.id.lbTitle);

        schTypeGroup = (RadioGroup) findViewById(R.id.rdgrpSch);
        timerRadio = (RadioButton) findViewById(R.id.rdTimer);
        oneTimeRadio = (RadioButton) findViewById(R.id.rdOneTime);
        dayRadio = (RadioButton) findViewById(R.id.rdDay);
        weekRadio = (RadioButton) findViewById(R.id.rdWeek);
        monthRadio = (RadioButton) findViewById(R.id.rdMonth);

        monthRadio.setVisibility(View.GONE);
        oneTimeRadio.setVisibility(View.GONE);

        schTypeGroup.setOnCheckedChangeListener(this);

        //check view
        int idx;
        weekLayout = (LinearLayout) findViewById(R.id.layWeek);
        for (idx = 0; idx < 7; ++idx) {
            weekChecks[idx] = (CheckBox) findViewById(weekCheckIds[idx]);
        }

        //month
        monthLayout = (LinearLayout) findViewById(R.id.layMonth);
        for (idx = 0; idx < 31; ++idx) {
            monthChecks[idx] = (CheckBox) findViewById(monthCheckIds[idx]);
        }

        plugOperLabel = (TextView) findViewById(R.id.lbPlugOper);

        rgbColorLabel = (TextView) findViewById(R.id.lbRGBColor);

        plugOperCheck = (EsnCheckBox) findViewById(R.id.chkPlugOper);
        setTimeButton = (Button) findViewById(R.id.btnSetTime);

        plugOperCheck.listener = this;
        setTimeButton.setOnClickListener(this);

        initSelection();
    }

    /**
     * Date-and-time dialog used for one-time entries. A SchMask of 0 means no date is set yet, so
     * the dialog opens on the current date and time. Otherwise it decodes the stored date,
     * converting the 1-based month to the picker's 0-based one. Only an OK button is given, so
     * dismissing the dialog leaves the item unchanged.
     */
    void showDatePicker() {
        AlertDialog.Builder editDlg = new AlertDialog.Builder(this);
        View layout = View.inflate(this, R.layout.dlg_datetime_sel, null);
        DatePicker datePicker;
        TimePicker timePicker;

        datePicker = (DatePicker) layout.findViewById(R.id.sel_date);
        timePicker = (TimePicker) layout.findViewById(R.id.sel_time);

        if (schItem.SchMask == 0) {
            Calendar c = Calendar.getInstance();
            datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), null);
            timePicker.setIs24HourView(false);
            timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        } else {
            datePicker.init(schItem.GetSchMaskDateYear(), schItem.GetSchMaskDateMonth() - 1, schItem.GetSchMaskDateDay(), null);
            timePicker.setIs24HourView(false);
            timePicker.setCurrentHour(schItem.SchHour);
            timePicker.setCurrentMinute(schItem.SchMinute);
        }

        editDlg.setView(layout);

        editDlg.setTitle(R.string.str_TimeOper);
        editDlg.setPositiveButton(android.R.string.ok, new DateSetListener(this, datePicker, timePicker));
        editDlg.show();
    }

    /**
     * Holds both pickers so that the OK handler can read them after the dialog closes.
     */
    private class DateSetListener implements DialogInterface.OnClickListener {

        DevSchItemActivity dlgOwner = null;
        DatePicker dp = null;
        TimePicker tp = null;

        DateSetListener(DevSchItemActivity d, DatePicker dp, TimePicker tp) {
            this.dlgOwner = d;
            this.dp = dp;
            this.tp = tp;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The month is packed back as 1-based with +1, so picker month 0 (January) is stored
            // as 1. Hour and minute are stored, then the button text is refreshed.
            Calendar c = Calendar.getInstance();
            c.set(this.dp.getYear(), this.dp.getMonth(), this.dp.getDayOfMonth(), this.tp.getCurrentHour(), this.tp.getCurrentMinute(), 0);
            c.set(Calendar.MILLISECOND, 0);

            dlgOwner.schItem.MakeSchMaskDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            dlgOwner.schItem.SchHour = c.get(Calendar.HOUR_OF_DAY);
            dlgOwner.schItem.SchMinute = c.get(Calendar.MINUTE);
            dlgOwner.updateTimeText();
        }

    }

    /**
     * Applies a time-only pick; SchMask is untouched, so the chosen days or date are kept.
     */
    private class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

        DevSchItemActivity dlgOwner = null;

        TimeSetListener(DevSchItemActivity d) {
            this.dlgOwner = d;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            dlgOwner.schItem.SchHour = hourOfDay;
            dlgOwner.schItem.SchMinute = minute;
            dlgOwner.updateTimeText();
        }
    }

    /**
     * Opens on the item's time and uses a 24-hour clock only for the timer type. SchType reflects
     * the radio here because selectType keeps the two in step.
     */
    void showTimePicker() {
        TimePickerDialog timeDlg = new TimePickerDialog(this,
                new TimeSetListener(this),
                schItem.SchHour, schItem.SchMinute,
                schItem.SchType == 1);
        timeDlg.show();
    }

    /**
     * getCheckedRadioButtonId gives -1 when nothing is checked. Otherwise the radio is looked up
     * by id and handed to selectType.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedID) {

        int typeID = group.getCheckedRadioButtonId();

        if (typeID >= 0) {
            RadioButton selRadio = (RadioButton) findViewById(typeID);
            if (selRadio != null) selectType(selRadio);
        }
    }

    /**
     * Sets bit idx for each ticked weekday box, so boxes 0 and 2 give 0b101 = 5. A result of 0
     * means no day was chosen, which saveSchedule rejects.
     */
    int collectWeekMask() {
        int maskValue = 0;
        int idx;

        for (idx = 0; idx < 7; ++idx) {
            if (weekChecks[idx].isChecked()) maskValue |= (1 << idx);
        }

        return maskValue;
    }

    /**
     * Same packing for month days: days 1 and 31 ticked give 1 | 1 << 30 = 0x40000001.
     */
    int collectMonthMask() {
        int maskValue = 0;
        int idx;

        for (idx = 0; idx < 31; ++idx) {
            if (monthChecks[idx].isChecked()) maskValue |= (1 << idx);
        }

        return maskValue;
    }

    /**
     * One-time checks run in order: packed date, time range, then the three-minute lead. The first
     * failure shows its toast, and short-circuiting skips the rest.
     */
    boolean validateSchedule() {
        boolean ret = true;
        if (!schItem.isSchMaskDateOK()) {
            ret = false;
            showToast(getString(R.string.stralm_invalid_time));
        } else if (isTimeInvalid(true) || isTooSoon(true)) {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns true once sending has started, not when the device confirms. Returns false when a
     * check fails, the device is offline (its status text is shown) or there is no device. For an
     * existing entry, schItem is the very object stored in device.schItems, so fields written here
     * change that stored entry even when a later check returns early.
     */
    boolean saveSchedule() {

        boolean ret = false;

        if (device != null) {
            if (device.isOnline()) {
                if (plugOperCheck.isChecked()) {
                    schItem.SchOper = 1;
                } else {
                    schItem.SchOper = 0;
                }

                if (timerRadio.isChecked()) {
                    if (isTimeUnset(true)) return ret;
                    // Timer items have their own capacity check. All other types share
                    // isSchItemsFull, which only an item not yet in schItems must pass.
                    if (device.isTimerSchFull()) {
                        showToast(getString(R.string.stralm_schitem_full));
                        return ret;
                    }
                    schItem.SchType = 1;

                } else if (oneTimeRadio.isChecked()) {
                    if (!validateSchedule()) return ret;
                    if (!device.schItems.contains(schItem) && device.isSchItemsFull()) {
                        showToast(getString(R.string.stralm_schitem_full));
                        return ret;
                    }
                    schItem.SchType = 2;

                } else if (dayRadio.isChecked()) {
                    if (isTimeInvalid(true)) return ret;
                    if (!device.schItems.contains(schItem) && device.isSchItemsFull()) {
                        showToast(getString(R.string.stralm_schitem_full));
                        return ret;
                    }
                    // Daily entries carry no day or date, so the mask is cleared.
                    schItem.SchMask = 0;
                    schItem.SchType = 3;

                } else if (weekRadio.isChecked()) {
                    // Capacity is checked before the mask is collected, so a full list is reported
                    // ahead of an empty day selection.
                    if (isTimeInvalid(true)) return ret;
                    if (!device.schItems.contains(schItem) && device.isSchItemsFull()) {
                        showToast(getString(R.string.stralm_schitem_full));
                        return ret;
                    }
                    // The mask is taken from the boxes at save time, replacing whatever the item
                    // held.
                    schItem.SchMask = collectWeekMask();
                    if (schItem.SchMask == 0) {
                        showToast(getString(R.string.stralm_selrepeat_date));
                        return ret;
                    }
                    schItem.SchType = 4;

                } else if (monthRadio.isChecked()) {
                    if (isTimeInvalid(true)) return ret;
                    if (!device.schItems.contains(schItem) && device.isSchItemsFull()) {
                        showToast(getString(R.string.stralm_schitem_full));
                        return ret;
                    }
                    schItem.SchMask = collectMonthMask();
                    if (schItem.SchMask == 0) {
                        showToast(getString(R.string.stralm_selrepeat_date));
                        return ret;
                    }
                    schItem.SchType = 5;
                }

                // Timer items are never put in schItems because sendToDevice sends them alone. A
                // new non-timer item is appended before sending so that sendSchItems includes it.
                // An item already in schItems (an existing one, or a new one whose earlier send
                // was not confirmed) is not added again.
                if (schItem.SchType != 1) {
                    if (index == -1 && !device.schItems.contains(schItem)) {
                        device.schItems.add(schItem);
                    }
                }

                // ret is set before startOperation, so a send that fails there (shown only as a
                // toast) still returns true.
                ret = true;

                startOperation();

            } else {
                showToast(device.getStatusString());
            }
        }

        return ret;
    }

    private BeanCam cam = null;
    P2PDevice device = null;
    P2PDataSchItem schItem = null;
    /**
     * -1 for a new entry, otherwise its position in device.schItems. This decides which colour is
     * shown and whether the timer type is offered.
     */
    private int index = -1;
    /**
     * Colour used when no "rgbclr" extra arrives; sendToDevice stamps it on entries for RGB LED
     * devices.
     */
    private int rgbColor = 0xffffff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dev_sch_item);

        // device stays null when there is no cam or its id is 0, and every save then does nothing.
        cam = (BeanCam) getIntent().getSerializableExtra("cam");
        if (cam != null) {
            if (cam.getID() != 0) {
                device = P2PDeviceManager.getInstance().getDevice(cam.getID());
                // An absent or out-of-range "idx" leaves schItem null, so a new entry is made
                // below and index stays -1.
                Integer idx = (Integer) getIntent().getSerializableExtra("idx");
                if (idx == null) idx = -1;
                if (idx >= 0 && idx < device.schItems.size()) {
                    schItem = device.schItems.get(idx);
                    index = idx;
                }
            }
        }
        Integer iColor = (Integer) getIntent().getSerializableExtra("rgbclr");
        if (iColor != null) rgbColor = iColor;

        if (schItem == null) schItem = new P2PDataSchItem();

        // The arrays are sized here, before initViews fills them from the id lists.
        weekChecks = new CheckBox[7];
        weekCheckIds = new int[]{R.id.chkWeek0, R.id.chkWeek1, R.id.chkWeek2, R.id.chkWeek3, R.id.chkWeek4,
                R.id.chkWeek5, R.id.chkWeek6};

        monthChecks = new CheckBox[31];
        monthCheckIds = new int[]{
                R.id.chkMon1, R.id.chkMon2, R.id.chkMon3, R.id.chkMon4, R.id.chkMon5,
                R.id.chkMon6, R.id.chkMon7, R.id.chkMon8, R.id.chkMon9, R.id.chkMon10,

                R.id.chkMon11, R.id.chkMon12, R.id.chkMon13, R.id.chkMon14, R.id.chkMon15,
                R.id.chkMon16, R.id.chkMon17, R.id.chkMon18, R.id.chkMon19, R.id.chkMon20,

                R.id.chkMon21, R.id.chkMon22, R.id.chkMon23, R.id.chkMon24, R.id.chkMon25,
                R.id.chkMon26, R.id.chkMon27, R.id.chkMon28, R.id.chkMon29, R.id.chkMon30, R.id.chkMon31

        };

        initViews();

        // Published only after every view exists.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        instance = null;

        super.onDestroy();
    }

    /**
     * Set by signalFinish or onSuccess; pollOperation closes the screen once it sees it.
     */
    private boolean operDone = false;
    /**
     * Retries left for the current send: set to 5 by startOperation and counted down by
     * pollOperation.
     */
    private int timeoutCount = 0;
    private ProgressDialog progressDialog = null;

    private Handler handler = new SchItemHandler(this);
    private DialogInterface.OnCancelListener cancelListener = new CancelDialogListener(this);

    /**
     * Clearing progressDialog is what stops pollOperation, which does nothing while it is null.
     * timeoutCount is reset only when a dialog was open.
     */
    void dismissProgress() {
        if (progressDialog != null) {
            timeoutCount = 0;
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * dismissProgress runs first, so the null check after it always passes and any earlier wait is
     * dropped before a new send. A successful send gets 5 retries, a what-1 message 3 s later and
     * a cancelable progress dialog. A failed send shows a toast and opens no dialog, and an
     * offline device gets nothing here.
     */
    void startOperation() {
        dismissProgress();
        if (progressDialog == null && device != null) {
            if (device.isOnline()) {
                if (!sendToDevice()) {
                    showToast(getString(R.string.str_oper_failed));
                } else {
                    operDone = false;
                    timeoutCount = 5;
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessageDelayed(msg, 3000);
                    progressDialog = ProgressDialog.show(this, "", "", true, true, cancelListener);
                }
            }
        }

    }

    /**
     * Every send, including re-sends, stamps rgbColor on RGB LED entries, so editing an existing
     * entry overwrites its stored colour with the one passed in. Timer entries go alone through
     * sendTimerSchItem; any other type re-sends the whole schItems list.
     */
    public boolean sendToDevice() {
        boolean ret = false;
        if (device.isRGBLed()) {
            schItem.SetRGBLedColor(rgbColor);
        }
        if (schItem.SchType == 1) {
            ret = device.sendTimerSchItem(schItem);
        } else {
            ret = device.sendSchItems();
        }
        return ret;
    }

    /**
     * Only marks the operation done and posts a what-2 message at once; the screen is not closed
     * here.
     */
    public void signalFinish() {
        operDone = true;
        Message msg = Message.obtain();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * Closes at once with result 1, the same result pollOperation gives once operDone is seen.
     */
    public void onSuccess() {
        operDone = true;
        dismissProgress();
        setResult(1);
        finish();
    }

    /**
     * With timeoutCount at 5 from startOperation, five polls re-send, re-post 3 s later and count
     * down to 0. The sixth re-sends once more, then gives up with onSchOperTimeout and a timeout
     * toast. A device that has gone offline ends polling with a failure toast.
     */
    public void pollOperation() {
        if (progressDialog != null) {
            if (operDone) {
                dismissProgress();
                setResult(1);
                finish();
            } else if (!device.isOnline()) {
                dismissProgress();
                showToast(getString(R.string.str_oper_failed));
            } else {
                sendToDevice();
                if (timeoutCount < 1) {
                    device.onSchOperTimeout();
                    dismissProgress();
                    showToast(getString(R.string.stralm_oper_timeout));
                } else {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessageDelayed(msg, 3000);
                    --timeoutCount;
                }
            }
        }
    }

    /**
     * OK only starts the save. The screen closes later on success and stays open after any failed
     * check.
     */
    @Override
    public void onClick(View view) {
        if (view == this.okButton) {
            saveSchedule();
        } else if (view == this.cancelButton) {
            finish();
        } else if (view == this.setTimeButton) {
            if (oneTimeRadio.isChecked()) {
                showDatePicker();
            } else {
                showTimePicker();
            }
        }
    }
}
