/*
 * Lists chapters, each as a card with its title in upper case and a nested vertical list of the
 * chapter's media. Each bind builds a new VideoChildAdapter for that chapter and passes on the
 * shared click listener. All nested lists draw from one RecycledViewPool, so media card holders
 * can move between chapters. A chapter whose media is null keeps its slot but is collapsed to zero
 * height, so adapter positions still match chapterList indexes.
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

public class VideoParentAdapter extends RecyclerView.Adapter<VideoParentAdapter.MyViewHolder> {

    Context context;
    List<Chapter> chapterList;
    /**
     * Holds only the child adapter made by the most recent bind, because each bind overwrites it.
     */
    VideoChildAdapter videoChildAdapter;
    VideoChildAdapter.VideoClickListener videoClickListener;
    /**
     * One pool for every nested list. Child view types mean the same thing in each chapter, so a
     * holder recycled in one chapter can be reused in another.
     */
    RecyclerView.RecycledViewPool recycledViewPool;

    public VideoParentAdapter(Context context, List<Chapter> chapterList, VideoChildAdapter.VideoClickListener videoClickListener) {
        this.context = context;
        this.chapterList = chapterList;
        this.videoClickListener = videoClickListener;

        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    @Override
    public int getItemCount() {
        return chapterList.size();
    }

    public void setVideoChapterList(List<Chapter> chapterList) {
        this.chapterList = chapterList;
        // Rebinds every chapter card, and each bind builds a fresh child adapter.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        // Only a null media list collapses the card. An empty list still shows the title with no
        // media cards.
        if (!(chapterList.get(position).getMedia() == null)) {

            // toUpperCase without arguments applies the default locale's case rules.
            holder.chapterTitle.setText(chapterList.get(position).getChapterTitle().toUpperCase());

            // A new child adapter on every bind means its media cards rebind and start their
            // thumbnail requests again.
            videoChildAdapter = new VideoChildAdapter(context, chapterList.get(position).getMedia(), videoClickListener);
            holder.videoSubRecyclerView.setAdapter(videoChildAdapter);
            holder.videoSubRecyclerView.setRecycledViewPool(recycledViewPool);
            // A card collapsed for a chapter without media gets its height back.
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.itemView.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // A zero height hides the card but keeps its position. The title and child list from
            // an earlier bind stay in the hidden view.
            params.height = 0;
            holder.itemView.setLayoutParams(params);
        }

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.video_folder_card, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView chapterTitle;
        RecyclerView videoSubRecyclerView;

        /**
         * Each holder creates its own layout manager, since one LayoutManager can be attached to
         * only one RecyclerView.
         */
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            chapterTitle = itemView.findViewById(R.id.folder_title);
            videoSubRecyclerView = itemView.findViewById(R.id.video_sub_recyclerView);
            videoSubRecyclerView.setLayoutManager(layoutManager);
            // Fixed size lets the nested list skip remeasuring itself when its adapter's contents
            // change.
            videoSubRecyclerView.setHasFixedSize(true);
            // With nested scrolling off, scroll gestures are handled by the outer chapter list
            // instead of each nested list.
            videoSubRecyclerView.setNestedScrollingEnabled(false);

        }
    }
}
