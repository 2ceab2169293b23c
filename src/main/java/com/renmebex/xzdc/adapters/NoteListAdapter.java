/*
 * Lists notes with a title and a date and handles taps for editing and deleting them. Titles are
 * stored URL-encoded and are decoded as UTF-8 when bound. Tapping a card passes its position and
 * note to the NoteClickListener. Tapping the delete icon sends a delete request with the stored
 * token, and the row is removed only after the server replies "success". editNote and deleteNote
 * notify the adapter themselves; addNote and setNoteList do not.
 */
package com.renmebex.xzdc.adapters;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.ActivityResultLauncher;

import com.renmebex.xzdc.R;
import com.renmebex.xzdc.models.Note;
import com.renmebex.xzdc.retrofit.APIClient;
import com.renmebex.xzdc.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.ViewHolder> {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Held by reference, so addNote, deleteNote and editNote change the caller's list directly.
     */
    List<Note> noteList;
    Context context;
    NoteClickListener noteClickListener;
    ActivityResultLauncher launcher;

    public NoteListAdapter(List<Note> noteList, Context context, ActivityResultLauncher launcher) {
        this.noteList = noteList;
        this.context = context;
        this.launcher = launcher;
    }

    @NonNull
    @Override
    public NoteListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_notes, parent, false);
        return new NoteListAdapter.ViewHolder(view);
    }

    /**
     * Deletes one note on the server through APIClient.enqueueWithRetry. The position is the index
     * read when the icon was tapped, and it is used as-is when the reply arrives.
     */
    private void deleteUserNote(int position, String jwt, String userID, String noteID) {
        Call<String> call = APIClient.getUserService().deleteUserNote(jwt, userID, noteID);
        APIClient.enqueueWithRetry(call,new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Only "success" removes the row. "failed" and "error" show a toast, and any
                    // other text, or a null or unsuccessful reply, changes nothing.
                    switch (response.body()) {
                        case "success":
                            deleteNote(position);
                            Utils.makeFancySuccessToast(context, "Note deleted");
                            Log.d(TAG, "onResponse: DELETE UPDATE SUCCESS");
                            break;
                        case "failed":
                            Utils.makeFancyWarningToast(context, "Failed");
                            Log.d(TAG, "onResponse: FAILED TO UPDATE");
                            break;
                        case "error":
                            Utils.makeFancyErrorToast(context, "Error");
                            Log.d(TAG, "onResponse: QUERY ERROR");
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A call failure leaves the note in the list and shows the failure message.
                Log.d(TAG, "onFailure: DELETE NOTE CALL" + t.getMessage());
                Utils.makeFancyErrorToast(context, "Call Failure " + t.getMessage());
            }
        });
    }

    /**
     * Appends without notifying, so the caller must notify the adapter for the new row to appear.
     */
    public void addNote(Note note) {
        this.noteList.add(note);
    }

    /**
     * Removes the note, reports the removal, then reports a range change from position so the rows
     * after it rebind with their new indexes.
     */
    public void deleteNote(int position) {
        this.noteList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, noteList.size());
    }

    /**
     * Replaces the note in place and redraws only that row. The position must be within the list,
     * or List.set throws IndexOutOfBoundsException.
     */
    public void editNote(int position, Note note) {
        this.noteList.set(position, note);
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(@NonNull NoteListAdapter.ViewHolder holder, int position) {
        final int pos = holder.getBindingAdapterPosition();
        try {
            // The stored title is URL-encoded, so "My%20note" or "My+note" displays as "My note".
            String noteTitle = URLDecoder.decode(noteList.get(pos).getTitle(), "UTF-8");
            holder.noteTitle.setText(noteTitle);
            holder.noteDate.setText(noteList.get(pos).getNote_date());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps in another list without notifying; the rows refresh only when the caller notifies.
     */
    public void setNoteList(List<Note> noteList) {
        this.noteList = noteList;
    }

    public void setNoteClickListener(NoteClickListener noteClickListener) {
        this.noteClickListener = noteClickListener;
    }

    @Override
    public int getItemCount() {
        return noteList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView noteTitle, noteDate;
        ImageView deleteNote;
        CardView noteCard;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            noteTitle = itemView.findViewById(R.id.note_title);
            deleteNote = itemView.findViewById(R.id.note_delete);
            noteCard = itemView.findViewById(R.id.note_card);
            noteDate = itemView.findViewById(R.id.note_date);

            // The card passes the current position along with the note; the delete icon deletes it.
            noteCard.setOnClickListener(view -> {
                final int pos = getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;

                if (noteClickListener != null) {
                    noteClickListener.onEditClick(pos, noteList.get(pos));
                }
            });
            deleteNote.setOnClickListener(view -> {
                final int pos = getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                // The JWT comes from Utils.getTokenFromShared. The user id and note id are read
                // from the tapped note.
                deleteUserNote(pos, Utils.getTokenFromShared(context), noteList.get(pos).getUser_id(), noteList.get(pos).getNote_id());
            });
        }
    }

    /**
     * Receives the tapped note together with its position, which can be passed back to editNote
     * once the edit is done.
     */
    public interface NoteClickListener {
        void onEditClick(int pos, Note note);
    }
}
