/*
 * Shows diary rows with plain view lookups: each bind writes the decoded title, the date and the
 * checkbox state of the diary at the holder's position. A tap on a row's card goes to the
 * DiaryClickListener as an edit request, and only while hasClick is true; a tap on its checkbox
 * first stores the tick on the Diary and then reports it. The add, delete, edit and checkbox
 * methods change the shared list in place and then tell the RecyclerView which rows to redraw.
 */
package com.renmebex.xzdc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Diary;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class DiaryListAdapter2 extends RecyclerView.Adapter<DiaryListAdapter2.ViewHolder> {
    private final String TAG = getClass().getSimpleName();
    List<Diary> diaryList;
    Context context;
    DiaryClickListener diaryClickListener;
    /**
     * Gates the card tap: while false, tapping a card does nothing.
     */
    public boolean hasClick;

    public DiaryListAdapter2(List<Diary> diaryList, Context context) {
        this.diaryList = diaryList;
        this.context = context;
    }

    public void addDiary(Diary diary) {
        diaryList.add(diary);
        notifyItemInserted(diaryList.size() - 1);
    }

    public void deleteDiary(int index) {
        diaryList.remove(index);
        notifyItemRemoved(index);
        // Rows after the removed one move up one place, so they are rebound from index on.
        notifyItemRangeChanged(index, diaryList.size());
    }

    public void editDiary(int i, Diary diary) {
        diaryList.set(i, diary);
        notifyItemChanged(i);
    }

    public List<Diary> getDiaryList() {
        return diaryList;
    }

    public void setDiaryList(List<Diary> diaryList) {
        // Replaces the list without any notify call, so the RecyclerView shows it only once the
        // caller notifies.
        this.diaryList = diaryList;
    }

    public void setDiaryClickListener(DiaryClickListener diaryClickListener) {
        this.diaryClickListener = diaryClickListener;
    }

    public void showAllBoxes() {
        for (Diary diary : diaryList) {
            diary.setChecked(false);
            diary.showCheckbox = true;
        }
        notifyDataSetChanged();
    }

    public void hideAllBoxes() {
        for (Diary diary : diaryList) {
            diary.setChecked(false);
            diary.showCheckbox = false;
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.diary_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // The title is URL-decoded as UTF-8, so for example "My+day%21" shows as "My day!";
            // the catch is required because this decode overload declares the checked exception,
            // though UTF-8 is always available.
            holder.diaryTitle.setText(URLDecoder.decode(diaryList.get(holder.getBindingAdapterPosition()).getTitle(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        holder.diaryDate.setText(diaryList.get(holder.getBindingAdapterPosition()).getDiary_date());
        holder.deleteCheck.setChecked(diaryList.get(holder.getBindingAdapterPosition()).isChecked());
        // GONE rather than INVISIBLE, so outside selection mode the box takes no space in the row.
        holder.deleteCheck.setVisibility(diaryList.get(holder.getBindingAdapterPosition()).showCheckbox ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return diaryList == null ? 0 : diaryList.size();
    }

    public interface DiaryClickListener {
        void onEditClick(int position, Diary diary);

        void onLongClick();

        void checkBox(View v, int position, Diary model);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView diaryTitle, diaryDate;
        CheckBox deleteCheck;
        CardView diaryCard;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            diaryTitle = itemView.findViewById(R.id.diary_title);
            diaryDate = itemView.findViewById(R.id.diary_update);
            diaryCard = itemView.findViewById(R.id.item_card);
            deleteCheck = itemView.findViewById(R.id.checkbox);

            diaryCard.setOnClickListener(v -> {
                int i = getBindingAdapterPosition();
                // NO_POSITION comes while the row is being removed or the data is being refreshed;
                // the tap is dropped rather than reading index -1.
                if (i == RecyclerView.NO_POSITION) return;
                if (diaryClickListener != null) {
                    if (hasClick) {
                        diaryClickListener.onEditClick(i, diaryList.get(i));
                    }
                }
            });
            // A tick is kept in the row's diary, so a rebind shows it and the selection holds it.
            deleteCheck.setOnClickListener(v -> {
                int i = getBindingAdapterPosition();
                if (i == RecyclerView.NO_POSITION) return;
                diaryList.get(i).setChecked(deleteCheck.isChecked());
                if (diaryClickListener != null) {
                    // The listener gets the Diary after its checked state is already updated, so
                    // it can read the new value from the model.
                    diaryClickListener.checkBox(v, i, diaryList.get(i));
                }
            });
        }
    }
}
