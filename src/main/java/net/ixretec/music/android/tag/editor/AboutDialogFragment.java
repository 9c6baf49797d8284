/*
 * Builds the about dialog from an inflated layout, fills in the installed version name and a
 * changelog read from a raw resource, and wires all three buttons to this fragment as one click
 * listener. onCreateDialog stores the host activity in a field before anything else needs it.
 * readRawText and onClick both read that field, so they only work after the dialog has been
 * created.
 */
package net.ixretec.music.android.tag.editor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.tag.editor.android.util.ActivityLauncher;

public class AboutDialogFragment extends DialogFragment implements
		View.OnClickListener {

	private Button okButton;
	private Button twitterButton;
	private Button rateButton;
	private FragmentActivity activity;

	/**
	 * Reads the resource one byte at a time into a memory buffer and decodes it with the platform
	 * default charset. If a read fails, the error is logged and whatever bytes arrived before it
	 * are returned, so the result is an empty string when nothing could be read.
	 */
	private CharSequence readRawText(int rawId) {
		InputStream in = activity.getResources().openRawResource(rawId);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i;
		try {
			while ((i = in.read()) != -1) {
				out.write(i);
			}
			in.close();
		} catch (IOException e) {
			LogHelper.error(e.getMessage());
		}
		return out.toString();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		Intent intent;
		switch (viewId) {
		case R.id.buttonOK:
			dismiss();
			break;
		case R.id.buttonFollowOnTwitter:
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://twitter.com/example_app"));
			activity.startActivity(intent);
			break;
		// The store URI is built from the Java package of the activity's class, not from the
		// package name the package manager reports. The same string goes to ActivityLauncher as
		// its extra argument.
		case R.id.buttonRate:
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(String.format("market://details?id=%s", activity
							.getClass().getPackage().getName())));
			ActivityLauncher.startActivitySafely(activity, intent,
					String.format("market://details?id=%s", activity.getClass()
							.getPackage().getName()));
			break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.about_dialog, null);
		builder.setView(dialogView);
		// Must be set before readRawText below, which reads resources through this field.
		activity = getActivity();
		PackageManager pm = activity.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
			TextView textView = (TextView) dialogView
					.findViewById(R.id.textViewAppVersion);
			textView.setText("v" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			LogHelper.error(e.getMessage());
		}
		TextView changeLog = (TextView) dialogView
				.findViewById(R.id.textViewChangeLog);
		changeLog.setText(readRawText(R.raw.changelog));
		okButton = (Button) dialogView.findViewById(R.id.buttonOK);
		okButton.setOnClickListener(this);
		twitterButton = (Button) dialogView
				.findViewById(R.id.buttonFollowOnTwitter);
		twitterButton.setOnClickListener(this);
		rateButton = (Button) dialogView.findViewById(R.id.buttonRate);
		rateButton.setOnClickListener(this);
		return builder.create();
	}
}
