/*
 * Shows each live bus as one list row: ArrayAdapter builds the row from the platform's single-text
 * layout, and getView then replaces its text with service, vehicle, conductor and driver lines.
 */
package com.selririo.conductor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selririo.conductor.Model.LiveLocationModel;

import java.util.ArrayList;

/**
 * The live buses in Call for help, one row per bus.
 */
public class BusListAdapter extends ArrayAdapter<LiveLocationModel> {

    public BusListAdapter(Context context, ArrayList<LiveLocationModel> buses) {
        super(context, android.R.layout.simple_list_item_1, buses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView reuses convertView when given and sets the item's toString text, which is
        // overwritten below; the cast holds because that layout's root is a TextView.
        TextView row = (TextView) super.getView(position, convertView, parent);
        LiveLocationModel bus = getItem(position);
        row.setText("Service : " + bus.getServiceId() + "\nVehicle Number : " + bus.getVehicleNo()
                + "\nConductor : " + bus.getConductorName() + " (" + bus.getConductorMobile() + ")"
                + "\nDriver : " + bus.getDriverName() + " (" + bus.getDriverMobile() + ")");
        return row;
    }
}
