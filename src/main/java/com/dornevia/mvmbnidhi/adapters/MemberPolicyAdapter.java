/*
 * Shows policy search results as rows of policy code, member code, member name and father's name.
 * A tapped row sends its plan type and policy code to PolicyCodeActivity.fetchPolicyByName. The
 * context passed in has two uses: it inflates the rows, and each tap casts it to receive the
 * callback. It must therefore be a PolicyCodeActivity.
 */
package com.dornevia.mvmbnidhi.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornevia.mvmbnidhi.R;
import com.dornevia.mvmbnidhi.employee_activities.PolicyCodeActivity;
import com.dornevia.mvmbnidhi.pojos.MemberPolicyDetails;

import java.util.ArrayList;

public class MemberPolicyAdapter extends RecyclerView.Adapter<MemberPolicyAdapter.ViewHolder> {

    private Context context;
    private ArrayList<MemberPolicyDetails> memberList;

    public MemberPolicyAdapter(Context context, ArrayList<MemberPolicyDetails> memberList) {
        this.context = context;
        this.memberList = memberList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.member_policy_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // details is final so the click listener captures the item bound to this row at this time.
        // Unlike Dialog_adapter, the listener does not read the position again when the row is
        // clicked.
        final MemberPolicyDetails details = memberList.get(position);
        holder.policyCode.setText(details.getPolicyCode());
        holder.memberCode.setText(details.getMemberCode());
        holder.memberName.setText(details.getMemberName());
        holder.fatherName.setText(details.getFatherName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PolicyCodeActivity) context).fetchPolicyByName(details.getPlanType(), details.getPolicyCode());
            }
        });
    }

    @Override
    public int getItemCount() {
        return memberList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView policyCode, memberCode, memberName, fatherName;

        ViewHolder(View itemView) {
            super(itemView);
            policyCode = itemView.findViewById(R.id.mp_policy_code);
            memberCode = itemView.findViewById(R.id.mp_member_code);
            memberName = itemView.findViewById(R.id.mp_member_name);
            fatherName = itemView.findViewById(R.id.mp_father_name);
        }
    }
}
