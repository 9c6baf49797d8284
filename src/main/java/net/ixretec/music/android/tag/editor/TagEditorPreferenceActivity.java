/*
 * Shows the tag editor's settings and mirrors the artwork size choice into width and height
 * integers in a separate preferences file. On older platforms the preferences are inflated
 * straight into this activity and bound here; newer ones use SettingsFragment instead.
 * bindArtworkSizePref is static and needs only an activity and the list preference to attach the
 * size handling.
 */
package net.ixretec.music.android.tag.editor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.util.Locale;

import the.cool.mobile.android.utils.PrefsUtil;
import the.cool.mobile.logging.LogHelper;
import the.cool.mobile.music.tag.editor.android.util.ActivityHelper;

/**
 * Settings screen of the tag editor. Below API 11 the preferences are added
 * directly to this activity, otherwise they are shown in a fragment.
 */
public class TagEditorPreferenceActivity extends PreferenceActivity {

	public static final CharSequence PREF_ARTWORK_SIZES = "listPrefArtworkSizes";

	private void setupPreferences() {
		addPreferencesFromResource(R.xml.prefs);
		ListPreference pref = (ListPreference) findPreference(PREF_ARTWORK_SIZES);
		bindArtworkSizePref(this, pref);
	}

	public static void bindArtworkSizePref(final Activity activity,
			final ListPreference listPref) {
		// With no stored value, the first entry is selected, so the summary below and later reads
		// never see null.
		if (listPref.getValue() == null) {
			// to ensure we don't get a null value
			// set first value by default
			listPref.setValueIndex(0);
		}
		listPref.setSummary(listPref.getEntry());
		listPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				LogHelper.verbose("newValue=" + newValue);
				SharedPreferences.Editor prefs = PrefsUtil
						.editPrefs(activity, "tcm.music.tag.editor");
				// Entry values must hold width and height joined by a comma: 300,300 stores 300
				// under both keys. A value without a comma or with non-numeric parts throws before
				// commit.
				String[] split = newValue.toString().split(",");
				prefs.putInt("artwork.width", Integer.valueOf(split[0]));
				prefs.putInt("artwork.height", Integer.valueOf(split[1]));
				prefs.commit();
				LogHelper.verbose(String.format(Locale.US,
						"Save artwork size: %sx%s", split[0], split[1]));
				// Looks up the display label for the new value, because the preference's own entry
				// still reflects the old value during this callback.
				for (int i = 0; i < listPref.getEntries().length; i++) {
					if (newValue.toString().equals(
							listPref.getEntryValues()[i].toString())) {
						preference.setSummary(listPref.getEntries()[i]
								.toString());
						break;
					}
				}
				// Returning true lets the list preference save the new value under its own key as
				// well.
				return true;
			}
		});
	}

	/**
	 * Shows the settings in a fragment. Used on API 11 and above only.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showPreferenceFragment() {
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment())
				.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityHelper.setToastLogger(this);
		// HONEYCOMB is API 11, the first level with preference fragments.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			setupPreferences();
		} else {
			showPreferenceFragment();
		}
	}

	@Override
	protected void onDestroy() {
		ActivityHelper.clearToastLogger(this);
		super.onDestroy();
	}
}
