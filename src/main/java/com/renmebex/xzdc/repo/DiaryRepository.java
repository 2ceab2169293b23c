package com.renmebex.xzdc.repo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.util.Log;

import androidx.databinding.BaseObservable;
import androidx.lifecycle.MutableLiveData;

import com.renmebex.xzdc.models.Diary;
import com.renmebex.xzdc.retrofit.APIClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Diary data held in memory for the screens; fetchDiaryData fills it and the other methods
 * change it by position or by equality.
 */
public class DiaryRepository extends BaseObservable {

    static String TAG = DiaryRepository.class.getSimpleName();

    List<Diary> diaryList = new ArrayList<>();
    MutableLiveData diaries = new MutableLiveData();

    Diary diary = null;

    public void fetchDiaryData(String token, String userID){

        APIClient.enqueueWithRetry(
                APIClient.getUserService().retrieveDiaryList(token, userID),
                new Callback<List<Diary>>() {
                    @Override
                    public void onResponse(Call<List<Diary>> call, Response<List<Diary>> response) {
                        if (response.isSuccessful()) {
                            // Each reply replaces the list, so fetching twice does not list the
                            // same diaries twice; a null body leaves the list unchanged.
                            if (response.body() != null) {
                                diaryList.clear();
                                diaryList.addAll(response.body());
                            }
                            diaries.setValue(diaryList);

                        }
                    }
                    @Override
                    public void onFailure(Call<List<Diary>> call, Throwable t) {
                        Log.e(TAG, "onFailure: Diary Call ", t );
                    }
                });
    }

    public MutableLiveData<List<Diary>> getDiaries(){
        return diaries;
    }

    public List<Diary> getDiaryList(){
        return diaryList;
    }

    public void addDiary(Diary diary){

        diaryList.add(diary);

    }

    /**
     * position must be 0..size-1, or set throws IndexOutOfBoundsException.
     */
    public void editDiary(int position, Diary diary){
        diaryList.set(position, diary);
    }

    /**
     * Matches by Diary.equals and removes only the first equal entry; does nothing if absent.
     */
    public void deleteDiary(Diary diary){

        diaryList.remove(diary);

    }

    public int getIndex(Diary diary){

        // Returns -1 when no equal diary is in the list.
        return diaryList.indexOf(diary);

    }


}
