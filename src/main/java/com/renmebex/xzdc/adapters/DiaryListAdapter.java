/*
 * Binds diary rows through data binding: each row gets the shared DiaryListViewModel and its own
 * position, and the layout reads what it shows from those two values. The diary list is handed in
 * with setDiaryList, and the add, delete, edit and checkbox methods change that list in place and
 * then tell the RecyclerView which rows to redraw. Those methods need setDiaryList to have run
 * first, while getItemCount reports zero until then.
 */
package com.renmebex.xzdc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.BR;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Diary;
import com.renmebex.xzdc.viewmodels.DiaryListViewModel;

import java.util.List;

public class DiaryListAdapter extends RecyclerView.Adapter<DiaryListAdapter.ViewHolder> {
    private final String TAG = getClass().getSimpleName();
    int layoutId;
    Context context;
    List<Diary> diaryList;
    DiaryListViewModel viewModel;
    DiaryClickListener diaryClickListener;

    public DiaryListAdapter(int layoutId, DiaryListViewModel viewModel) {
        this.layoutId = layoutId;
        this.viewModel = viewModel;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same layoutId, so all rows share one view type and any holder
        // can be reused for any row.
        return getLayoutIdForPosition(position);
    }

    private int getLayoutIdForPosition(
            int position) {
        return layoutId;
    }

    public void addDiary(Diary diary) {
        diaryList.add(diary);
        notifyItemInserted(diaryList.size() - 1);
    }

    public void deleteDiary(int index) {
        diaryList.remove(index);
        notifyItemRemoved(index);
        // Rows after the removed one now sit one place earlier, and since each row's layout is
        // given its position, they are rebound from index on so their bindings hold the new
        // positions.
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
        this.diaryList = diaryList;
    }

    public void setDiaryClickListener(DiaryClickListener diaryClickListener) {
        this.diaryClickListener = diaryClickListener;
    }

    public void showAllBoxes() {
        // Turning selection mode on or off clears every tick, and the whole list is refreshed
        // because every row's checkbox changes.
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
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        ViewDataBinding binding = DataBindingUtil.inflate(
                layoutInflater,
                R.layout.diary_item,
                parent,
                false);

        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(viewModel, position);
    }

    @Override
    public int getItemCount() {
        return diaryList == null ? 0 : diaryList.size();
    }

    public interface DiaryClickListener {
        void onEditClick(int index, Diary diary);

        void onLongClick();

        void checkBox(View view, int index, Diary diary);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
       ViewDataBinding binding;

        public ViewHolder(@NonNull ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void bind(DiaryListViewModel viewModel, Integer position) {
            // The layout reads the diary through the view model and this position;
            // executePendingBindings applies both at once instead of on the next frame, so a
            // recycled row never shows its old item.
            binding.setVariable(BR.viewModel, viewModel);
            binding.setVariable(BR.position, position);
            binding.executePendingBindings();
        }
    }
}
