/*
 * Robolectric tests of the launcher, the light screen and the LED test screen. They drive the real
 * views and check what the link object for each id holds afterwards. Rows 0 to 2 of the launcher
 * open ids 1 to 3.
 */
package com.zenvonia.ICRAIG_LED;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.stub.StandInDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LightScreenTest {

    @Before
    public void setUp() {
        // Puts every link back in its starting state, so colours and power set by one test do not
        // leak into the next.
        StandInDevice.reset();
    }

    static boolean showsIcon(LightMainActivity light, int drawable) {
        ImageView power = (ImageView) light.findViewById(R.id.btn_Swh);
        // Compares constant states, which drawables from one resource share, to tell which icon
        // the power button shows.
        return power.getDrawable().getConstantState().equals(light.getDrawable(drawable).getConstantState());
    }

    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single down event is enough, since the wheel reports on any action except cancel.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /**
     * setProgress calls the bar's change listener, with fromUser false, so the screen resends its
     * colour.
     */
    static void brightness(LightMainActivity light, int progress) {
        ((SeekBar) light.findViewById(R.id.sekLedBrt)).setProgress(progress);
    }

    @Test
    public void launcherListsDevicesAndOpensTheirScreens() {
        DevListActivity list = Screens.launcher();
        // R.array.devices has five entries.
        assertEquals(5, list.getListAdapter().getCount());
        list.getListView().performItemClick(null, 1, 1);
        assertEquals("Light[Desk lamp]", Screens.text(Screens.next(list, LightMainActivity.class), R.id.lbTitle));
        list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), null, 1, 1);
        // A long press on the same row carries id 2.
        assertEquals(2, ((BeanCam) Screens.started(list, LedColorTestActivity.class).getSerializableExtra("cam")).getID());
    }

    @Test
    public void powerButtonSwitchesTheLightAndResendsItsColour() {
        LightMainActivity light = Screens.light(0);
        StandInDevice device = StandInDevice.find(1);
        assertEquals("Light[Living room]", Screens.text(light, R.id.lbTitle));
        assertTrue(showsIcon(light, R.drawable.btn_light_off));
        // This colour is picked while the light is off, and the power button then sends it along
        // with power 1.
        light.applyColor(0xffff0000);
        Screens.click(light, R.id.btn_Swh);
        assertEquals(1, device.power);
        assertEquals(0xffff0000, device.color);
        assertTrue(showsIcon(light, R.drawable.btn_light_on));

        // Dimmed to black, the light comes back on white rather than in its last colour.
        Screens.click(light, R.id.btn_Swh);
        assertEquals(0, device.power);
        // Progress 0 scales every channel to 0, so black reaches the device.
        brightness(light, 0);
        assertEquals(0xff000000, device.color);
        Screens.click(light, R.id.btn_Swh);
        assertEquals(0xffffffff, device.color);
    }

    @Test
    public void wheelColourGoesToTheDeviceAndBrightnessScalesIt() {
        LightMainActivity light = Screens.light(0);
        View wheel = light.findViewById(R.id.color_picker_view);
        // The right edge on the centre line is angle 0, which is hue 0, red.
        touch(wheel, wheel.getWidth() - 1, wheel.getHeight() / 2f);
        assertEquals(0xffff0000, StandInDevice.find(1).color);
        brightness(light, 50);
        // 255 at progress 50 gives 127, which is 0x7f.
        assertEquals(0xff7f0000, StandInDevice.find(1).color);
    }

    @Test
    public void whiteLightsTakeFullWhite() {
        // Row 2 is a white light, which gets full white whatever colour is asked for.
        Screens.light(2).applyColor(0xffff0000);
        assertEquals(0xffffffff, StandInDevice.find(3).color);
        // On the RGB light of row 0, a colour this close to white is sent as full white.
        Screens.light(0).applyColor(0xfffdfdfd);
        assertEquals(0xffffffff, StandInDevice.find(1).color);
    }

    @Test
    public void v0LightSnapsWeakChannelsAndMapsNearWhiteBrightness() {
        LightMainActivity light = Screens.light(1);
        StandInDevice device = StandInDevice.find(2);
        light.applyColor(0xff30c8ff);
        // 0x30 and 0xff stay, while 0xc8 becomes 0xcd.
        assertEquals(0xff30cdff, device.color);
        light.applyColor(0xff1030ff);
        // Both weaker channels, 0x10 and 0x30, drop to 0.
        assertEquals(0xff0000ff, device.color);

        // Dimmed below 70, a colour that lost a counted channel goes black.
        light.applyColor(0xff0000ff);
        brightness(light, 60);
        light.applyRawColor(0xff0030ff);
        assertEquals(0xff000000, device.color);

        // Near white, progress 60 maps to 87.
        light.applyColor(0xffffffff);
        brightness(light, 60);
        // 87% of 255 is 221.85, kept as 221, which is 0xdd.
        assertEquals(0xffdddddd, device.color);
    }

    @Test
    public void offlineDeviceAnswersAColourWithItsStatus() {
        LightMainActivity light = Screens.light(4);
        // Row 4's device is offline from the start.
        assertTrue(showsIcon(light, R.drawable.btn_light_offline));
        touch(light.findViewById(R.id.color_picker_view), 1, 1);
        // The toast is getStatusString of the offline device.
        assertEquals("Device offline", Screens.toast());
    }

    @Test
    public void buttonsOpenTheirScreensWithTheDevice() {
        LightMainActivity light = Screens.light(0);
        light.applyColor(0xff00ff00);
        Screens.click(light, R.id.btn_sch);
        Intent schedule = Screens.started(light, PulgSchActivity.class);
        // The schedule screen gets the last applied colour as "rgbclr".
        assertEquals(0xff00ff00, schedule.getIntExtra("rgbclr", 0));
        Screens.click(light, R.id.btn_Setup);
        Intent setup = Screens.started(light, CamCfgNTPActivity.class);
        Screens.click(light, R.id.btn_Pwd);
        for (Intent intent : new Intent[]{schedule, setup, Screens.started(light, CAmCfgSetAccPwdActivity.class)}) {
            assertEquals(1, ((BeanCam) intent.getSerializableExtra("cam")).getID());
        }
    }

    @Test
    public void ledColorTestSlidersSendThePackedColourAndShowTheirValues() {
        DevListActivity list = Screens.launcher();
        list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), null, 0, 0);
        LedColorTestActivity test = Screens.next(list, LedColorTestActivity.class);
        ((SeekBar) test.findViewById(R.id.sekGreen)).setProgress(128);
        // 128 is 0x80 in the green byte, and the other channels stay at 0xff.
        assertEquals(0xffff80ff, StandInDevice.find(1).color);
        // The label shows the slider value in decimal.
        assertEquals("128", Screens.text(test, R.id.lbGreen));
    }
}
