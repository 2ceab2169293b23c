/*
 * Shows one row per Chapter, each holding its own vertical RecyclerView of that chapter's media,
 * driven by a fresh EbookChildAdapter. Chapters whose media list is null are collapsed to zero
 * height instead of being removed, so positions still match chapterList. All child lists share one
 * RecycledViewPool, so item views scrolled out of one chapter can be reused in another.
 */
package com.renmebex.xzdc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Chapter;

import java.util.List;

public class EbookParentAdapter extends RecyclerView.Adapter<EbookParentAdapter.MyViewHolder> {

    Context context;

    // Child Adapter
    EbookChildAdapter ebookChildAdapter;

    // Chapter List
    List<Chapter> chapterList;

    // View Pool for Child RecyclerViews
    RecyclerView.RecycledViewPool recycledViewPool;

    public EbookParentAdapter(Context context, List<Chapter> chapterList) {
        this.context = context;
        this.chapterList = chapterList;

        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_main, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        if (chapterList.get(position).getMedia() != null) {
            holder.chapterTitle.setText(chapterList.get(position).getChapterTitle().toUpperCase());

            // A new child adapter is made on every bind and kept in ebookChildAdapter, replacing
            // the last one, so a recycled chapter row never keeps the media it showed before.
            ebookChildAdapter = new EbookChildAdapter(context, chapterList.get(position).getMedia());
            holder.bookSubRecyclerView.setAdapter(ebookChildAdapter);
            holder.bookSubRecyclerView.setRecycledViewPool(recycledViewPool);
            // A holder collapsed for a chapter without media gets its height back.
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Zero height hides a chapter with no media list while keeping its slot.
            layoutParams.height = 0;
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        return chapterList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView chapterTitle;
        RecyclerView bookSubRecyclerView;
        /**
         * Each holder creates its own layout manager, since one LinearLayoutManager can serve only
         * one RecyclerView.
         */
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            chapterTitle = itemView.findViewById(R.id.chapter_title);
            bookSubRecyclerView = itemView.findViewById(R.id.rv_main_book_child_recylcer_view);
            bookSubRecyclerView.setLayoutManager(layoutManager);
            // Nested scrolling is off, so the child list does not scroll on its own and the outer
            // list handles the gestures.
            bookSubRecyclerView.setNestedScrollingEnabled(false);
        }
    }

    public void setChapterList(List<Chapter> chapterList) {
        this.chapterList = chapterList;
        notifyDataSetChanged();
    }
}
