/*
 * Changes the device's access password from three fields. A tap on OK runs the checks in a fixed
 * order, and each failure ends in its own toast with the screen left open. The device must be
 * online, the new password must be non-empty and equal to its confirmation, and the device must
 * accept the old one. Only when all of these pass does the screen toast success and close.
 */
package com.zenvonia.ICRAIG_LED;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvonia.p2pComm.P2PDevice;
import com.zenvonia.p2pComm.P2PDeviceManager;
import com.zenvonia.p2pComm.bean.BeanCam;

/**
 * Changes the device's access password: the device checks the old one before it takes the new.
 */
public class CAmCfgSetAccPwdActivity extends Activity implements View.OnClickListener {

    private P2PDevice device = null;
    private EditText oldEdit, newEdit, confirmEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_cfg_set_acc_pwd);

        BeanCam cam = (BeanCam) getIntent().getSerializableExtra("cam");
        // This is the shared P2PDevice for the id, the same object the other screens use.
        device = P2PDeviceManager.getInstance().getDevice(cam.getID());

        oldEdit = (EditText) findViewById(R.id.edOldPwd);
        newEdit = (EditText) findViewById(R.id.edNewPwd);
        confirmEdit = (EditText) findViewById(R.id.edConfirmPwd);
        findViewById(R.id.btnOK).setOnClickListener(this);
    }

    void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        String newPwd = newEdit.getText().toString();
        if (!device.isOnline()) {
            showToast(device.getStatusString());
        } else if (newPwd.isEmpty()) {
            showToast(getString(R.string.stralm_pwd_empty));
        } else if (!newPwd.equals(confirmEdit.getText().toString())) {
            showToast(getString(R.string.stralm_pwd_mismatch));
        } else if (!device.setAccPwd(oldEdit.getText().toString(), newPwd)) {
            showToast(getString(R.string.stralm_pwd_wrong));
        } else {
            showToast(getString(R.string.str_pwd_changed));
            finish();
        }
    }
}
