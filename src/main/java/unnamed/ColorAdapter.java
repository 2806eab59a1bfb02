/*
 * Builds each swatch in code as a plain View sized 36dp with 4dp margins and paints it with the
 * colour parsed from its string. A tap hands that same string to the optional listener, which is
 * read at tap time.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of colour swatches; a tap reports the swatch's "#RRGGBB" string.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorHolder> {

    public interface OnColorSelectedListener {
        void onColorSelected(View view, String color);
    }

    /**
     * The caller's array is held, not copied.
     */
    public final String[] colors;
    public final Context context;
    public OnColorSelectedListener colorSelectedListener;

    public ColorAdapter(String[] colors, Context context) {
        this.colors = colors;
        this.context = context;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.colorSelectedListener = listener;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View swatch = new View(context);
        // For example, at density 3 a swatch is 108px square with 12px margins.
        int size = DeviceUtil.dpToPx(context, 36);
        int margin = DeviceUtil.dpToPx(context, 4);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        swatch.setLayoutParams(params);
        return new ColorHolder(swatch);
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        final String color = colors[position];
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. So every
        // entry must be a valid colour string such as "#RRGGBB" or "#AARRGGBB", or binding that
        // cell fails.
        holder.itemView.setBackgroundColor(Color.parseColor(color));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorSelectedListener != null) {
                    colorSelectedListener.onColorSelected(v, color);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public static class ColorHolder extends RecyclerView.ViewHolder {
        public ColorHolder(View itemView) {
            super(itemView);
        }
    }
}
