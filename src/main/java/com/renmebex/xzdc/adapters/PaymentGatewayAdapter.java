/*
 * Shows payment methods as cards with a checkbox and tracks one selected position, which a card
 * tap sets and getSelected reads back. On bind, a card's box is checked only if its position
 * equals checkedPosition. A tap on another card checks that box right away, asks the old card to
 * rebind so its box clears, stores the new position and then calls the listener if one is set. The
 * adapter, its holders and their click handlers all share checkedPosition.
 */
package com.renmebex.xzdc.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.PaymentMethod;

import java.util.List;

public class PaymentGatewayAdapter extends RecyclerView.Adapter<PaymentGatewayAdapter.ViewHolder> {

    List<PaymentMethod> methodList;
    PaymentMethodListener paymentMethodListener;
    /**
     * -1 means no method is selected; any other value is an index into methodList, and every
     * card's checkbox is read against it.
     */
    int checkedPosition = -1;

    public PaymentGatewayAdapter(List<PaymentMethod> list) {
        methodList = list;
    }

    @Override
    public int getItemCount() {
        return methodList.size();
    }

    @Nullable
    public PaymentMethod getSelected() {
        // Reads methodList at the stored index, so a selection made on one list is applied to
        // whatever list setMethodList last installed.
        if (checkedPosition != -1) {
            return methodList.get(checkedPosition);
        } else {
            return null;
        }
    }

    public void setMethodList(List<PaymentMethod> methodList) {
        this.methodList = methodList;
        // Rebinds every card, and each one rereads checkedPosition for its checkbox.
        notifyDataSetChanged();
    }

    public void setPaymentMethodListener(PaymentMethodListener paymentMethodListener) {
        this.paymentMethodListener = paymentMethodListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int pos = holder.getBindingAdapterPosition();
        holder.bind(methodList.get(pos));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.payment_gateway_card, parent, false);
        return new ViewHolder(view);
    }

    public interface PaymentMethodListener {
        void paymentClick(int position, PaymentMethod paymentMethod);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView logo;
        TextView paymentName;
        CheckBox checkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.payment_method_logo_ImageView);
            paymentName = itemView.findViewById(R.id.payment_method_textView);
            checkBox = itemView.findViewById(R.id.payment_check_box);
        }

        public void bind(PaymentMethod paymentMethod) {
            // With nothing selected every box is cleared, so a recycled card does not keep the
            // check it had for an earlier row.
            if (checkedPosition == -1) {
                checkBox.setChecked(false);
            } else {
                checkBox.setChecked(checkedPosition == getBindingAdapterPosition());
            }

            logo.setImageResource(paymentMethod.getPaymentLogo());
            paymentName.setText(paymentMethod.getPaymentName());

            itemView.setOnClickListener(v -> {
                // The tapped box is checked at once instead of waiting for a rebind.
                checkBox.setChecked(true);

                // Example: card 2 is selected and card 5 is tapped, so card 2 is marked changed
                // and checkedPosition becomes 5. When card 2 later rebinds it finds 5 != 2 and
                // unchecks. Tapping the selected card again skips this refresh.
                if (checkedPosition != getBindingAdapterPosition()) {
                    notifyItemChanged(checkedPosition);
                    checkedPosition = getBindingAdapterPosition();
                }
                // The listener is told even when the same card is tapped again, with the unchanged
                // position.
                if (paymentMethodListener != null) {
                    paymentMethodListener.paymentClick(checkedPosition, paymentMethod);
                }
            });
        }
    }
}
