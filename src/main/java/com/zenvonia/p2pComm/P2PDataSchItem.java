/*
 * Holds one schedule item as plain fields and converts it to and from the six-int form the device
 * uses. The one-time date shares SchMask with the day bits, so the date getters only mean
 * something for SchType 2.
 */
package com.zenvonia.p2pComm;

/**
 * One schedule item as the device keeps it. SchType: 1 timer, 2 one-time, 3 daily, 4 weekly, 5
 * monthly. SchOper 1 switches on, 0 off. SchMask holds the chosen days as bits (bit i is week day
 * i, or month day i + 1), or for a one-time item its date as year << 16 | month << 8 | day.
 */
public class P2PDataSchItem {

    public int SchType, SchOper, SchHour, SchMinute, SchMask;
    /**
     * Items built empty are opaque white until SetRGBLedColor changes them.
     */
    private int rgbColor = 0xffffffff;

    public P2PDataSchItem() {
    }

    /**
     * Builds the item from the values the device sends, in the order of toData().
     */
    public P2PDataSchItem(int[] data) {
        SchType = data[0];
        SchOper = data[1];
        SchHour = data[2];
        SchMinute = data[3];
        SchMask = data[4];
        rgbColor = data[5];
    }

    /**
     * The field order must match the int[] constructor, which reads the values back.
     */
    public int[] toData() {
        return new int[]{SchType, SchOper, SchHour, SchMinute, SchMask, rgbColor};
    }

    public void MakeSchMaskDate(int year, int month, int day) {
        // Month 6 and day 15 give 0x060F in the low 16 bits; a month or day over 255 would spill
        // into the next field.
        SchMask = (year << 16) | (month << 8) | day;
    }

    public int GetSchMaskDateYear() {
        // The unsigned shift means the year has no sign extension.
        return SchMask >>> 16;
    }

    public int GetSchMaskDateMonth() {
        return (SchMask >> 8) & 0xff;
    }

    public int GetSchMaskDateDay() {
        return SchMask & 0xff;
    }

    public boolean isSchMaskDateOK() {
        int month = GetSchMaskDateMonth(), day = GetSchMaskDateDay();
        // Only ranges are checked, so day 31 passes for any month.
        return GetSchMaskDateYear() >= 2000 && month >= 1 && month <= 12 && day >= 1 && day <= 31;
    }

    public String MakeSchOnetimeDateShow() {
        return String.format("%04d-%02d-%02d", GetSchMaskDateYear(), GetSchMaskDateMonth(), GetSchMaskDateDay());
    }

    public String MakeSchTimeStringShow() {
        return String.format("%02d:%02d", SchHour, SchMinute);
    }

    public boolean isSchmaskSelected(int i) {
        // i runs from 0 to 31; a mask of 0b1010 selects 1 and 3.
        return (SchMask & (1 << i)) != 0;
    }

    public int GetRGBLedColor() {
        return rgbColor;
    }

    public void SetRGBLedColor(int color) {
        rgbColor = color;
    }
}
