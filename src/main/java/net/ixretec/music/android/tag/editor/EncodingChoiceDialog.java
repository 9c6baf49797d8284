/*
 * Offers the user several re-encodings of the text in a group of edit fields and applies the
 * chosen one back to those fields. populateCandidates must run first: it stores the fields, builds
 * one display line per encoding pair with convertAll, then appends any pre-converted strings.
 * onCreateDialog shows these lines as a single-choice list. A pick either re-converts each field
 * with the matching pair or writes the chosen pre-converted string into each field.
 */
package net.ixretec.music.android.tag.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.tag.editor.android.util.ActivityLauncher;
import the.cool.mobile.util.Transcoder;

public class EncodingChoiceDialog extends DialogFragment {

	private List<String> candidates;
	/**
	 * Parallel with toEncodings: index i of both arrays forms one pair, so both must keep the same
	 * length. Candidate indices below fromEncodings.length are read back as pair indices.
	 */
	private String[] fromEncodings = new String[] { "iso8859-1", "iso8859-1",
			"iso8859-1", "euc-kr", "euc-kr" };

	private String[] toEncodings = new String[] { "euc-kr", "gb2312", "big5",
			"gb2312", "big5" };
	private EditText[] editTexts = null;

	/**
	 * Convert all text in the passed-in textFields with given fromEncoding and
	 * toEncoding, joined with ", ".
	 */
	public String convertAll(String fromEncoding, String toEncoding) {
		StringBuffer convertedText = new StringBuffer();
		int i = 0;
		for (EditText field : this.editTexts) {
			String item = field.getText().toString();
			try {
				convertedText.append(Transcoder.convert(item, fromEncoding,
						toEncoding));
			} catch (UnsupportedEncodingException e) {
				LogHelper.warn(e.getMessage());
			}
			// The separator goes after every field but the last, even when that field's conversion
			// failed and added nothing. For fields holding a and b, the result is the converted a,
			// then a comma and space, then the converted b.
			if (i < editTexts.length - 1) {
				convertedText.append(", ");
			}
			i++;
		}
		return convertedText.toString();
	}

	/**
	 * Populate a list of candidates from the texts of the passed-in editTexts
	 * converted with each predefined encoding pair, followed by the
	 * pre-converted strings. <br/>
	 * iso8859-1 -> euc-kr, iso8859-1 -> gb2312, iso8859-1 -> big5, euc-kr ->
	 * gb2312, euc-kr -> big5.
	 * 
	 * @param texts
	 *            the fields to manipulate the text
	 */
	public void populateCandidates(EditText[] texts, String[] preConverted) {
		this.editTexts = texts;
		candidates = new ArrayList<String>();
		for (int i = 0; i < fromEncodings.length; i++) {
			candidates.add(convertAll(fromEncodings[i], toEncodings[i]));
		}
		// A null array adds nothing. Each entry lands at index fromEncodings.length plus its
		// position, which the click handler below relies on.
		if (preConverted != null) {
			for (String preConvertedStr : preConverted) {
				candidates.add(preConvertedStr);
			}
		}
	}

	/**
	 * Generate the prompt dialog and let user to choose the correct one from a
	 * list.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		// If this runs before populateCandidates, it only shows an error toast and returns no
		// dialog.
		if (candidates == null || editTexts == null || activity == null) {
			ActivityLauncher.showToast(activity, R.string.msg_unknown_error,
					Toast.LENGTH_LONG);
			return null;
		}
		String title = activity.getString(R.string.msg_select_correct_one);
		String cancel = activity.getString(R.string.cancel);
		if (title == null || cancel == null) {
			ActivityLauncher.showToast(activity, R.string.msg_unknown_error,
					Toast.LENGTH_LONG);
			return null;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setCancelable(true);
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		LogHelper.debug(String.format("items=[%s]. editTexts=[%s]",
				candidates, editTexts));
		builder.setSingleChoiceItems(
				candidates.toArray(new String[candidates.size()]), 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (EditText field : editTexts) {
							// The joined candidate line is for display only. For a pair index,
							// each field is converted again on its own; for a later index, the
							// same pre-converted string is written into every field.
							if (which < fromEncodings.length) {
								String fromEnc = fromEncodings[which];
								String toEnc = toEncodings[which];
								try {
									field.setText(Transcoder.convert(field
											.getText().toString(), fromEnc,
											toEnc));
								} catch (UnsupportedEncodingException e) {
									LogHelper
											.warn(String.format("%s", e.getMessage()));
								}
							} else {
								field.setText(candidates.get(which));
							}
						}
						dialog.dismiss();
					}
				});
		return builder.create();
	}
}
