/*
 * Shows a chapter's media in a RecyclerView as audio_item cards, each with a fixed audio icon, the
 * media title and its creation date. Tapping a card shows a toast with the file name taken from
 * the media URL. It then starts PreviewMedia with the Media object as the "media" extra. A
 * separate helper builds a DonateDialogFragment from an Audio's fields. It needs the adapter's
 * context to be an AppCompatActivity.
 */
package com.renmebex.xzdc.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Audio;
import com.renmebex.xzdc.models.Media;
import com.renmebex.xzdc.unused.DonateDialogFragment;
import com.renmebex.xzdc.viewers.PreviewMedia;

import java.util.List;

public class AudioChildAdapter extends RecyclerView.Adapter<AudioChildAdapter.MyViewHolder> {
    private static final String TAG = "AudioChildAdapter";
    Context context;
    List<Media> audioList;

    public AudioChildAdapter(Context context, List<Media> audioList) {
        this.context = context;
        this.audioList = audioList;
    }

    /**
     * Passes the audio's id, title, description and URL to DonateDialogFragment with the type tag
     * "audio", then shows it under the tag "fragment_donate". The cast fails unless the context is
     * an AppCompatActivity.
     */
    private void showCustomDialog(Audio audio) {
        String noteID = audio.getAudioID();
        String noteTitle = audio.getTitle();
        String noteText = audio.getDescription();
        String noteURL = audio.getAudioURL();

        FragmentManager fragmentManager = ((AppCompatActivity)context).getSupportFragmentManager();
        DonateDialogFragment donateDialog = DonateDialogFragment.newInstance("", noteID, noteTitle, noteText, noteURL, "audio");
        donateDialog.show(fragmentManager, "fragment_donate");
    }

    /**
     * Returns the text after the last '/' of the URL's path. For example, a path of
     * /files/talk.mp3 gives talk.mp3. A path with no slash is returned whole, because lastIndexOf
     * gives -1 and substring(0) keeps everything.
     */
    public String getFileNameFromURL(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();

        int lastSlashIndex = path.lastIndexOf('/');
        return path.substring(lastSlashIndex + 1);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View mainGroup = inflater.inflate(R.layout.audio_item, parent, false);

        MyViewHolder holder = new MyViewHolder(mainGroup);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The holder's binding position is used rather than the position argument. Both refer to
        // the same item at bind time.
        int pos = holder.getBindingAdapterPosition();

        holder.icon.setImageResource(R.drawable.audio_icon_mini);
        holder.title.setText(audioList.get(pos).getMediaTitle());
        holder.createdDate.setText(audioList.get(pos).getCreatedDate());

        holder.itemView.setOnClickListener(v -> {
            // The position is read again when the click happens, so the listener follows the item
            // even if it has moved since it was bound.
            int position1 = holder.getBindingAdapterPosition();
            Toast.makeText(context, getFileNameFromURL(audioList.get(position1).getMediaUrl()), Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(context, PreviewMedia.class);
            // putExtra only accepts Media here because it is Serializable or Parcelable.
            // PreviewMedia receives it under the key "media".
            intent.putExtra("media", audioList.get(position1));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return audioList.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * view tree again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title, createdDate, viewCount;

        public MyViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            createdDate = itemView.findViewById(R.id.created_date);
        }
    }
}
