/*
 * Lists remote items, each cell showing a name, a thumbnail and a progress bar while that item's
 * file downloads. onBindViewHolder decodes a thumbnail that is already on disk or asks for it
 * once. A tap reports the item and then fetches its file if the file is absent. download records
 * the target path, runs downloadFile on a new thread, and posts list refreshes to the main thread
 * before and after. The rebinds that follow pick up a new thumbnail or hide the spinner. In the
 * shown code, both path sets are changed only on the main thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Horizontal strip of the remote effects. Thumbnails are downloaded into effectThumbDir/&lt;name&gt;.
 * A tap downloads the effect into fireEffectDir/&lt;name&gt;/&lt;name&gt; when it is not on the device
 * yet, and reports the tap with the item's file name either way; the fragment applies it once the
 * file is there.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {
    public Context context;
    public List<EffectItem> items;
    public String fileDirName;
    /**
     * Both names go to Context.getDir, so each is a private app directory, created when first
     * asked for.
     */
    public String thumbDirName;
    public EffectSelectListener selectListener;
    public OnItemClickListener onItemClickListener;
    /**
     * Files being downloaded, so a second tap or bind does not start them again.
     */
    public Set<String> downloading = new HashSet<>();
    /** Thumbnails already asked for: each is fetched once, so a failed one is not fetched again on every rebind. */
    public Set<String> requestedThumbs = new HashSet<>();
    /**
     * Bound to the main looper, so the worker thread's completion runs where the adapter may be
     * notified.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public EffectAdapter(Context context, List<EffectItem> items) {
        // The default folder names, used when the caller gives none.
        this(context, items, "fireEffectDir", "effectThumbDir");
    }

    public EffectAdapter(Context context, List<EffectItem> items, String fileDirName, String thumbDirName) {
        this.context = context;
        this.items = items;
        this.fileDirName = fileDirName;
        this.thumbDirName = thumbDirName;
    }

    public interface EffectSelectListener {
        void onEffectSelected(String effectName, EffectItem item);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String effectName, EffectItem item);
    }

    public void setSelectListener(EffectSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_effect, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final EffectItem item = items.get(position);
        holder.name.setText(item.getName());
        // The thumbnail sits directly at thumbDir/name, one level shallower than the item file, in
        // a different directory, so the two never collide.
        File thumbFile = new File(context.getDir(thumbDirName, Context.MODE_PRIVATE), item.getName());
        if (thumbFile.exists()) {
            // Sampled toward 120x120. For example, a 480x480 thumbnail gives sample size 4
            // (480/4=120 still reaches the bound, 480/8=60 does not), so it decodes at 120x120 on
            // the main thread.
            Bitmap thumb = BitmapDecoder.decodeSampled(context, new int[]{120, 120}, thumbFile.getAbsolutePath());
            holder.thumb.setImageBitmap(thumb);
        } else {
            // This clears the image a recycled holder kept from another item, so it does not show
            // here while this thumbnail is missing.
            holder.thumb.setImageDrawable(null);
            // add returns false for a path already asked for, so each thumbnail is fetched at most
            // once per adapter instance.
            if (requestedThumbs.add(thumbFile.getAbsolutePath())) {
                download(item.getThumb(), thumbFile);
            }
        }
        // The spinner tracks the item file's download, not the thumbnail's.
        holder.progress.setVisibility(downloading.contains(getItemFile(item).getAbsolutePath()) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is reported first, so the listener sees whether the item was on the
                // device when it was tapped; the download starts after that.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, item.getName(), item);
                } else if (selectListener != null) {
                    selectListener.onEffectSelected(item.getName(), item);
                }
                // The file check runs after the listener returns, so a file the listener created
                // in the meantime is not fetched again.
                if (!getItemFile(item).exists()) {
                    // A second tap during the same download reaches download and stops at its
                    // duplicate check.
                    download(item.getUrl(), getItemFile(item));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * &lt;dir&gt;/&lt;name&gt;/&lt;name&gt;, the path the fragments look for.
     */
    public File getItemFile(EffectItem item) {
        // For example, the name "fire.png" gives fireEffectDir/fire.png/fire.png. getDir creates
        // only the top folder; the inner one is made by downloadFile.
        File dir = new File(context.getDir(fileDirName, Context.MODE_PRIVATE), item.getName());
        return new File(dir, item.getName());
    }

    /**
     * Downloads url into target on a worker thread and refreshes the list on the main thread.
     */
    public void download(final String url, final File target) {
        // A null url (a JSON entry without it) has nothing to fetch. add returns false when the
        // same target is already downloading, so a duplicate returns before any thread starts or
        // any refresh is posted.
        if (url == null || !downloading.add(target.getAbsolutePath())) {
            return;
        }
        // Posted: download may be called while the list binds its cells.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
        // Each download gets its own new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadFile(url, target);
                // downloadFile catches its exceptions and returns, so this removal and refresh run
                // after a failure as well as after a success. The spinner therefore always hides.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        downloading.remove(target.getAbsolutePath());
                        notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Blocking download into a temporary file that is renamed to target once complete, so a
     * partial file (or its folder) is never taken for the item. A failed download leaves no target.
     */
    public static void downloadFile(String url, File target) {
        // The item's folder appears only with its complete file: the fragments take an existing
        // <dir>/<name> folder for a finished download. So the part file lies beside that folder.
        File parent = target.getParentFile();
        // For example, the target fireEffectDir/fire.png/fire.png gives the part file
        // fireEffectDir/fire.png-fire.png.part, next to the item folder.
        File temp = new File(parent.getParentFile(), parent.getName() + "-" + target.getName() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 15 seconds, one for connecting and one for any single wait on a
            // read; the whole download has no time limit.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 returns before the part file is created; the finally block
            // still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream input = connection.getInputStream();
            // Opening the stream creates or truncates the part file, so an old part file with the
            // same name is overwritten.
            OutputStream output = new FileOutputStream(temp);
            try {
                // The body is copied in 8 KiB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            } finally {
                output.close();
                input.close();
            }
            // The item folder is created only now that the part file is complete, just before the
            // rename moves the file into it.
            if (!parent.exists()) {
                parent.mkdirs();
            }
            temp.renameTo(target);
        } catch (Exception e) {
            e.printStackTrace();
            // After a connect, read or write error the part file is removed, so no partial data
            // remains under either name.
            temp.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public TextView name;
        public ProgressBar progress;

        public ViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.ivThumb);
            name = itemView.findViewById(R.id.tvName);
            progress = itemView.findViewById(R.id.pbDownload);
        }
    }
}
