/*
 * Shows one checkbox bound to the boolean preference "apply_on_boot" in the default shared
 * preferences. It starts from the stored value, or false if none is stored, and every toggle is
 * written back at once with commit.
 */
package com.fentador.cpumulticorecontrol;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.actionbarsherlock.app.SherlockFragment;

public class SettingsFragment extends SherlockFragment {

	private SharedPreferences prefs;
	private CheckBox cBox;
	
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	prefs =PreferenceManager.getDefaultSharedPreferences(getActivity());
        View view = inflater.inflate(R.layout.settings, container, false);
        cBox = (CheckBox) view.findViewById(R.id.applyOnBoot);
        boolean value = prefs.getBoolean("apply_on_boot", false);
        cBox.setChecked(value);
        // The listener is attached after setChecked, so loading the stored value does not trigger
        // a write of the same value.
        cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("apply_on_boot", isChecked);
				editor.commit();
			}
        	
        });
    	return view;
   }
}
