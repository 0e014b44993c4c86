package com.beltanor.mediacast.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;

/**
 * The device picker's list: one row per device, with its friendly name or, when it has none, its
 * model name.
 */
public class CastedListDeviceAdapter extends ArrayAdapter<ConnectableDevice> {

    public CastedListDeviceAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        ConnectableDevice device = getItem(position);
        view.setText(device.getFriendlyName() != null ? device.getFriendlyName() : device.getModelName());
        return view;
    }
}
