/*
 * Builds the device list from the string array, one BeanCam per entry, and opens a screen for the
 * chosen row with that BeanCam as its "cam" extra. A short tap and a long press share openScreen
 * and differ only in the screen class.
 */
package com.zenvonia.ICRAIG_LED;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zenvonia.p2pComm.bean.BeanCam;

import java.util.ArrayList;

/**
 * The launcher: lists the devices of the setting R.array.devices ("id,name" each). A tap opens the
 * device's light screen, a long press its LED colour test.
 */
public class DevListActivity extends ListActivity implements AdapterView.OnItemLongClickListener {

    /**
     * This list keeps the same order as the adapter's names, so a list position indexes its device
     * here.
     */
    private final ArrayList<BeanCam> cams = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> names = new ArrayList<>();
        for (String entry : getResources().getStringArray(R.array.devices)) {
            // Limit 2 splits at the first comma only, so "3,Hall, upstairs" gives id 3 and the
            // name "Hall, upstairs".
            String[] parts = entry.split(",", 2);
            cams.add(new BeanCam(Integer.parseInt(parts[0]), parts[1]));
            names.add(parts[1]);
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        getListView().setOnItemLongClickListener(this);
    }

    void openScreen(Class<?> screen, int position) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("cam", cams.get(position));
        startActivity(intent);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        openScreen(LightMainActivity.class, position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        openScreen(LedColorTestActivity.class, position);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
