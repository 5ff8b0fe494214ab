/*
 * Test screen that drives an LED's colour live from three seek bars. onCreate looks up the device
 * when the cam id is non-zero and asks it to refresh its status. Each bar move updates one
 * channel, rebuilds an opaque ARGB colour from all three channels, shows the three values and
 * sends the colour with setLedColor(1, ...).
 */
package com.zenvonia.ICRAIG_LED;

import android.app.Activity;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvonia.p2pComm.P2PDevice;
import com.zenvonia.p2pComm.P2PDeviceManager;
import com.zenvonia.p2pComm.bean.BeanCam;

public class LedColorTestActivity extends Activity implements SeekBar.OnSeekBarChangeListener {

    private SeekBar redBar, greenBar, blueBar;
    private TextView redLabel, greenLabel, blueLabel;
    /**
     * Channels start at 255, so the first move of one bar sends the other two at full level.
     */
    short red = 0xff, green = 0xff, blue = 0xff;

    private BeanCam cam = null;
    private P2PDevice device = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_led_color_test);

        cam = (BeanCam) getIntent().getSerializableExtra("cam");

        if (cam.getID() != 0) {
            device = P2PDeviceManager.getInstance().getDevice(cam.getID());
            device.refreshDevStatus();
        }

        redBar = (SeekBar) findViewById(R.id.sekRed);
        redLabel = (TextView) findViewById(R.id.lbRed);

        greenBar = (SeekBar) findViewById(R.id.sekGreen);
        greenLabel = (TextView) findViewById(R.id.lbGreen);

        blueBar = (SeekBar) findViewById(R.id.sekBlue);
        blueLabel = (TextView) findViewById(R.id.lbBlue);

        redBar.setOnSeekBarChangeListener(this);
        greenBar.setOnSeekBarChangeListener(this);
        blueBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int color;

        // Without a device, bar moves change nothing, not even the labels.
        if (device != null) {
            if (seekBar == blueBar) {
                blue = (short) progress;
            } else if (seekBar == greenBar) {
                green = (short) progress;
            } else if (seekBar == redBar) {
                red = (short) progress;
            }
            // Blue goes in the low byte, then green, then red, with alpha forced to 0xff; red 255,
            // green 128, blue 0 give 0xffff8000.
            color = blue & 0xff;
            color |= (green & 0xff) << 8;
            color |= (red & 0xff) << 16;
            color |= 0xff000000;

            greenLabel.setText(String.format("%d", green));
            redLabel.setText(String.format("%d", red));
            blueLabel.setText(String.format("%d", blue));

            device.setLedColor(1, color);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
