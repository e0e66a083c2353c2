package app.sounds.common.data;

import android.content.Context;
import android.content.res.Resources;

import app.sounds.common.model.Music;

import com.solderio.sleepsounds.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The sounds that ship with the app, read from the string arrays music_names and
 * music_display_names, which list them in the same order.
 */
public class MusicRepository {

    public static List<Music> loadMusic(Context context) {
        Resources res = context.getResources();
        String[] names = res.getStringArray(R.array.music_names);
        String[] displayNames = res.getStringArray(R.array.music_display_names);
        List<Music> items = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            items.add(new Music(names[i], displayNames[i]));
        }
        return items;
    }
}
