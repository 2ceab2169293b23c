/*
 * Lists top-up transactions as cards showing a description, a date and an amount prefixed by its
 * currency. Each holder gets one click handler when it is created. That handler looks up the
 * transaction at the holder's current position when tapped, so a recycled holder reports the row
 * it now shows. setList only swaps the list reference and sends no change notification.
 */
package com.renmebex.xzdc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.TopUpTransaction;

import java.util.List;
import java.util.Locale;

public class TopUpTransactionAdapter extends RecyclerView.Adapter<TopUpTransactionAdapter.ViewHolder> {

    List<TopUpTransaction> list;
    Context context;
    TopUpClickListener topUpClickListener;

    public TopUpTransactionAdapter(List<TopUpTransaction> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setList(List<TopUpTransaction> list) {
        // The list is replaced without notifyDataSetChanged, so cards already on screen keep their
        // old text until something else rebinds them.
        this.list = list;
    }

    public void setTopUpClickListener(TopUpClickListener topUpClickListener) {
        this.topUpClickListener = topUpClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        int pos = holder.getBindingAdapterPosition();

        holder.itemTitle.setText(list.get(pos).getItem_desc());
        holder.itemDate.setText(list.get(pos).getPay_date());

        // The amount gets two decimals in the default locale, with the currency put directly
        // before it. Example: currency "$" and total 12.5 give "$12.50", or "$12,50" in a locale
        // that uses a decimal comma.
        String payAmount = list.get(pos).getPay_currency() + String.format(Locale.getDefault(), "%.2f", list.get(pos).getTotal_amount());
        holder.payAmount.setText(payAmount);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.top_up_history_card, parent, false);
        return new ViewHolder(view);
    }

    public interface TopUpClickListener {
        void onTopUpClick(int position, TopUpTransaction transaction);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView itemTitle, itemDate, payAmount;
        LinearLayout itemCard;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemTitle = itemView.findViewById(R.id.transaction_item_title);
            itemDate = itemView.findViewById(R.id.transaction_item_date);
            payAmount = itemView.findViewById(R.id.transaction_item_amount);
            itemCard = itemView.findViewById(R.id.top_up_card);

            // The handler is attached once per holder, not on each bind, and reads the position
            // only when tapped.
            itemCard.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();

                // With no listener set the tap does nothing.
                if (topUpClickListener != null) {
                    topUpClickListener.onTopUpClick(position, list.get(position));
                }
            });
        }
    }
}
