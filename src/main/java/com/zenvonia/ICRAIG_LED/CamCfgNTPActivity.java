/*
 * Edits the device's NTP server and time zone. onCreate refreshes the device first, then fills the
 * spinner and text field from what it reported. OK checks that the device is online and the server
 * is non-blank, then sends both values and closes. The spinner position and the zone differ by 12
 * in both directions.
 */
package com.zenvonia.ICRAIG_LED;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenvonia.p2pComm.P2PDevice;
import com.zenvonia.p2pComm.P2PDeviceManager;
import com.zenvonia.p2pComm.bean.BeanCam;

import java.util.ArrayList;

/**
 * The device's time settings: its NTP server and its time zone, in whole hours from GMT (-12 to
 * +14, the spinner's position less 12).
 */
public class CamCfgNTPActivity extends Activity implements View.OnClickListener {

    private P2PDevice device = null;
    private EditText serverEdit;
    private Spinner zoneSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_cfg_ntp);

        BeanCam cam = (BeanCam) getIntent().getSerializableExtra("cam");
        device = P2PDeviceManager.getInstance().getDevice(cam.getID());
        // This must run before the reads below; when the device is offline, they show the last
        // values this device object kept.
        device.refreshDevStatus();

        ArrayList<String> zones = new ArrayList<>();
        // There are 27 entries, and "%+d" always writes a sign, giving "GMT-12", "GMT+0" and
        // "GMT+14".
        for (int zone = -12; zone <= 14; zone++) zones.add(String.format("GMT%+d", zone));
        zoneSpinner = (Spinner) findViewById(R.id.spTimeZone);
        zoneSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, zones));
        // A zone of +8 selects position 20.
        zoneSpinner.setSelection(device.timeZone + 12);

        serverEdit = (EditText) findViewById(R.id.edNtpServer);
        serverEdit.setText(device.ntpServer);
        findViewById(R.id.btnOK).setOnClickListener(this);
    }

    void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed, so a server of only spaces counts as empty.
        String server = serverEdit.getText().toString().trim();
        if (!device.isOnline()) {
            showToast(device.getStatusString());
        } else if (server.isEmpty()) {
            showToast(getString(R.string.stralm_ntp_server));
        } else {
            // Position 20 goes back as +8.
            device.setTimeCfg(server, zoneSpinner.getSelectedItemPosition() - 12);
            finish();
        }
    }
}
