/*
 * Binds a list of photo path strings to album rows. Each row shows the photo at its path, and a
 * tap starts ImageViewActivity with the row's current position under "pos", which the pager uses
 * as its index into the same album order. The adapter keeps a reference to the caller's list
 * rather than a copy, so changes to it show only after the caller notifies the adapter.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;
import com.alberio.editor.bikephotoframe.bikephotoeditor.activity.ImageViewActivity;

import java.util.ArrayList;

/**
 * One row per saved photo of the album. A tap opens the pager at that photo ("pos").
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    public Context context;
    public ArrayList<String> paths;

    public AlbumAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_album, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The path string is parsed as a Uri and loaded by the view itself during binding, on the
        // main thread.
        holder.imageView.setImageURI(Uri.parse(paths.get(position)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ImageViewActivity.class);
                // The position is read when the row is tapped, not when it was bound, so it stays
                // right after items move. It is RecyclerView.NO_POSITION (-1) while the row is
                // being removed.
                intent.putExtra("pos", holder.getAdapterPosition());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list's size, so paths must not be null.
        return paths.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivAlbumPhoto);
        }
    }
}
