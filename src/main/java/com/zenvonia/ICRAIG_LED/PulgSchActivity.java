/*
 * Shows the device's schedule and opens the editor for a new or existing item. refreshList reads
 * the device again and rebuilds every row through describe, so the adapter always matches schItems
 * by index, with the timer, if any, after them. The editor is started for result, and any return
 * refreshes the list, whatever its result.
 */
package com.zenvonia.ICRAIG_LED;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvonia.p2pComm.P2PDataSchItem;
import com.zenvonia.p2pComm.P2PDevice;
import com.zenvonia.p2pComm.P2PDeviceManager;
import com.zenvonia.p2pComm.bean.BeanCam;

/**
 * A device's schedule list, its pending timer last. "Add" opens the editor for a new item with
 * the light's colour ("rgbclr"); an item opens it for that item ("idx") with the item's own
 * colour. Whenever the editor closes, the device's list is read again, so a save (result 1)
 * shows and an unconfirmed item is dropped.
 */
public class PulgSchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private BeanCam cam = null;
    private P2PDevice device = null;
    private int rgbColor;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulg_sch);

        cam = (BeanCam) getIntent().getSerializableExtra("cam");
        device = P2PDeviceManager.getInstance().getDevice(cam.getID());
        // The colour is opaque white when the light screen passed none.
        rgbColor = getIntent().getIntExtra("rgbclr", 0xffffffff);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.lvSch);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        findViewById(R.id.btnAdd).setOnClickListener(this);

        refreshList();
    }

    void refreshList() {
        // When the device is offline, the refresh keeps the last lists, so the rows stay as they
        // were.
        device.refreshDevStatus();
        adapter.clear();
        for (P2PDataSchItem item : device.schItems) adapter.add(describe(item));
        if (device.timerItem != null) adapter.add(describe(device.timerItem));
    }

    String describe(P2PDataSchItem item) {
        String time = item.MakeSchTimeStringShow();
        // A one-time item puts its date, as zero-padded year-month-day, before the time.
        if (item.SchType == 2) time = item.MakeSchOnetimeDateShow() + " " + time;
        int oper;
        // RGB lights use the "LED" on and off strings, and other devices use the plug strings; any
        // non-zero SchOper counts as on.
        if (device.isRGBLed()) {
            oper = item.SchOper != 0 ? R.string.str_LEDOn : R.string.str_LEDOFF;
        } else {
            oper = item.SchOper != 0 ? R.string.str_PlugOn : R.string.str_PlugOFF;
        }
        // sch_types is indexed by SchType - 1, so an RGB light's timer, off, at 01:30 shows as
        // "Timer  01:30  LED off".
        return String.format("%s  %s  %s", getResources().getStringArray(R.array.sch_types)[item.SchType - 1], time, getString(oper));
    }

    void openEditor(int idx, int color) {
        Intent intent = new Intent(this, DevSchItemActivity.class);
        intent.putExtra("cam", cam);
        // An idx of -1 marks a new item; otherwise it is the row's index into schItems.
        intent.putExtra("idx", idx);
        intent.putExtra("rgbclr", color);
        // The request code is 1, but onActivityResult checks neither it nor the result code, so a
        // cancel also refreshes the list.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View v) {
        openEditor(-1, rgbColor);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The timer row comes after the items and is not edited.
        if (position < device.schItems.size()) {
            openEditor(position, device.schItems.get(position).GetRGBLedColor());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        refreshList();
    }
}
