/*
 * Shows a fixed array of drawable resource ids as a grid of thumbnails and passes taps to one
 * optional listener. Each click handler reads the listener field at tap time, so the listener may
 * be set before or after binding. With no listener set, taps do nothing.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

/**
 * The grid of bundled backgrounds: one thumbnail per drawable id. A tap reports the cell and its
 * position to the listener.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The caller's array is held, not copied, so changing its entries needs a notify before the
     * grid shows them.
     */
    public int[] drawableIds;
    public Context context;
    public OnItemClickListener onItemClickListener;

    public BackgroundAdapter(int[] drawableIds, Context context) {
        this.drawableIds = drawableIds;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_background, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The drawable is decoded on the main thread as the cell binds.
        holder.imageView.setImageResource(drawableIds[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // The position is read at tap time, so it follows moves. It is -1
                    // (NO_POSITION) for a row being removed, and a listener that indexes
                    // drawableIds with it receives that value.
                    onItemClickListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The array's length fixes the cell count, for example 24 ids give 24 cells.
        return drawableIds.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivBackgroundItem);
        }
    }
}
