/*
 * Shows GanAction questions as rows with a yes and a no checkbox, using one of two layouts chosen
 * by the item's POSITIVE or NEGATIVE type. Both holder kinds bind the same fields and send taps to
 * the EnergyClickListener with the tapped position and item. After each tap the row is rebound, so
 * the boxes end up showing the item's isYes and isNo values as the listener left them, not the raw
 * widget toggle. The listener is called without a null check, so setEnergyClickListener has to run
 * before any box can be tapped.
 */
package com.renmebex.xzdc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.GanAction;

import java.util.ArrayList;

public class EnergyListAdapter extends RecyclerView.Adapter {
    private final String TAG = getClass().getSimpleName();
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int POS = 1;
    private final int NEG = 2;
    Context context;
    ArrayList<GanAction> energyList;
    EnergyClickListener energyClickListener;

    public EnergyListAdapter(Context context, ArrayList<GanAction> energyList) {
        this.context = context;
        this.energyList = energyList;
    }

    @Override
    public int getItemViewType(int position) {
        // POSITIVE maps to 1 and NEGATIVE to 2; any other type falls through to -1, which
        // onCreateViewHolder rejects with IllegalStateException.
        switch (energyList.get(position).getItemType()) {
            case POSITIVE:
                return POS;
            case NEGATIVE:
                return NEG;
        }
        return -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case POS:
                view = inflater.inflate(R.layout.item_energy_yes, parent, false);

                return new PositiveHolder(view);
            case NEG:
                view = inflater.inflate(R.layout.item_energy_no, parent, false);

                return new NegativeHolder(view);
            default:
                throw new IllegalStateException("Unexpected value: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int pos = holder.getBindingAdapterPosition();
        // The holder's view type picks the cast, which matches the holder class onCreateViewHolder
        // built for that type.
        switch (holder.getItemViewType()) {
            case POS:
                configurePositiveHolder((PositiveHolder) holder, pos);
                break;
            case NEG:
                configureNegativeHolder((NegativeHolder) holder, pos);
                break;
        }
    }

    /**
     * The yes and no labels come from the item, and both boxes are set from isYes and isNo on
     * every bind, so a recycled row never keeps ticks from an earlier item.
     */
    private void configurePositiveHolder(PositiveHolder holder, int pos) {
        holder.energyTitle.setText(energyList.get(pos).getQuestion());
        holder.checkYes.setText(energyList.get(pos).getPositive());
        holder.checkNo.setText(energyList.get(pos).getNegative());

        holder.checkYes.setChecked(energyList.get(pos).isYes());
        holder.checkNo.setChecked(energyList.get(pos).isNo());
    }

    /**
     * Same binding as configurePositiveHolder; the two differ only in the layout their holder was
     * inflated from.
     */
    private void configureNegativeHolder(NegativeHolder holder, int pos) {
        holder.energyTitle.setText(energyList.get(pos).getQuestion());
        holder.checkYes.setText(energyList.get(pos).getPositive());
        holder.checkNo.setText(energyList.get(pos).getNegative());

        holder.checkYes.setChecked(energyList.get(pos).isYes());
        holder.checkNo.setChecked(energyList.get(pos).isNo());
    }

    @Override
    public int getItemCount() {
        return energyList.size();
    }

    public void setEnergyClickListener(EnergyClickListener energyClickListener) {
        this.energyClickListener = energyClickListener;
    }

    public interface EnergyClickListener {
        void onYesClick(int position, View view, GanAction model);

        void onNoClick(int position, View view, GanAction model);
    }

    private class PositiveHolder extends RecyclerView.ViewHolder {
        TextView energyTitle;
        CheckBox checkYes, checkNo;

        public PositiveHolder(@NonNull View itemView) {
            super(itemView);

            // Both layouts must carry views with these ids, since the two holders look up the same
            // ones.
            energyTitle = itemView.findViewById(R.id.created_date);
            checkYes = itemView.findViewById(R.id.pos_checks);
            checkNo = itemView.findViewById(R.id.pos_checks_no);

            // click listener
            checkYes.setOnClickListener(v -> {
                int p = getBindingAdapterPosition();

                // notify adapter
                energyClickListener.onYesClick(p, v, energyList.get(p));
                // Rebinding the row resets both boxes from the item, so whatever the listener
                // stored in isYes and isNo is what shows, and the other box is redrawn too.
                outerAdapter().notifyItemChanged(p);
            });

            // clicked no option
            checkNo.setOnClickListener(v -> {
                int p = getBindingAdapterPosition();

                // notify adapter
                energyClickListener.onNoClick(p, v, energyList.get(p));
                outerAdapter().notifyItemChanged(p);
            });
        }

        /**
         * Gives the lambdas the enclosing adapter, so the holder notifies the adapter that created
         * it.
         */
        private EnergyListAdapter outerAdapter() {
            return EnergyListAdapter.this;
        }
    }

    private class NegativeHolder extends RecyclerView.ViewHolder {
        TextView energyTitle;
        CheckBox checkYes, checkNo;

        public NegativeHolder(@NonNull View itemView) {
            super(itemView);

            energyTitle = itemView.findViewById(R.id.created_date);
            checkYes = itemView.findViewById(R.id.pos_checks);
            checkNo = itemView.findViewById(R.id.pos_checks_no);

            // click listener
            checkYes.setOnClickListener(v -> {
                int p = getBindingAdapterPosition();

                // notify adapter
                energyClickListener.onYesClick(p, v, energyList.get(p));
                outerAdapter().notifyItemChanged(p);
            });

            // clicked no option
            checkNo.setOnClickListener(v -> {
                int p = getBindingAdapterPosition();

                // notify adapter
                energyClickListener.onNoClick(p, v, energyList.get(p));
                outerAdapter().notifyItemChanged(p);
            });
        }

        private EnergyListAdapter outerAdapter() {
            return EnergyListAdapter.this;
        }
    }

    public void setEnergyList(ArrayList<GanAction> energyList) {
        // Replaces the list with no notify call, so the RecyclerView shows it only after the
        // caller notifies.
        this.energyList = energyList;
    }
}
