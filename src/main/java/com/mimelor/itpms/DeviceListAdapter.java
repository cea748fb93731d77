/*
 * Backs a list view with Bluetooth search results, one padded text row per device showing its name
 * over its address. addDevices appends results in arrival order and skips any that the list
 * already holds, judged by contains and so by SearchResult equality. Row positions therefore stay
 * stable until clear empties the list, and getDevice maps a row position back to its
 * BluetoothDevice. Changes made here show in the list only once the adapter is notified, and this
 * class does not notify it.
 */
package com.mimelor.itpms;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索到的设备列表, 每行显示名称和地址
 */
public class DeviceListAdapter extends BaseAdapter {
    private Context mContext;
    private List<SearchResult> mDevices = new ArrayList<SearchResult>();

    public DeviceListAdapter(Context context) {
        mContext = context;
    }

    // 加入尚未列出的设备
    public void addDevices(List<SearchResult> devices) {
        // A result already in the list is not added again, so the same device reported by repeated
        // scans keeps its first row.
        for (SearchResult device : devices) {
            if (!mDevices.contains(device)) {
                mDevices.add(device);
            }
        }
    }

    public void clear() {
        mDevices.clear();
    }

    public BluetoothDevice getDevice(int position) {
        // Returns null instead of throwing for a position outside the list, such as -1 or any
        // position after clear.
        if (position < 0 || position >= mDevices.size()) {
            return null;
        }
        return mDevices.get(position).device;
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position is its id, so ids are valid only until the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list view offers one. The cast holds because every row
        // this adapter creates is a TextView.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(mContext);
            tv.setPadding(20, 20, 20, 20);
        }
        SearchResult device = mDevices.get(position);
        tv.setText(device.getName() + "\n" + device.getAddress());
        return tv;
    }
}
