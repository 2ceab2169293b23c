/*
 * Shows chapters in a RecyclerView as chapter_item rows, each with a Glide-loaded thumbnail and a
 * title. Tapping a row starts ChapterMediaList with the Chapter as the "chapter" extra. addAll and
 * clearList change, in place, the list object given to the constructor. setChapterList swaps the
 * reference instead. None of the three notifies the RecyclerView, so the caller must do that after
 * any change.
 */
package com.renmebex.xzdc.adapters;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renmebex.xzdc.ChapterMediaList;
import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Chapter;
import com.renmebex.xzdc.retrofit.APIContract;

import java.util.List;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.MyViewHolder> {
    private final String TAG = this.getClass().getSimpleName();
    Context context;
    List<Chapter> chapterList;

    public ChapterAdapter(Context context, List<Chapter> chapterList) {
        this.context = context;
        this.chapterList = chapterList;
    }

    public void addAll(List<Chapter> chapterList) {
        // Appends into the same list object the caller passed in, so the caller's list grows as
        // well. That list must allow additions.
        this.chapterList.addAll(chapterList);
    }

    public void clearList() {
        // Empties the shared list in place, and the caller's list too. getItemCount then returns
        // zero.
        this.chapterList.clear();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View mainGroup = inflater.inflate(R.layout.chapter_item, parent, false);

        return new MyViewHolder(mainGroup);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        int pos = holder.getBindingAdapterPosition();

        // The thumbnail URL is IMAGES_URL, then "app/img/", then the chapter's thumbnail name. For
        // example, a thumbnail of ch1.png ends the URL in app/img/ch1.png.
        String imageString = APIContract.IMAGES_URL + "app/img/" + chapterList.get(pos).getThumbnail();
        // RESOURCE caches the decoded image on disk. The placeholder is shown while loading and
        // stays if the load fails.
        Glide.with(context.getApplicationContext())
                .load(imageString)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(holder.icon);

        holder.title.setText(chapterList.get(pos).getChapterTitle());

        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, so the chapter passed on matches the row as it
            // is now.
            int position1 = holder.getBindingAdapterPosition();

            Intent intent = new Intent(context, ChapterMediaList.class);
            intent.putExtra("chapter", chapterList.get(position1));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return chapterList.size();
    }

    public void setChapterList(List<Chapter> chapterList) {
        // Replaces the reference without a notify. Later addAll and clearList calls then change
        // the new list.
        this.chapterList = chapterList;
    }

    /**
     * Looks up the row's views once per holder, so binding only fills them in.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title, createdDate;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            createdDate = itemView.findViewById(R.id.created_date);
        }
    }
}
