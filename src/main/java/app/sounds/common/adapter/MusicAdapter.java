/*
 * Shows each Music of the list as a cell inflated from item_music, with its displayName as text
 * and the drawable whose resource name equals its name as image. A tap on a cell goes to the
 * listener set through setOnItemClickListener, with the item and its current position.
 * RecyclerView reuses cells, so ViewHolder looks up the two views once and onBindViewHolder
 * refills them for each item.
 */
package app.sounds.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sounds.common.model.Music;

import com.solderio.sleepsounds.R;

import java.util.List;

/**
 * Grid cells, one a sound: its cover (the drawable named after it) and its display name.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, Music obj, int position);
    }

    /**
     * Used both to inflate cells and to look up cover drawables by name.
     */
    private Context context;
    /**
     * Kept as given, not copied, so the count and the cells follow this list.
     */
    private List<Music> items;
    private OnItemClickListener onItemClickListener;

    public MusicAdapter(Context context, List<Music> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies item_music's layout params while leaving
        // RecyclerView to add the view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_music, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Kept final so the click listener below reports the item bound here, not whatever the
        // holder shows later.
        final Music music = items.get(position);
        holder.name.setText(music.displayName);
        // Found by name, as the player finds it.
        holder.image.setImageResource(context.getResources().getIdentifier(
                music.name, "drawable", context.getPackageName()));
        // Set again on every bind, replacing the listener of the item this holder showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are dropped.
                if (onItemClickListener != null) {
                    // The position at tap time, which can differ from the bound position after the
                    // list changes; it is NO_POSITION (-1) while the holder is being removed.
                    onItemClickListener.onItemClick(v, music, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
