package com.selririo.conductor;

import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * The views of one compliance question row (Adapter.ListAdapter).
 */
public class ViewHolder {
    public TextView surveyq;
    public RadioGroup radio;
}
