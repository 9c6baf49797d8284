/*
 * Starts activities from intents and turns launch failures into long toasts instead of exceptions.
 * Each public launcher builds an intent and passes it to one of the two safe start methods. Those
 * methods catch ActivityNotFoundException and any other Exception, then show a localized message
 * followed by a caller-given label.
 */
package the.cool.mobile.music.tag.editor.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import net.ixretec.music.android.tag.editor.R;
import net.ixretec.music.android.tag.editor.TagEditorActivity;

import the.cool.mobile.music.tag.android.ParcelableSong;
import the.cool.mobile.music.tag.android.SongData;

public class ActivityLauncher {

	private static final String logTag = "f";

	/**
	 * The result comes back to the given activity's onActivityResult with requestCode; className
	 * only labels the failure toast.
	 */
	public static void startActivityForResultSafely(Activity activity,
			Intent intent, int requestCode, String className) {
		String msg = null;
		try {
			activity.startActivityForResult(intent, requestCode);
			// Returning here is what skips the toast on success, so the toast shows only after one
			// of the catches has set msg.
			return;
		} catch (ActivityNotFoundException anfe) {
			msg = String.format("%s: %s",
					activity.getString(R.string.msg_activity_not_found),
					className);
		} catch (Exception unkEx) {
			msg = String.format("%s: %s",
					activity.getString(R.string.msg_unknown_error), className);
		}
		Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Resolves resID to a string first; length goes straight to Toast, e.g. Toast.LENGTH_LONG.
	 */
	public static void showToast(Context context, int resID, int length) {
		Toast.makeText(context, context.getString(resID), length).show();
	}

	/**
	 * Starts the activity and shows a toast when it can't be started.
	 * 
	 * @param context
	 *            the activity which calls this method.
	 */
	public static void startActivitySafely(Context context, Intent intent,
			String className) {
		String msg = null;
		try {
			context.startActivity(intent);
			return;
		} catch (ActivityNotFoundException anfe) {
			msg = String.format("%s: %s",
					context.getString(R.string.msg_activity_not_found),
					className);
		} catch (Exception ex) {
			Log.e(logTag,
					String.format("unknown error in start activity: %s",
							ex.getStackTrace()));
			msg = String.format("%s: %s",
					context.getString(R.string.msg_unknown_error), className);
		}
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Start other activity based on the class
	 * 
	 * @param context
	 *            the activity which calls this method.
	 * @param cls
	 *            the class to instantiate the activity object.
	 */
	public static void startActivityByClass(Context context, Class<?> cls) {
		// Any failure toast is labelled with the fully qualified class name.
		Intent intent = new Intent();
		intent.setClass(context, cls);
		startActivitySafely(context, intent, cls.getName());
	}

	public static void openTagEditor(Context context, SongData song) {
		Intent intent = new Intent();
		// Uses an explicit component with the class's own package as the package name, so only
		// that activity receives the intent.
		intent.setClassName(TagEditorActivity.class.getPackage().getName(),
				TagEditorActivity.class.getName());
		// The new-task flag lets a context that is not an activity, such as an application
		// context, start the activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The song is wrapped so it can travel as a Parcelable extra under the key "song".
		intent.putExtra("song", new ParcelableSong(song));
		startActivitySafely(context, intent, TagEditorActivity.class.getName());
	}

	public static void playAudioFile(Context context, SongData song) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The path comes from the song's "file.name" value, and the audio/mp3 type lets the system
		// pick a player app; the same string labels the failure toast.
		intent.setDataAndType(Uri.fromFile(new File(song.getValue("file.name"))), "audio/mp3");
		startActivitySafely(context, intent, "audio/mp3");
	}
}
