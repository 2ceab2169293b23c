/*
 * Shows a list of XingZhiTransaction records as cards in a RecyclerView. onCreateViewHolder
 * inflates one card layout per row, and ViewHolder looks up its three text views once so that
 * binds can reuse them. onBindViewHolder copies description, pay date and price from the list
 * entry into those views. The list is held by reference, and setList swaps it without calling any
 * notify method, so the view only redraws once the caller triggers a refresh.
 */
package com.renmebex.xzdc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.XingZhiTransaction;

import java.util.List;
import java.util.Locale;

public class XingZhiTransactionAdapter extends RecyclerView.Adapter<XingZhiTransactionAdapter.ViewHolder> {

    Context context;
    List<XingZhiTransaction> list;

    public XingZhiTransactionAdapter(Context context, List<XingZhiTransaction> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xing_zhi_transaction_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The index comes from the holder's current adapter position rather than the position
        // argument, and it is used for all three reads below.
        final int i = holder.getBindingAdapterPosition();
        holder.itemTitle.setText(list.get(i).getProduct_desc());
        holder.itemDate.setText(list.get(i).getPay_date());
        // %d only accepts integral values, so the price must be an integer type; with no grouping
        // flag, 1500 becomes "1500" whatever the locale.
        String pay = String.format(Locale.getDefault(), "%d", list.get(i).getPrice());
        holder.currAmount.setText(pay);

    }

    @Override
    public int getItemCount() {
        // One row per list element, so an empty list shows nothing.
        return this.list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView itemTitle, itemDate, currAmount;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            itemTitle = itemView.findViewById(R.id.xz_item_title);
            itemDate = itemView.findViewById(R.id.xz_item_date);
            currAmount = itemView.findViewById(R.id.xz_item_amount);

        }
    }

    /**
     * Only the reference is replaced; rows already on screen keep their old text until the adapter
     * is told to rebind.
     */
    public void setList(List<XingZhiTransaction> transactionList) {
        this.list = transactionList;
    }
}
