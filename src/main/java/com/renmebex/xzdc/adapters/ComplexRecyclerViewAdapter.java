/*
 * Shows a list of GanTheory items in a RecyclerView as yes/no question cards or as image rows,
 * choosing the row kind from each item's getItemType. The two question layouts are bound the same
 * way from the model: question text, the two checkbox labels, enabled or dimmed state, both check
 * states and whether the wrong marker shows. A checkbox tap sends the position, view and item to
 * ItemClickListener and then rebinds that row, so after the listener returns the boxes show
 * whatever the model's isYes and isNo hold, not the raw tap. disableQuestionList disables every
 * item in the list it is given and refreshes each row.
 */
package com.renmebex.xzdc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.GanTheory;

import java.util.ArrayList;

public class ComplexRecyclerViewAdapter extends RecyclerView.Adapter {

    private final String TAG = getClass().getSimpleName();

    ItemClickListener itemClickListener;
    ArrayList<GanTheory> questionList;
    Context context;

    /**
     * View-type codes. IMAGEPOS is 0, the value that getItemViewType passes through unchanged, and
     * onBindViewHolder binds IMAGENEG with the same image holder as IMAGEPOS.
     */
    private final int POS = 1;
    private final int IMAGEPOS = 0;
    private final int NEG = 2;
    private final int IMAGENEG = 3;
    /**
     * Kept for callers through setIsClickable and getIsClickable; binding and the tap handlers
     * here do not consult it.
     */
    boolean isClickable = true;

    public ComplexRecyclerViewAdapter(Context context, ArrayList<GanTheory> questionList) {
        this.questionList = questionList;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Any item type other than the three matched cases maps to -1, and onCreateViewHolder then
        // rejects it with IllegalStateException.
        switch (questionList.get(position).getItemType()) {
            case POSITIVE:
                return POS;

            case NEGATIVE:
                return NEG;

            case IMAGEPOS:
                return IMAGEPOS;

            default:
                return -1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView;
        RecyclerView.ViewHolder viewHolder;

        // Each holder class made here must match the cast onBindViewHolder applies for the same
        // type, or binding throws ClassCastException.
        switch (viewType) {
            case IMAGEPOS:
                itemView = layoutInflater.inflate(R.layout.image_layout, parent, false);
                viewHolder = new ViewHolder2(itemView);
                break;
            case NEG:
                itemView = layoutInflater.inflate(R.layout.question_layout_wrong, parent, false);
                viewHolder = new ViewHolder3(itemView);
                break;
            case POS:
                itemView = layoutInflater.inflate(R.layout.gan_layout, parent, false);
                viewHolder = new ViewHolder1(itemView);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + viewType);

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        int viewType = holder.getItemViewType();

        // A type with no case here binds nothing, leaving the row as inflated.
        switch (viewType) {

            case IMAGENEG:
            case IMAGEPOS:
                ViewHolder2 imageViewHolder = (ViewHolder2) holder;
                configureViewHolder2(imageViewHolder);
                break;
            case NEG:
                ViewHolder3 negQuesViewHolder = (ViewHolder3) holder;
                configureViewHolder3(negQuesViewHolder, position);
                break;
            case POS:
                ViewHolder1 posQuesViewHolder = (ViewHolder1) holder;
                configureViewHolder1(posQuesViewHolder, position);
                break;
        }
    }


    @Override
    public int getItemCount() {
        return questionList.size();
    }

    /**
     * Ignores the position parameter and uses the holder's binding position. Every field is set
     * from the model on each bind, so a recycled card never keeps the previous question's checks
     * or marker.
     */
    private void configureViewHolder1(ViewHolder1 holder, int position) {

        int p = holder.getBindingAdapterPosition();

        holder.questionTV.setText(questionList.get(p).getQuestion());
        holder.checkYes.setText(questionList.get(p).getPositive());
        holder.checkNo.setText(questionList.get(p).getNegative());

        // A disabled item is dimmed to 0.6 alpha and both boxes stop taking taps. This method only
        // ever switches the card on, never off, so its enabled state is otherwise left as it was.
        if (questionList.get(p).isEnabled()) {
            holder.cardView.setEnabled(true);
            holder.questionTV.setAlpha(1f);
            holder.checkYes.setEnabled(true);
            holder.checkNo.setEnabled(true);
        } else {
            holder.questionTV.setAlpha(0.6f);
            holder.checkYes.setEnabled(false);
            holder.checkNo.setEnabled(false);
        }

        // Yes and no are two separate model booleans, so both boxes can show as checked if the
        // model says so.
        holder.checkYes.setChecked(questionList.get(p).isYes());
        holder.checkNo.setChecked(questionList.get(p).isNo());

        // GONE removes the marker's space, so the card shrinks when the answer is not wrong.
        if (questionList.get(p).isWrong()) {
            holder.wrongLayout.setVisibility(View.VISIBLE);
        } else {
            holder.wrongLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Image rows take no data from the model; each one shows the same dots drawable.
     */
    private void configureViewHolder2(ViewHolder2 holder) {
        holder.dots.setImageResource(R.drawable.ic_dots_three);
    }

    /**
     * Identical to configureViewHolder1, applied to the question_layout_wrong card, whose card and
     * question views have their own IDs.
     */
    private void configureViewHolder3(ViewHolder3 holder, int position) {
        int p = holder.getBindingAdapterPosition();

        holder.questionTV.setText(questionList.get(p).getQuestion());
        holder.checkYes.setText(questionList.get(p).getPositive());
        holder.checkNo.setText(questionList.get(p).getNegative());

        if (questionList.get(p).isEnabled()) {
            holder.cardView.setEnabled(true);
            holder.questionTV.setAlpha(1f);
            holder.checkYes.setEnabled(true);
            holder.checkNo.setEnabled(true);
        } else {
            holder.questionTV.setAlpha(0.6f);
            holder.checkYes.setEnabled(false);
            holder.checkNo.setEnabled(false);
        }

        holder.checkYes.setChecked(questionList.get(p).isYes());
        holder.checkNo.setChecked(questionList.get(p).isNo());

        if (questionList.get(p).isWrong()) {
            holder.wrongLayout.setVisibility(View.VISIBLE);
        } else {
            holder.wrongLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Acts on the list passed in, which need not be the adapter's list, and notifies index i for
     * each element. The refresh only lines up with the right rows when both lists share the same
     * order: for five items it disables all five and notifies positions 0 through 4, which rebinds
     * them dimmed.
     */
    public void disableQuestionList(ArrayList<GanTheory> questionList) {

        for (int i = 0; i < questionList.size(); i++) {
            questionList.get(i).setEnabled(false);
            notifyItemChanged(i);
        }

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Replaces the list reference without notifying, so visible rows change only after the caller
     * notifies the adapter.
     */
    public void setQuestionList(ArrayList<GanTheory> questionList) {
        this.questionList = questionList;
    }

    public void setIsClickable(boolean clickable) {
        isClickable = clickable;
    }

    public boolean getIsClickable() {
        return isClickable;
    }

    public interface ItemClickListener {
        void onYesClick(int position, View view, GanTheory questionDetails);

        void onNoClick(int position, View view, GanTheory questionDetails);
    }

    private class ViewHolder1 extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView questionTV, wrongLabel;
        LinearLayout linearLayout, wrongLayout;
        CheckBox checkYes, checkNo;
        ImageView wrongMark;

        public ViewHolder1(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.gan_card);
            questionTV = itemView.findViewById(R.id.gan_question);
            linearLayout = itemView.findViewById(R.id.custom_answer_layout);
            checkYes = itemView.findViewById(R.id.gan_check_yes);
            checkNo = itemView.findViewById(R.id.gan_check_no);
            wrongLabel = itemView.findViewById(R.id.gan_wrong_label);
            wrongMark = itemView.findViewById(R.id.gan_wrong_mark);
            wrongLayout = itemView.findViewById(R.id.gan_wrong_layout);

            // The listener runs before notifyItemChanged, so the rebind reads the model after the
            // listener has had a chance to change it. itemClickListener has no null check, so
            // setItemClickListener has to be called before the first tap or it throws
            // NullPointerException.
            checkYes.setOnClickListener(view -> {
                int p = getBindingAdapterPosition();
                getAdapter().itemClickListener.onYesClick(p, view, getAdapter().questionList.get(p));
                getAdapter().notifyItemChanged(p);
            });

            checkNo.setOnClickListener(view -> {
                int p = getBindingAdapterPosition();
                getAdapter().itemClickListener.onNoClick(p, view, getAdapter().questionList.get(p));
                getAdapter().notifyItemChanged(p);
            });
        }

        private ComplexRecyclerViewAdapter getAdapter() {
            return ComplexRecyclerViewAdapter.this;
        }
    }

    /**
     * Static because image rows neither read the adapter nor handle taps; the whole row view is
     * disabled.
     */
    private static class ViewHolder2 extends RecyclerView.ViewHolder {

        ImageView dots;

        public ViewHolder2(@NonNull View itemView) {
            super(itemView);
            itemView.setEnabled(false);
            dots = itemView.findViewById(R.id.image_dots_image);
        }
    }

    /**
     * Same fields and tap wiring as ViewHolder1, except that the card and question views use the
     * IDs from question_layout_wrong.
     */
    private class ViewHolder3 extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView questionTV, wrongLabel;
        LinearLayout linearLayout, wrongLayout;
        CheckBox checkYes, checkNo;
        ImageView wrongMark;

        public ViewHolder3(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.question_card_wrong);
            questionTV = itemView.findViewById(R.id.question_area_wrong);
            linearLayout = itemView.findViewById(R.id.custom_answer_layout);
            checkYes = itemView.findViewById(R.id.gan_check_yes);
            checkNo = itemView.findViewById(R.id.gan_check_no);
            wrongLabel = itemView.findViewById(R.id.gan_wrong_label);
            wrongMark = itemView.findViewById(R.id.gan_wrong_mark);
            wrongLayout = itemView.findViewById(R.id.gan_wrong_layout);

            checkYes.setOnClickListener(view -> {
                int p = getBindingAdapterPosition();
                getAdapter().itemClickListener.onYesClick(p, view, getAdapter().questionList.get(p));
                getAdapter().notifyItemChanged(p);
            });

            checkNo.setOnClickListener(view -> {
                int p = getBindingAdapterPosition();
                getAdapter().itemClickListener.onNoClick(p, view, getAdapter().questionList.get(p));
                getAdapter().notifyItemChanged(p);
            });

        }

        private ComplexRecyclerViewAdapter getAdapter() {
            return ComplexRecyclerViewAdapter.this;
        }
    }


}
