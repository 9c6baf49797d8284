/*
 * Preference screen fragment that inflates the prefs XML resource and hands its artwork-size list
 * preference to a static binder in TagEditorPreferenceActivity.
 */
package net.ixretec.music.android.tag.editor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.prefs);
        // This must come after the inflation above, because findPreference only finds keys loaded
        // from that resource.
        TagEditorPreferenceActivity.bindArtworkSizePref(this.getActivity(),
                (ListPreference) findPreference(TagEditorPreferenceActivity.PREF_ARTWORK_SIZES));
    }
}
