/*
 * Lists chapters, each with an uppercased title and a nested two-column grid of that chapter's
 * media, shown by a new AudioChildAdapter. All the nested grids share one RecycledViewPool, so
 * item views can move between chapters. A chapter whose media list is null stays in the list but
 * is drawn with zero height. setChapterList swaps in a new list and redraws every row.
 */
package com.renmebex.xzdc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Chapter;

import java.util.List;

public class AudioParentAdapter extends RecyclerView.Adapter<AudioParentAdapter.MyViewHolder> {
    Context context;
    List<Chapter> chapterList;
    /**
     * The pool is created once per parent adapter and given to every nested RecyclerView. Audio
     * items scrolled out of one chapter can then be reused in another.
     */
    RecyclerView.RecycledViewPool recycledViewPool;
    /**
     * Holds only the child adapter made by the latest bind. Each onBindViewHolder call overwrites
     * it.
     */
    AudioChildAdapter audioChildAdapter;

    public AudioParentAdapter(Context context, List<Chapter> chapterList) {
        this.context = context;
        this.chapterList = chapterList;
        this.recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View mainGroup = inflater.inflate(R.layout.audio_chapter_main, parent, false);

        MyViewHolder holder = new MyViewHolder(mainGroup);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Only a null media list collapses the row. An empty list still shows the chapter title
        // above an empty grid.
        if (chapterList.get(position).getMedia() != null) {
            holder.chapterTitle.setText(chapterList.get(position).getChapterTitle().toUpperCase());

            // A fresh child adapter is made on every bind because a recycled holder may now show a
            // different chapter.
            audioChildAdapter = new AudioChildAdapter(context, chapterList.get(position).getMedia());
            holder.audioSubRecyclerView.setAdapter(audioChildAdapter);
            holder.audioSubRecyclerView.setRecycledViewPool(recycledViewPool);
            // A holder collapsed for a chapter without media gets its height back.
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(layoutParams);
        } else {
            // Collapse chapters that have no media
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.height = 0;
            holder.itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        return chapterList.size();
    }

    public void setChapterList(List<Chapter> chapterList) {
        this.chapterList = chapterList;
        // The whole list is replaced, so every row is redrawn; no per-item change is worked out.
        notifyDataSetChanged();
    }

    /**
     * The holder is an inner class because its GridLayoutManager needs the outer adapter's
     * context. Each holder makes its own manager, since a LayoutManager can serve only one
     * RecyclerView.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        TextView chapterTitle;
        RecyclerView audioSubRecyclerView;

        public MyViewHolder(View itemView) {
            super(itemView);
            chapterTitle = itemView.findViewById(R.id.chapter_title);
            audioSubRecyclerView = itemView.findViewById(R.id.audio_list);
            audioSubRecyclerView.setLayoutManager(layoutManager);
            // Nested scrolling is turned off so the inner grid does not scroll on its own inside
            // the outer list.
            audioSubRecyclerView.setNestedScrollingEnabled(false);
        }
    }
}
