/*
 * Backs a list with one row per song, and marks with a stop icon the row whose raw resource id
 * matches playingResourceId while MainActivity reports playback. Tapping a row's icon hands the
 * song to MainActivity.playSong. It then reads isPlaying to decide whether to mark that row, or to
 * clear the mark and reset the shared time views and progress bar to zero. The "Set as" text calls
 * MainActivity.openRingtoneOptions with the song name and the icon chosen when the row was drawn.
 * setSongs and setPlayingResourceId both redraw every row.
 */
package com.ixletro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rs.GNote4Ringtones.R;

import java.util.ArrayList;

/**
 * One row per bundled ringtone: its name, a play/stop icon that plays it through MainActivity and
 * a "Set as" control that opens RingtoneOptionActivity for it.
 */
public class SongListAdapter extends BaseAdapter {
    private final Context context;
    private final MainActivity mainActivity;
    private final TextView totalTimeView;
    private final TextView currentTimeView;
    private final SeekBar progressBar;
    /**
     * Starts empty, so getCount is 0 before setSongs; setSongs keeps the list it is given instead
     * of copying it.
     */
    private ArrayList<SongItem> songs = new ArrayList<>();
    /**
     * The raw resource id of the marked row, or -1 when no row is marked.
     */
    private int playingResourceId = -1;

    public SongListAdapter(Context context, MainActivity mainActivity, TextView totalTimeView,
                           TextView currentTimeView, SeekBar progressBar) {
        this.context = context;
        this.mainActivity = mainActivity;
        this.totalTimeView = totalTimeView;
        this.currentTimeView = currentTimeView;
        this.progressBar = progressBar;
    }

    public void setSongs(ArrayList<SongItem> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }

    /**
     * Marks the row whose raw resource id matches; -1 marks none.
     */
    public void setPlayingResourceId(int resourceId) {
        playingResourceId = resourceId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different song once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one; every field below is set again, so
        // nothing from the row's earlier song stays.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.song_row, parent, false);
        final SongItem song = songs.get(position);
        // Both checks are needed: a row stays marked only while MainActivity also reports
        // playback, so a song that ended on its own shows play again on the next redraw, even
        // though playingResourceId still holds its id.
        final int icon = song.getResourceId() == playingResourceId && mainActivity.isPlaying()
                ? R.drawable.ic_stop : R.drawable.ic_play_arrow;

        ((TextView) row.findViewById(R.id.textView_song_name)).setText(song.getName());
        ImageView playView = row.findViewById(R.id.imageView_play);
        playView.setImageResource(icon);
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service toggles: the playing song again stops, any other song plays.
                mainActivity.playSong(song.getResourceId(), song.getPath());
                // isPlaying is read after playSong returns, so the mark follows whatever the
                // toggle left: tapping the playing row stops it and clears the mark, and tapping
                // another row moves the mark there.
                if (mainActivity.isPlaying()) {
                    playingResourceId = song.getResourceId();
                } else {
                    playingResourceId = -1;
                    // Clears the time views and the bar at once instead of leaving the last
                    // progress shown.
                    totalTimeView.setText("0:00");
                    currentTimeView.setText("0:00");
                    progressBar.setProgress(0);
                }
                // Redraws every row so the row marked before loses its stop icon.
                notifyDataSetChanged();
            }
        });
        row.findViewById(R.id.textView_set_as).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // icon is the value captured when this row was last drawn, so it can lag behind a
                // playback change made since then.
                mainActivity.openRingtoneOptions(song.getName(), icon);
            }
        });
        return row;
    }
}
