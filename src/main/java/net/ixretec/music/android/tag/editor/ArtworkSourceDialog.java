/*
 * Shows a cancelable list of two artwork sources, reports the tapped index to a listener set
 * through setListener, then dismisses itself.
 */
package net.ixretec.music.android.tag.editor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import the.cool.mobile.logging.LogHelper;

/**
 * 
 * Allow user to select artwork from search engine or gallery app. 
 * 
 */
public class ArtworkSourceDialog extends DialogFragment {

	/**
	 * Index 0 is the search engine entry with the beta label appended and index 1 is the gallery;
	 * the listener receives these indices as which.
	 */
	private String[] options;
	protected OnSourceChosenListener listener;

	public interface OnSourceChosenListener {
		void onOptionSelected(DialogInterface dialog, int which);
	}

	public void setListener(OnSourceChosenListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity();
		options = new String[] {
				String.format("%s (%s)",
						context.getString(R.string.image_search_engine),
						context.getString(R.string.beta)),
				context.getString(R.string.my_gallery), };
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.select_album_art_from));
		builder.setCancelable(true);
		builder.setNegativeButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel goes through the dialog's cancel path, so the listener is not
						// called.
						dialog.cancel();
					}
				});
		builder.setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				LogHelper.verbose("which button=" + which);
				// With no listener set, a tap only logs and closes the dialog.
				if (listener != null) {
					listener.onOptionSelected(dialog, which);
				}
				dialog.dismiss();
			}
		});
		return builder.create();
	}
}
