/*
 * Shows Dialog_pojo names as the rows of a picker dialog and hands the tapped item back to the
 * screen that opened the dialog. The adapter is built with the host activity, the TextView being
 * filled and the dialog itself. On a tap, the TextView's view id and the item id go to id_setter,
 * and then the name, TextView, dialog, list and position go to setValues. Either call goes to
 * DD_RD_Collection or to LoanCollection, whichever the host is.
 */
package com.dornevia.mvmbnidhi.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornevia.mvmbnidhi.R;
import com.dornevia.mvmbnidhi.employee_activities.DD_RD_Collection;
import com.dornevia.mvmbnidhi.employee_activities.LoanCollection;
import com.dornevia.mvmbnidhi.pojos.Dialog_pojo;

import java.util.ArrayList;

public class Dialog_adapter extends RecyclerView.Adapter<Dialog_adapter.ViewHolder> {

    private ArrayList<Dialog_pojo> dataset;
    private Activity activity;
    /**
     * The TextView's view id is passed to id_setter together with the item id, so the host can
     * tell which field a choice belongs to.
     */
    private TextView textView;
    private Dialog dialog;

    public Dialog_adapter(ArrayList<Dialog_pojo> dataset, Activity activity, TextView textView, Dialog dialog) {
        this.dataset = dataset;
        this.activity = activity;
        this.textView = textView;
        this.dialog = dialog;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.name.setText(dataset.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is clicked rather than captured at binding, so
                // a row that has shifted since it was bound still maps to its current item.
                int position = holder.getAdapterPosition();
                Dialog_pojo item = dataset.get(position);
                // Subclasses of these two screens, such as Pay_DD_RD_Activity and
                // Type2EmiCollection, also pass these instanceof checks. A host of any other type
                // gets no callback, so the tap does nothing.
                if (activity instanceof DD_RD_Collection) {
                    ((DD_RD_Collection) activity).id_setter(textView.getId(), item.getId());
                    ((DD_RD_Collection) activity).setValues(item.getName(), textView, dialog, dataset, position);
                } else if (activity instanceof LoanCollection) {
                    ((LoanCollection) activity).id_setter(textView.getId(), item.getId());
                    ((LoanCollection) activity).setValues(item.getName(), textView, dialog, dataset, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.dialog_row_name);
        }
    }
}
