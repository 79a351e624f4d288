/*
 * Binds compliance questions to rows that each hold a question label and a yes/no radio group, and
 * keeps every answer in the shared globe.QueAnsList rather than in the views. The constructor
 * resets that list to one "0" entry per question id, in list order. getView labels each row, reads
 * the saved code for its id back into the radio group, then attaches a listener that overwrites
 * that id's entry with "1" or "2". Because answers live in the shared list, they outlive row
 * recycling, and building a second adapter over other questions wipes the first one's answers.
 */
package com.selririo.conductor.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;

import com.selririo.conductor.Model.ComplianceAnswerModel;
import com.selririo.conductor.Model.ComplianceModel;
import com.selririo.conductor.R;
import com.selririo.conductor.ViewHolder;
import com.selririo.conductor.globe;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
    private Context aContext;
    private static LayoutInflater inflater = null;
    private ArrayList<ComplianceModel> data;
    /**
     * Offset added to the row position to get the visible question number; it is static, so every
     * instance shares it.
     */
    static int pos = 1;
    public ViewHolder viewHolder = null;

    public ListAdapter(Context context, ArrayList<ComplianceModel> complianceList) {
        aContext = context;
        data = complianceList;
        inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every question starts unanswered ("0"); the shared list holds only this form's questions
        globe.QueAnsList.clear();
        for (int i = 0; i < complianceList.size(); i++) {
            globe.QueAnsList.add(new ComplianceAnswerModel(complianceList.get(i).getComplianceId(), "0"));
        }
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ComplianceModel, so the question must be read from
        // the list given to the constructor.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.compliance_child, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.surveyq = convertView.findViewById(R.id.question);
        viewHolder.radio = convertView.findViewById(R.id.myRadioGroup);
        // With pos at 1, position 0 is labelled "Q1" and position 4 is labelled "Q5".
        int questionNumber=pos+position;
        viewHolder.surveyq.setText("Q" + String.valueOf(questionNumber) + ". " + data.get(position).getComplianceName());
        // A recycled row shows this question's own answer; the old listener is dropped first so
        // restoring the check records nothing. The listener is replaced on every bind, so a
        // recycled row always writes to the question it currently shows.
        viewHolder.radio.setOnCheckedChangeListener(null);
        String answer = "0";
        for (ComplianceAnswerModel saved : globe.QueAnsList) {
            if (TextUtils.equals(saved.getId(), data.get(position).getComplianceId()))
                answer = saved.getAnswer();
        }
        // Code "1" checks yes and "2" checks no; "0" or any other code passes -1, which clears the
        // group.
        viewHolder.radio.check(answer.equals("1") ? R.id.yes : answer.equals("2") ? R.id.no : -1);
        viewHolder.radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                boolean found = false;
                int ind = -1;
                // Finds this row's entry by id; if several match, the last one wins, and if none
                // match the click is not recorded.
                for (int i = 0; i < globe.QueAnsList.size(); i++) {
                    if (TextUtils.equals(globe.QueAnsList.get(i).getId(), data.get(position).getComplianceId())) {
                        found = true;
                        ind = i;

                    }
                }
                // "1" = yes, "2" = no
                switch (checkedId) {
                    case R.id.yes:
                        if (found)
                            globe.QueAnsList.set(ind, new ComplianceAnswerModel(data.get(position).getComplianceId(), "1"));
                        break;
                    case R.id.no:
                        if (found)
                            globe.QueAnsList.set(ind, new ComplianceAnswerModel(data.get(position).getComplianceId(), "2"));
                        break;
                    // Any other id, such as -1 from a cleared group, leaves the stored answer
                    // unchanged.
                    default:
                        break;
                }

            }
        });
        return convertView;
    }
}
