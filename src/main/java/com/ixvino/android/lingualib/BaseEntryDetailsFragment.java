/*
 * Displays one dictionary entry read from a content provider, offers playback and recording of a
 * pronunciation file for it, and works out the neighbouring entries so swipes can move between
 * them. onCreateView picks a compact or full layout, then onViewCreated reads the dictionary and
 * entry ids, loads the texts through fillData, and computes previous and next ids through
 * retrieveCurrentDbCursor. The swap preference decides which column acts as the headword: it
 * drives the displayed text, the audio file name, the lookup of other meanings and the sort order
 * used for navigation. Swipe gestures end in the subclass's openNextItem and openPreviousItem.
 */
package com.ixvino.android.lingualib;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.lingualib.db.EntriesTable;
import com.ixvino.android.utils.ui.ActivitySwipeDetector;
import com.ixvino.utils.Utils;

import java.io.File;
import java.io.IOException;

public abstract class BaseEntryDetailsFragment extends Fragment {
	/**
	 * Set in onCreateView and used by every later query, so the view callbacks must not run before
	 * it.
	 */
	protected FragmentActivity hostActivity;
	protected Uri entriesUri;
	protected String sourceWord;
	protected String meaning;
	protected boolean swapActivated;
	protected TextView mWordText, mMeaningText, mDetailsText;
	/**
	 * entry_id stays 0 when no arguments arrive, which then yields the audio name prefix "item_0".
	 */
	protected long entry_id = 0, parentDict_id;
	/**
	 * The id and position fields use -1 to mean "no such item"; retrieveCurrentDbCursor fills the
	 * neighbour values.
	 */
	protected long currentItemId = -1;
	protected int currentItemIndex = -1;
	protected int currentItemPosition = -1;
	protected int nextItemId = -1;
	protected int nextItemPosition = -1;
	protected int previousItemId = -1;
	protected int previousItemPosition = -1;
	/**
	 * Shared by successive clicks of the record button: false means the next click starts a
	 * recording, true means it stops the one held in recorder.
	 */
	private boolean isRecording = false;
	private MediaRecorder recorder = null;

	protected Uri mEntriesUri;
	protected Uri mDistinctEntriesUri;
	protected String mAudioDirName;
	protected String mAuthority;
	protected boolean mAudioPlaySupport;
	protected boolean mAudioRecordSupport;
	private String mPrefSwapToggleKey;
	private String mCurrentDictIdKey;
	private String mCurrentEntryIdKey;

	/**
	 * Recomputed on each onCreateView from the activity's layout, not from configuration.
	 */
	protected boolean dualPane = false;

	protected final static int PERMISSION_REQUEST_CODE_SD_CARD_READ = 3648;
	protected final static int PERMISSION_REQUEST_CODE_SD_CARD_WRITE = 3649;
	protected final static int PERMISSION_REQUEST_CODE_AUDIO_RECORD = 3650;

	public BaseEntryDetailsFragment(Uri distinctEntriesUri, Uri entriesUri,
									String authority, boolean audioPlaySupport, boolean audioRecordSupport,
									String audioDirName, String prefSwapToggleKey, String currentDictIdKey,
									String currentEntryIdKey) {
		mEntriesUri = entriesUri;
		mDistinctEntriesUri = distinctEntriesUri;
		mAudioDirName = audioDirName;
		mAuthority = authority;
		mAudioPlaySupport = audioPlaySupport;
		mAudioRecordSupport = audioRecordSupport;
		mPrefSwapToggleKey = prefSwapToggleKey;
		mCurrentDictIdKey = currentDictIdKey;
		mCurrentEntryIdKey = currentEntryIdKey;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
								Bundle savedInstanceState) {
		hostActivity = getActivity();
		// Two-pane mode holds only when the activity's layout contains the list frame and that
		// frame is visible; then the compact entry layout is used.
		View entriesListFrame = getActivity().findViewById(R.id.entries_list_frame);
		dualPane = entriesListFrame != null && entriesListFrame.getVisibility() == View.VISIBLE;
		return dualPane ? inflater.inflate(R.layout.entry_view_fragment_compact, container, false):
			inflater.inflate(R.layout.entry_view_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		// These checks run every time the view is created, before any audio or storage access
		// below.
		AndroidUtils.checkAndRequestPermission(hostActivity, Manifest.permission.RECORD_AUDIO,
				R.string.perm_reason_audio_record,PERMISSION_REQUEST_CODE_AUDIO_RECORD);
		AndroidUtils.checkAndRequestPermission(hostActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE,
				R.string.perm_reason_sd_card_access,PERMISSION_REQUEST_CODE_SD_CARD_WRITE);
		AndroidUtils.checkAndRequestPermission(hostActivity,Manifest.permission.READ_EXTERNAL_STORAGE,
				R.string.perm_reason_sd_card_access,PERMISSION_REQUEST_CODE_SD_CARD_READ);

		mWordText = view.findViewById(R.id.entry_view_word);
		mMeaningText = view.findViewById(R.id.entry_view_meaning);
		mDetailsText = view.findViewById(R.id.entry_view_details);
		ImageButton backButton = view.findViewById(R.id.entry_back);
		final ImageButton recordButton = view.findViewById(R.id.entry_record);
		final ImageButton playButton = view.findViewById(R.id.entry_play);
		// When a host activity is attached, its intent extras replace the fragment arguments; if
		// those extras are null, no entry is loaded.
		Bundle arguments = getArguments();
		if(hostActivity != null) {
			Intent intent = hostActivity.getIntent();
			arguments = intent.getExtras();
		}
		// The swap flag must be read before fillData, because fillData uses it to decide which
		// column goes in which text view.
		swapActivated = AndroidUtils.retrieveBooleanPreference(hostActivity, mPrefSwapToggleKey);
		if(arguments != null) {
			parentDict_id = arguments.getLong(mCurrentDictIdKey);
			entry_id = arguments.getLong(mCurrentEntryIdKey);
			currentItemId = entry_id;
			// Builds a single-row URI; for example entry_id 42 gives the entries URI followed by
			// "/42".
			entriesUri = Uri.parse(mEntriesUri + "/" + entry_id);
			fillData(entriesUri);
		}

		retrieveCurrentDbCursor();

		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hostActivity.setResult(Activity.RESULT_OK);
					hostActivity.finish();
				}
			});
		}

		// Computed after fillData so the name includes the loaded word; both click listeners
		// capture this one value.
		final String audioFileName = getAudioFileName();

		if(mAudioPlaySupport) {
			// A bundled asset takes priority over a file on the SD card; the flag is fixed at view
			// creation, so a later recording still plays from the asset when one exists.
			final boolean audioIsAsset = audioFileIsAsset();
			if(audioIsAsset || audioFileExists()) {
				playButton.setEnabled(true);
				playButton.setImageResource(R.drawable.ic_baseline_volume_up_24);
			}
			else
				playButton.setEnabled(false);
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(audioIsAsset) {
						final AssetManager assets = getActivity().getAssets();
						try {
							final AssetFileDescriptor audioAssetFileDescriptor = assets.openFd(mAudioDirName + File.separator + audioFileName);
							AndroidUtils.playAudioFile(audioAssetFileDescriptor);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					else {
						AndroidUtils.playSDCardAudioFile(mAudioDirName + File.separator + audioFileName, hostActivity);
					}
				}
			});
		} else {
			playButton.setEnabled(false);
		}

		if(mAudioRecordSupport) {
			recordButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Recording is skipped, with only a log warning, when external storage is not
					// mounted.
					if(!AndroidUtils.isSDCardMounted()) {
						Log.w(getClass().getName(), "SD Card currently not mounted");
						return;
					}

					if(!isRecording) {
						if(!AndroidUtils.checkAndCreateSDCardDir(mAudioDirName, v.getContext()))
							return;
						recorder = new MediaRecorder();
						// recordAudioToSDCard reports whether recording started; when it did not,
						// the new recorder is released straight away.
						isRecording = AndroidUtils.recordAudioToSDCard(recorder, v.getContext(),
								R.string.dlg_recording, mAudioDirName + File.separator + audioFileName,
								new Message());
						if(isRecording) {
							recordButton.setImageResource(android.R.drawable.presence_audio_busy);
						}
						else
							recorder.release();
					} else {
						// Stopping leaves a file on the card, so the play button is enabled with
						// the volume icon without checking the file again.
						if(recorder != null) {
							recorder.stop();
							recorder.release();
							recorder = null;
							playButton.setEnabled(true);
							playButton.setImageResource(R.drawable.ic_baseline_volume_up_24);
						}
						isRecording = false;
						recordButton.setImageResource(android.R.drawable.ic_btn_speak_now);
					}
				}
			});
		}
		else {
			recordButton.setEnabled(false);
			recordButton.setVisibility(View.GONE);
		}

		View entryViewMain = view.findViewById(R.id.entry_view_main);
		View entryViewDetails = view.findViewById(R.id.entry_view_details_container);
		// The main view may be absent in one of the layouts, so it is null-checked; the details
		// container is expected in both.
		if(entryViewMain != null)
			entryViewMain.setOnTouchListener(new MyActivitySwipeDetector(hostActivity));
		entryViewDetails.setOnTouchListener(new MyActivitySwipeDetector(hostActivity));
	}

	/**
	 * Builds "item_" + entry id + "_" + the converted headword + ".mp4"; a null word is converted
	 * as an empty string, so entry 42 with no word still gets the "item_42_" prefix.
	 */
	protected String getAudioFileName() {
		String audioFileName = "item_"  + entry_id;
		String word = sourceWord;
		if(swapActivated)
			word = meaning;
		word = Utils.string2assetFileName(word == null ? "" : word);
		audioFileName += "_" + word;
		audioFileName += ".mp4";
		return audioFileName;
	}

	/**
	 * openFd throws IOException when the asset is missing, which is caught and gives false; the
	 * descriptor is closed at once because this only checks that the asset exists.
	 */
	protected boolean audioFileIsAsset() {
		final String audioFileName = getAudioFileName();
		final AssetManager assets = getActivity().getAssets();
		boolean result = false;
		try {
			final AssetFileDescriptor audioAssetFileDescriptor = assets.openFd(mAudioDirName + File.separator + audioFileName);
			result = audioAssetFileDescriptor != null;
			if(result)
				audioAssetFileDescriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	protected boolean audioFileExists() {
		final String audioFileName = getAudioFileName();
		return AndroidUtils.checkSDCardFileExists(mAudioDirName + File.separator + audioFileName, hostActivity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.entrymenu, menu);
	}
	
	protected abstract void addCurrentParams(Intent intent, long dict_id, long entry_id);
	
	protected abstract Bundle updateFragmentArguments(Bundle bundle, long dict_id, long entry_id);

	/**
	 * Replaces whatever fragment is in entry_view_frame and applies the given enter and exit
	 * animations to the change.
	 */
	protected void refreshFragmentView(Fragment fragmentToDisplay, int enterAnim, int exitAnim) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setCustomAnimations(enterAnim, exitAnim);
		transaction.replace(R.id.entry_view_frame, fragmentToDisplay);
		transaction.commit();
	}

	/**
	 * Reads the first row of the given URI, capitalises word and meaning, and places them
	 * according to the swap flag. It then queries for other rows with the same headword and
	 * appends their counterpart values to the details text.
	 */
	protected void fillData(Uri item) {
		String[] projection = EntriesTable.ENTRIES_TBL_COLUMNS;
		Cursor c = hostActivity.getContentResolver().query(item, projection, null, null, null);
		if (c != null) {
			c.moveToFirst();
			sourceWord = c.getString(c.getColumnIndexOrThrow("source_word"));
			meaning = c.getString(c.getColumnIndexOrThrow("meaning"));
			String details = c.getString(c.getColumnIndexOrThrow("details"));
			meaning = Utils.capitalizeFirst(meaning);
			sourceWord = Utils.capitalizeFirst(sourceWord);
			if(swapActivated) {
				mWordText.setText(meaning);
				mMeaningText.setText(sourceWord);
			}
			else {
				mWordText.setText(sourceWord);
				mMeaningText.setText(meaning);
			}
			c.close();

			// add the other equivalent words
			String selection = "_id != " + entry_id + " AND source_word=?";
			String[] selectionArgs = new String[] {sourceWord};
			if(swapActivated) {
				selection = "_id != " + entry_id + " AND meaning=?";
				selectionArgs = new String[] {meaning};
			}
			String moreInfo = "";
			Cursor extraData = hostActivity.getContentResolver().query(mEntriesUri, projection, selection, selectionArgs, null);
			if(extraData != null) {
				// The column read from the matching rows is the opposite of the one matched. For
				// example, unswapped "Bank" with two other "Bank" rows adds their two meanings,
				// one per line.
				String lookupKey = "meaning";
				if(swapActivated)
					lookupKey = "source_word";
				extraData.moveToFirst();
				while(!extraData.isAfterLast()) {
					String otherInfo = extraData.getString(extraData.getColumnIndexOrThrow(lookupKey));
					moreInfo += otherInfo + "\n";
					extraData.moveToNext();
				}
				extraData.close();
			}

			if(details == null)
				details = "";
			// The other_meanings heading is added only when at least one other row was found;
			// otherwise details stays as stored, with null turned into "".
			if(!moreInfo.equals("")) {
				details += "\n"+ getString(R.string.other_meanings) + ":\n" + moreInfo;
			}
			details = Utils.capitalizeFirst(details);
			mDetailsText.setText(details);
		}
	}
	
	public abstract void openNextItem();
	
	public abstract void openPreviousItem();
	
	/**
	 * Loads the distinct entries sorted by the current headword column and locates the current id
	 * in that order. It then stores the previous and next ids and positions, using -1 at either
	 * end of the list.
	 */
	protected void retrieveCurrentDbCursor() {
        String TAG = getClass().getName();
        Log.i(TAG, "Retrieving current DB cursor");

		String order = "source_word";
		String[] headers = new String[] {"source_word", "_id"};
		if(swapActivated) {
			order = "meaning";
			headers = new String[] {"meaning", "_id"};
		}
		// The sort column must match the displayed headword; otherwise swipes would step through
		// an order that differs from the one shown.
		Cursor currentElementCursor = hostActivity.getContentResolver().query(mDistinctEntriesUri, headers, null, null, order);
		if(currentElementCursor != null) {
			currentItemPosition = findCurrentItemPosition(currentElementCursor, currentItemId);
			int count = currentElementCursor.getCount();
			if(currentItemPosition == 0) {
				previousItemId = -1;
				previousItemPosition = -1;
				nextItemPosition = currentItemPosition+1;
				if(nextItemPosition < count) {
					currentElementCursor.moveToPosition(nextItemPosition);
					nextItemId = currentElementCursor.getInt(currentElementCursor.getColumnIndexOrThrow("_id"));
					currentElementCursor.moveToPosition(currentItemPosition);
				}
				else
					nextItemId = -1;
			}
			else if(currentItemPosition >= --count) {
				nextItemId = -1;
				previousItemPosition = currentItemPosition-1;
				if(previousItemPosition >= 0) {
					currentElementCursor.moveToPosition(previousItemPosition);
					previousItemId = currentElementCursor.getInt(currentElementCursor.getColumnIndexOrThrow("_id"));
					currentElementCursor.moveToPosition(currentItemPosition);
				}
				else
					previousItemId = -1;
			}
			else {
				// This branch also handles an id that is not found in a non-empty list: position
				// -1 gives previous id -1 and next position 0, that is, the first row's id.
				previousItemPosition = currentItemPosition-1;
				if(previousItemPosition >= 0) {
					currentElementCursor.moveToPosition(previousItemPosition);
					previousItemId = currentElementCursor.getInt(currentElementCursor.getColumnIndexOrThrow("_id"));
					currentElementCursor.moveToPosition(currentItemPosition);
				}
				else
					previousItemId = -1;

				nextItemPosition = currentItemPosition + 1;
				if(nextItemPosition >= 0) {
					currentElementCursor.moveToPosition(nextItemPosition);
					nextItemId = currentElementCursor.getInt(currentElementCursor.getColumnIndexOrThrow("_id"));
					currentElementCursor.moveToPosition(currentItemPosition);
				}
				else
					nextItemId = -1;
			}
			// Only the computed ids and positions outlive the cursor.
			currentElementCursor.close();
		}
	}

	/**
	 * Scans the rows in order and returns the index of the first row whose _id equals item_id, or
	 * -1 when none does or the cursor is empty. Either way, the cursor is left on its first row.
	 */
	protected int findCurrentItemPosition(Cursor cursor, long item_id) {
		int position;

		if(cursor.moveToFirst()) {
			if(cursor.getInt(cursor.getColumnIndexOrThrow("_id")) == item_id)
				return 0;
			else {
				do {
					if(cursor.getInt(cursor.getColumnIndexOrThrow("_id")) == item_id) {
						position = cursor.getPosition();
						cursor.moveToFirst();
						return position;
					}
				} while(cursor.moveToNext());
			}
		}
		position = -1;
		cursor.moveToFirst();
		return position;
	}

	public long getCurrentElementId() {
		return currentItemId;
	}

	public int getCurrentElementIndex() {
		return currentItemIndex;
	}

	/**
	 * Passes each swipe to the base detector first, then navigates: right to left opens the next
	 * item, left to right the previous one.
	 */
	protected class MyActivitySwipeDetector extends ActivitySwipeDetector {
		public MyActivitySwipeDetector(Activity srcActivity) {
			super(srcActivity);
		}

		public void onRightToLeftSwipe() {
			super.onRightToLeftSwipe();
			openNextItem();
		}

		public void onLeftToRightSwipe() {
			super.onLeftToRightSwipe();
			openPreviousItem();
		}
	}
}
