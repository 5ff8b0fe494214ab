/*
 * Main control screen for one light: a power toggle, a brightness bar, a colour picker and buttons
 * that open the schedule, setup and password screens. lastColor is the base colour the bar scales,
 * and colorValue is the last colour actually sent. applyColor resets the bar to 99 and re-bases
 * lastColor; each bar move scales lastColor by the bar value and sends it through sendColor. In
 * this screen colours reach setLedColor only through applyRawColor, which on V0 RGB hardware first
 * snaps weak green and blue levels. Without a device (cam id 0), clicks and bar moves do nothing.
 */
package com.zenvonia.ICRAIG_LED;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvonia.p2pComm.P2PDevice;
import com.zenvonia.p2pComm.P2PDeviceManager;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.tools.ColorPickView;

public class LightMainActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static LightMainActivity instance = null;
    private ImageView powerButton, schButton, pwdButton, setupButton;
    private TextView titleLabel;
    private SeekBar brightnessBar;
    private ColorPickView colorPicker;
    private int colorValue, lastColor;
    /**
     * Set while applyColor moves the bar itself, so onProgressChanged does not send a scaled
     * colour in between.
     */
    boolean suppressUpdate;

    void initViews() {
        schButton = (ImageView) findViewById(R.id.btn_sch);
        setupButton = (ImageView) findViewById(R.id.btn_Setup);
        powerButton = (ImageView) findViewById(R.id.btn_Swh);
        pwdButton = (ImageView) findViewById(R.id.btn_Pwd);
        brightnessBar = (SeekBar) findViewById(R.id.sekLedBrt);
        titleLabel = (TextView) findViewById(R.id.lbTitle);

        colorPicker = (ColorPickView) findViewById(R.id.color_picker_view);
        colorPicker.setOnColorChangedListener(new ColorChangeListener(this));

        schButton.setOnClickListener(this);
        setupButton.setOnClickListener(this);
        powerButton.setOnClickListener(this);
        pwdButton.setOnClickListener(this);
        brightnessBar.setOnSeekBarChangeListener(this);

        if (cam != null) {
            titleLabel.setText(String.format("%s[%s]", getString(R.string.str_DevLight), cam.getName()));
        }

        refreshPowerIcon();
    }

    /**
     * Scales channel c by percentage b and clamps the result to 0..255; 200 at 50 gives 100, and
     * 255 at 99 gives 252. The byte result is signed, so callers mask it with 0xff to get 0..255
     * back.
     */
    byte scaleChannel(int c, int b) {
        int v = (c * b) / 100;
        if (v > 255) v = 255;
        else if (v < 0) v = 0;

        return (byte) (v & 0xff);
    }


    /**
     * Pure 0xfffdfdfd, and any colour on HC-white hardware, is sent as full white. lastColor takes
     * colorValue after applyRawColor, so it keeps the snapped colour actually sent rather than c.
     */
    void applyColor(int c) {
        if (!device.isOnline()) {
            showToast(device.getStatusString());
        } else {
            if (c == 0xfffdfdfd || device.devStatus.isPwmLedHCWhite()) {
                c = 0xffffffff;
            }
            suppressUpdate = true;
            brightnessBar.setProgress(99);
            titleLabel.setTextColor(c);
            applyRawColor(c);
            lastColor = colorValue;
            suppressUpdate = false;
        }
    }

    void applyRawColor(int c) {
        // b holds the low byte. r and g keep their positions and are not shifted down: r is bits
        // 16..23, and g is bits 8..15, so the check below compares r's byte against 40.
        int r = c & 0xff0000, g = c & 0xff00, b = c & 0xff;
        boolean bReset = false;

        // V0 hardware: weak channels are snapped to fixed levels
        if (device.devStatus.isPwmLedHCRGBV0()) {
            int rx, gx, bx, count;
            rx = 0;
            count = 0;
            gx = g >> 8;
            if (gx < 205) {
                if (gx < 60) {
                    if (gx > 15) {
                        ++count;
                    }
                    gx = 0;
                } else {
                    gx = 205;
                }
                bReset = true;
            }

            bx = b;
            if (b < 190) {
                if (b < 70) {
                    if (b > 20) {
                        ++count;
                    }
                    bx = 0;
                } else {
                    bx = 190;
                }
                bReset = true;
            }

            if (r < 40 * 65536) {
                r = 0;
            }

            // When a counted channel was dropped and brightness is below 70, the whole colour
            // becomes 0xff000000. Otherwise red is kept, unless it was below 40.
            // Example: 0xff30c8ff becomes 0xff30cdff.
            if (count > 0 && brightnessBar.getProgress() < 70) {
                gx = 0;
                bx = 0;
            } else {
                rx = r;
            }

            // The colour is rebuilt only when green or blue was snapped. Otherwise c is sent
            // unchanged, even with red below 40.
            if (bReset) {
                c = rx | 0xff000000 | ((gx & 0xff) << 8) | (bx & 0xff);
            }
        }

        // colorValue records what was sent. It is passed to the schedule screen as "rgbclr" and
        // checked by the power toggle.
        device.setLedColor(1, c);
        colorValue = c;
        titleLabel.setTextColor(c);
    }

    void sendColor(int c) {
        if (!device.isOnline()) {
            showToast(device.getStatusString());
        } else {
            applyRawColor(c);
        }
    }

    void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Without a device, the icon is left as the layout set it.
     */
    public void refreshPowerIcon() {
        int logoID = R.drawable.btn_light_off;
        if (device != null) {
            if (!device.isOnline()) {
                logoID = R.drawable.btn_light_offline;
            } else {
                if (device.devStatus.IRLED_Opened != 0) {
                    logoID = R.drawable.btn_light_on;
                } else {
                    logoID = R.drawable.btn_light_off;
                }
            }
            powerButton.setImageResource(logoID);
        }
    }

    @Override
    public void onClick(View v) {
        if (device != null) {
            if (v == this.schButton) {
                Intent schIntent = new Intent(LightMainActivity.this, PulgSchActivity.class);
                schIntent.putExtra("cam", cam);
                schIntent.putExtra("rgbclr", colorValue);
                startActivity(schIntent);
            } else if (v == this.setupButton) {
                Intent setupIntent = new Intent(LightMainActivity.this, CamCfgNTPActivity.class);
                setupIntent.putExtra("cam", cam);
                startActivity(setupIntent);
            } else if (v == this.powerButton) {
                // The on-state is read back from devStatus after the request. On turning on, a
                // near-black colorValue (red and green 0 and blue under 20, such as 0xff000000) is
                // replaced by full white. Otherwise lastColor is sent unscaled, whatever the bar
                // shows.
                device.setIRLedOpened(device.devStatus.IRLED_Opened == 0 ? 1 : 0);
                if (device.devStatus.IRLED_Opened != 0) {
                    if ((colorValue & 0xffffff) < 20) applyRawColor(0xffffffff);
                    else applyRawColor(lastColor);
                }
                refreshPowerIcon();
            } else if (pwdButton == v) {
                Intent pwdIntent = new Intent(LightMainActivity.this, CAmCfgSetAccPwdActivity.class);
                pwdIntent.putExtra("cam", cam);
                startActivity(pwdIntent);
            }
        }
    }

    private BeanCam cam = null;
    private P2PDevice device = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_light_main);

        cam = (BeanCam) getIntent().getSerializableExtra("cam");

        if (cam.getID() != 0) {
            device = P2PDeviceManager.getInstance().getDevice(cam.getID());
            device.refreshDevStatus();
        }

        // Starting from white means the first bar move scales full white.
        colorValue = 0xffffffff;
        lastColor = colorValue;
        suppressUpdate = false;

        initViews();

        instance = this;
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!suppressUpdate) {
            if (device != null) {
                int r, g, b, color;

                // Channels come from lastColor, not from the last colour sent, so repeated moves
                // scale the same base instead of compounding.
                r = (lastColor >> 16) & 0xff;
                g = (lastColor >> 8) & 0xff;
                b = lastColor & 0xff;

                // near-white on V0 hardware: map 20..100 to 75..100
                if (device.devStatus.isPwmLedHCRGBV0() && r > 200 && g > 200 && b > 200) {
                    if (progress > 20) {
                        // Progress 60 becomes 75 + 40 / 80 * 25 = 87 after truncation, so a 255
                        // channel is sent as 221. A value of 20 or less becomes 1, which sends 2
                        // for 255. Only this local value changes; the bar keeps its position.
                        progress = (int) (75 + ((progress - 20) / 80.0f) * 25);
                    } else {
                        progress = 1;
                    }
                }

                r = scaleChannel(r, progress) & 0xff;
                g = scaleChannel(g, progress) & 0xff;
                b = scaleChannel(b, progress) & 0xff;

                color = b;
                color |= g << 8;
                color |= r << 16;
                color |= 0xff000000;

                sendColor(color);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
