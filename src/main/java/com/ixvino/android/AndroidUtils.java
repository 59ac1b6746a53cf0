/*
 * Static helpers the screens call for permission checks, preferences, toasts, view refresh, audio
 * playback and microphone recording, and files under the external storage directory. Every SD card
 * method resolves its relative path through sdCardFile. Both playback methods end in start, which
 * releases each player once it finishes. Recording leaves the prepared recorder running; the
 * caller stops it.
 */
package com.ixvino.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Helpers of the app's screens. SD card paths are relative to the external storage directory.
 */
public class AndroidUtils {

	private static final String TAG = AndroidUtils.class.getName();

	/**
	 * When the permission is not granted, tells the reason and asks for it with the request code.
	 */
	public static void checkAndRequestPermission(Activity activity, String permission, int reasonStringId, int requestCode) {
		// Nothing happens when the permission is held. Otherwise the reason toast shows first,
		// then the system dialog, and the answer comes back to the activity's permission result
		// callback under requestCode.
		if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			makeToast(activity, reasonStringId);
			activity.requestPermissions(new String[] {permission}, requestCode);
		}
	}

	public static boolean retrieveBooleanPreference(Context context, String key) {
		// A key never written reads as false.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}

	public static void makeToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void makeToast(Context context, int stringId) {
		Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
	}

	public static void refreshView(View view) {
		view.invalidate();
	}

	public static void playAudioFile(AssetFileDescriptor descriptor) throws IOException {
		MediaPlayer player = new MediaPlayer();
		// An asset can be a slice of a larger packed file, so the offset and length go with the
		// descriptor.
		player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
		descriptor.close();
		start(player);
	}

	public static void playSDCardAudioFile(String path, Activity activity) {
		MediaPlayer player = new MediaPlayer();
		try {
			// A missing or unreadable file is only logged: the player is released here and the
			// exception is not passed on.
			player.setDataSource(sdCardFile(path).getAbsolutePath());
			start(player);
		} catch (IOException e) {
			Log.e(TAG, "Could not play " + path, e);
			player.release();
		}
	}

	/**
	 * The release listener is set before start so the player frees itself when playback ends.
	 * prepare is synchronous and throws IOException for a bad source.
	 */
	private static void start(MediaPlayer player) throws IOException {
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.prepare();
		player.start();
	}

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True when the folder exists or was made.
	 */
	public static boolean checkAndCreateSDCardDir(String dirName, Context context) {
		File dir = sdCardFile(dirName);
		// isDirectory is tested first because mkdirs returns false when the folder already exists.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean checkSDCardFileExists(String path, Activity activity) {
		return sdCardFile(path).exists();
	}

	/**
	 * Records from the microphone into the file and tells the user with the message; false when
	 * recording could not start.
	 */
	public static boolean recordAudioToSDCard(MediaRecorder recorder, Context context, int messageStringId, String path, Message message) {
		// The calls follow the order MediaRecorder requires: source, format, encoder and file,
		// then prepare and start. A call out of order throws IllegalStateException, which the
		// RuntimeException branch turns into false.
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(sdCardFile(path).getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "Could not record to " + path, e);
			return false;
		}
		// The toast shows only after start has succeeded.
		makeToast(context, messageStringId);
		return true;
	}

	private static File sdCardFile(String path) {
		// File(parent, child) joins the two, so even a path starting with a slash lands under the
		// external storage directory.
		return new File(Environment.getExternalStorageDirectory(), path);
	}
}
