/*
 * Shows transport contacts as rows of a name, an email and a button labelled with the mobile
 * number. A tap on the button texts that number an alert built from globe.username and
 * globe.mobile, and a long press places a call to it. Each getView inflates a new row and never
 * reuses convertView, so the Holder lives only for that one bind and both listeners capture that
 * row's position.
 */
package com.selririo.conductor.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selririo.conductor.Model.TransportManagerModel;
import com.selririo.conductor.R;
import com.selririo.conductor.globe;

import java.util.ArrayList;

public class TransportAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor's list; the adapter keeps that same reference, so later changes
     * to it appear on the next refresh.
     */
    ArrayList<TransportManagerModel> result = new ArrayList<>();
    Context context;
    private static LayoutInflater inflater = null;

    public class Holder {
        TextView name;
        Button Mobile;
        TextView email;
    }

    public TransportAdapter(Context mContext, ArrayList<TransportManagerModel> transportManagers) {
        result = transportManagers;
        context = mContext;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return result.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView = null;
        try {
            rowView = inflater.inflate(R.layout.transport_list_child, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        holder.name = rowView.findViewById(R.id.nameTrans);
        holder.Mobile = rowView.findViewById(R.id.transMobile);
        holder.email = rowView.findViewById(R.id.emailTrans);

        holder.name.setText(result.get(position).getPersonName());
        // Only the label changes for an empty number; both listeners below are attached either
        // way.
        if (result.get(position).getMobileNumber().equals("")) {
            holder.Mobile.setText("No Contact Info.");
        } else {
            holder.Mobile.setText(result.get(position).getMobileNumber());
        }
        holder.email.setText(result.get(position).getEmail());
        // Tap sends an alert SMS to the contact
        holder.Mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // With username A and mobile 123, the text is "A(123) - Need Immediate
                    // Attention."; a refusal the platform throws, such as a missing SMS
                    // permission, lands in the catch.
                    SmsManager sms = SmsManager.getDefault();
                    // No sent or delivery intents are passed, so the network's outcome is never
                    // reported back; a send the phone refuses is told to the user.
                    sms.sendTextMessage(result.get(position).getMobileNumber(), null, globe.username + "(" + globe.mobile + ") - Need Immediate Attention.", null, null);

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, "Message not sent.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Long press calls the contact
        holder.Mobile.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String value = result.get(position).getMobileNumber();

                // ACTION_CALL places the call without showing the dialer and needs the CALL_PHONE
                // permission; if starting it throws, the error is only logged and the user sees
                // nothing.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + value));

                try {
                    context.startActivity(callIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Returning true consumes the long press, so the same gesture does not also fire
                // the tap listener and send an SMS.
                return true;
            }
        });

        return rowView;
    }

}
