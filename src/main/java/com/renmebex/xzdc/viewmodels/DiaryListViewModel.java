/*
 * Holds a diary list for data binding. A repository owns the list LiveData, and an adapter built
 * with this view model displays it. Observable ints and LiveData carry the empty-state, loading,
 * selection and new-diary-click state to the view. init must run before any other call, since
 * every field is created there. Edits go to the repository first, and the adapter is then notified
 * of the affected position.
 */
package com.renmebex.xzdc.viewmodels;

import android.view.View;

import androidx.databinding.ObservableInt;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.adapters.DiaryListAdapter;
import com.renmebex.xzdc.models.Diary;
import com.renmebex.xzdc.repo.DiaryRepository;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class DiaryListViewModel extends ViewModel {

    Diary diary = null;
    private DiaryListAdapter adapter;
    private DiaryRepository diaryRepo;
    public MutableLiveData<Diary> selected;
    public ObservableInt noContents, loading;
    private MutableLiveData<Boolean> newDiaryClick;

    public void init () {
        adapter = new DiaryListAdapter(R.layout.item_diary_layout, this);
        diaryRepo = new DiaryRepository();
        selected = new MutableLiveData<>();
        // Both start as View.GONE so they can bind directly to view visibility.
        noContents = new ObservableInt(View.GONE);
        loading = new ObservableInt(View.GONE);
        newDiaryClick = new MutableLiveData<>();
    }

    public void fetchDiaryData (String token, String userID) {
        diaryRepo.fetchDiaryData(token, userID);
    }

    public void setDiaryListAdapter(List<Diary> newList) {
        this.adapter.setDiaryList(newList);
        adapter.notifyDataSetChanged();
    }

    public int getIndex (Diary diary) {
        return diaryRepo.getIndex(diary);
    }

    /**
     * targetIdx must be the diary's position before removal, for example from getIndex, or the
     * adapter animates the wrong row.
     */
    public void deleteDiary(int targetIdx, Diary targetDiary) {
        diaryRepo.deleteDiary(targetDiary);
        adapter.notifyItemRemoved(targetIdx);
    }

    public void editDiary(int editIdx, Diary editDiary) {
        diaryRepo.editDiary(editIdx, editDiary);
        adapter.notifyItemChanged(editIdx);
    }

    public void addDiary (Diary newDiary) {
        diaryRepo.addDiary(newDiary);
        // The notified position is the last index after the add: with five diaries afterwards,
        // item 4 is reported as inserted.
        adapter.notifyItemInserted(diaryRepo.getDiaryList().size() - 1);
    }

    public void onItemClick (Integer idx) {
        selected.setValue(getDiary(idx));
    }

    public Diary getDiary (Integer idx) {
        // Returns null for a missing list, a null index or an index past the end, for example idx
        // 3 on a three-item list.
        if (this.diaryRepo.getDiaries().getValue() == null || idx == null || this.diaryRepo.getDiaries().getValue().size() <= idx) {
            return null;
        } else {
            return this.diaryRepo.getDiaries().getValue().get(idx);
        }
    }

    public String getDiaryTitle (Integer idx) {
        if (this.getDiary(idx) != null) {
            try {
                // Titles are URL-decoded as UTF-8, so "My+Day" becomes "My Day"; the method
                // returns null when there is no diary at idx.
                return URLDecoder.decode(this.getDiary(idx).getTitle(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public void newDiaryButtonClick () {
        newDiaryClick.setValue(true);
    }

    /**
     * Puts the flag back to false after a click has been handled, so that a later true marks a new
     * click.
     */
    public void resetDiaryButtonClick () {
        newDiaryClick.setValue(false);
    }

    public MutableLiveData<List<Diary>> getDiaries() {
        return diaryRepo.getDiaries();
    }

    public MutableLiveData<Diary> getSelected() {
        return selected;
    }

    public DiaryListAdapter getAdapter() {
        return adapter;
    }

    public MutableLiveData<Boolean> getNewDiaryClick() {
        return newDiaryClick;
    }
}
