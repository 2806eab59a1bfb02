/*
 * Shows a fixed array of font asset paths as square "Aa" samples, each drawn in its own font, and
 * reports a tap together with the tapped path. Cells are built once in onCreateViewHolder and
 * receive their typeface and click handler on every bind.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The bundled fonts: each cell shows a sample in its font; a tap reports the font's asset path.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {

    public interface FontClickListener {
        void onItemClick(View view, String fontPath);
    }

    public final String[] fontPaths;
    public final Context context;
    /**
     * Optional: a tap with no listener set does nothing.
     */
    public FontClickListener clickListener;

    public FontAdapter(String[] fontPaths, Context context) {
        this.fontPaths = fontPaths;
        this.context = context;
    }

    public void setOnItemClickListener(FontClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cells are plain TextViews 48 dp square, and onBindViewHolder casts itemView back to
        // TextView, so the holder must keep this view type.
        TextView sample = new TextView(context);
        int size = DeviceUtil.dpToPx(context, 48);
        sample.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        sample.setGravity(Gravity.CENTER);
        sample.setText("Aa");
        return new FontHolder(sample);
    }

    @Override
    public void onBindViewHolder(FontHolder holder, int position) {
        final String fontPath = fontPaths[position];
        // A font that fails to load is only logged, and the cell keeps whatever typeface it
        // already had, which for a recycled cell is an earlier position's font.
        try {
            ((TextView) holder.itemView).setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The handler captures this position's path, so rebinding a recycled cell replaces it with
        // the new path.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(v, fontPath);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontPaths.length;
    }

    public static class FontHolder extends RecyclerView.ViewHolder {
        public FontHolder(View itemView) {
            super(itemView);
        }
    }
}
