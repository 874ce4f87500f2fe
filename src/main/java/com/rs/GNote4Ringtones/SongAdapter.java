/*
 * Lists the bundled songs and plays them through one MediaPlayer it owns, while a handler loop
 * refreshes the time views and seek bar every 100 ms. play toggles: tapping the current playing
 * song stops it. Any other song is loaded from assets, set to loop according to "play_in_loop" and
 * started, and the progress loop is restarted; stopping and completion both cancel the loop.
 * setContact copies a song's asset to external storage and stores that path as a contact's custom
 * ringtone. Rows are redrawn after each change, so only the current playing song shows the stop
 * icon.
 */
package com.rs.GNote4Ringtones;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixletro.SongItem;
import com.ixletro.ToastLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The ringtone rows of MainActivity and the screen's own player: the list's item click plays a
 * row, the seek bar and the times follow the playback.
 */
public class SongAdapter extends BaseAdapter {
	/**
	 * Public so RepeatClickListener can change looping on the song that is playing; play resets it
	 * before each new source.
	 */
	public MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Its instance methods format the times and map the position to the seek bar's 0 to 100 scale.
	 */
	public ToastLogger progressMapper = new ToastLogger();
	private final Activity activity;
	private final TextView totalTimeView, currentTimeView;
	private final SeekBar seekBar;
	/**
	 * Created without a looper argument, so it runs progressUpdater on the thread that built the
	 * adapter.
	 */
	private final Handler handler = new Handler();
	private ArrayList<SongItem> songs = new ArrayList<SongItem>();
	/**
	 * Compared by reference in play and getView, so it matches a row only when it is one of the
	 * objects in songs.
	 */
	private SongItem currentSong;

	/**
	 * Reposts itself every 100 ms until removed. For example, at 1000 ms of a 2000 ms song it
	 * shows "0:01" of "0:02" and sets the bar to 50.
	 */
	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer == null) {
				return;
			}
			long total = mediaPlayer.getDuration();
			long current = mediaPlayer.getCurrentPosition();
			totalTimeView.setText(progressMapper.millisToTimer(total));
			currentTimeView.setText(progressMapper.millisToTimer(current));
			seekBar.setProgress(progressMapper.getProgressPercentage(current, total));
			handler.postDelayed(this, 100);
		}
	};

	public SongAdapter(Activity activity, MainActivity mainActivity, TextView totalTimeView,
			TextView currentTimeView, SeekBar seekBar) {
		this.activity = activity;
		this.totalTimeView = totalTimeView;
		this.currentTimeView = currentTimeView;
		this.seekBar = seekBar;
		// When a song that does not loop ends, the update loop stops so the times keep their last
		// values, and the redraw turns the row's icon back to play.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				handler.removeCallbacks(progressUpdater);
				notifyDataSetChanged();
			}
		});
	}

	public void setSongs(ArrayList<SongItem> songs) {
		this.songs = songs;
		notifyDataSetChanged();
	}

	/**
	 * The song last started, or null before any was tapped.
	 */
	public SongItem getCurrentSong() {
		return currentSong;
	}

	/**
	 * The playing song again stops; any other song plays from its start.
	 */
	public void play(int position) {
		SongItem song = songs.get(position);
		// Checking both identity and isPlaying means that tapping the current song after it has
		// finished starts it again instead of doing nothing.
		if (song == currentSong && mediaPlayer.isPlaying()) {
			// stop leaves the player unusable until reset, which the next call to play does before
			// loading.
			mediaPlayer.stop();
			handler.removeCallbacks(progressUpdater);
			notifyDataSetChanged();
			return;
		}
		// Set before loading, so RingtoneClickListener sees this song as current even if its file
		// fails to open.
		currentSong = song;
		mediaPlayer.reset();
		try {
			// openFd needs the asset stored uncompressed; the descriptor's offset and length pick
			// the song's bytes out of the package file.
			AssetFileDescriptor descriptor = activity.getAssets().openFd(song.getPath());
			try {
				mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
						descriptor.getLength());
			} finally {
				// The player allows the caller to close the descriptor once setDataSource has
				// returned, so it is closed here on success and on failure.
				descriptor.close();
			}
			// The loop flag is read again at each start, with the IsInLoopMode resource as the
			// default when nothing has been saved.
			mediaPlayer.setLooping(MainActivity.playPrefs.getBoolean("play_in_loop",
					activity.getResources().getBoolean(R.bool.IsInLoopMode)));
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			// A failed load is only logged; the user gets no message.
			ToastLogger.logException(e);
		}
		// Removed before reposting, so repeated taps never leave two update loops running.
		handler.removeCallbacks(progressUpdater);
		handler.postDelayed(progressUpdater, 100);
		notifyDataSetChanged();
	}

	/**
	 * Copies the asset target to the contact ringtone folder and makes it the picked contact's
	 * ringtone.
	 */
	public void setContact(Uri contactData, String target) {
		// Reads the picked contact's id and lookup key to build a lookup uri, which still finds
		// the contact if its row id changes.
		Cursor cursor = activity.getContentResolver().query(contactData, new String[]{
				ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY}, null, null, null);
		cursor.moveToFirst();
		Uri contactUri = ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1));
		cursor.close();

		// The copy goes to a contact_ringtone folder under the folder_name_for_songs folder in
		// external storage, named after target; mkdirs leaves an existing folder as it is.
		File folder = new File(Environment.getExternalStorageDirectory() + "/"
				+ activity.getString(R.string.folder_name_for_songs) + "/contact_ringtone");
		folder.mkdirs();
		File file = new File(folder, target);
		// Both streams close when the block ends, on error too; the source is target inside the
		// asset folder named by a string resource.
		try (InputStream in = activity.getAssets().open(
				activity.getString(R.string.folder_name_inside_assets_for_audio_files) + "/" + target);
			 FileOutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[1024];
			// Copies 1 KB at a time until read returns -1 at the end of the stream.
			for (int read; (read = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			// A missing or partial copy is not given to the contact.
			ToastLogger.logException(e);
			Toast.makeText(activity, R.string.action_not_complete, Toast.LENGTH_LONG).show();
			return;
		}
		ContentValues values = new ContentValues();
		// The contact gets the absolute path of the copy, not the asset.
		values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, file.getAbsolutePath());
		activity.getContentResolver().update(contactUri, values, null, null);
		Toast.makeText(activity, "Set as contact ringtone", Toast.LENGTH_SHORT).show();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.song_row, parent, false);
		SongItem song = songs.get(position);
		// The icon reflects the player at the moment of the redraw, which is why play and the
		// completion listener call notifyDataSetChanged.
		boolean playing = song == currentSong && mediaPlayer != null && mediaPlayer.isPlaying();
		((TextView) row.findViewById(R.id.textView_song_name)).setText(song.getName());
		((ImageView) row.findViewById(R.id.imageView_play))
				.setImageResource(playing ? R.drawable.ic_stop : R.drawable.ic_play_arrow);
		// The list's item click plays, so the row's own controls take no click.
		row.findViewById(R.id.textView_set_as).setVisibility(View.GONE);
		return row;
	}
}
