/*
 * Shows one stored profile for editing and saves it back under the same guid. onAttach takes the
 * shared CPU from MainActivity, and onCreateView builds a ProfileCoreControl per core, preloads
 * each from the "profile" argument and wires the save button. Saving checks the name against
 * IOUtils.loadProfiles, rebuilds CoreProfile entries from the controls, serializes the Profile to
 * <guid>.prof in the app files directory, activates it through ProfileManager and swaps back to
 * ProfilesFragment.
 */
package com.fentador.cpumulticorecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class EditProfileFragment
extends SherlockFragment
{
	/**
	 * One control per core that could be built, in core order; the save handler reads its values
	 * back by list index.
	 */
	private List<ProfileCoreControl> coreControls;
	private Profile pr;
	private CPU cpu;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(final Activity activity)
	{
		super.onAttach(activity);
		// The cast throws ClassCastException when the host is any activity other than
		// MainActivity; onCreateView depends on cpu being set here.
		cpu = ((MainActivity)this.getActivity()).cpu;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Parcelable the caller passes under "profile", so getArguments() must be non-null. Its
		// guid is kept on save, so the same file gets overwritten.
		pr = getArguments().getParcelable("profile");
		coreControls = new ArrayList<ProfileCoreControl>();
		for(int i = 0; i < cpu.numCores; i++)
		{
				try
				{
					// Every core gets core 0's governor and frequency lists. If building a control
					// throws, that core is logged and left out of coreControls.
					ProfileCoreControl control = new ProfileCoreControl(this.getActivity(), i, cpu.cores.get(0).getAvailableGovernors(), cpu.cores.get(0).getAvailableFreq(), true);
					try
					{
						// A profile with fewer cores than the device leaves the rest at their
						// defaults: with 4 cores and 2 stored entries, controls 2 and 3 hit
						// IndexOutOfBoundsException and keep their initial settings.
						CoreProfile core = pr.cores.get(i);
						control.setContol(core.minScaling, core.maxScaling, core.governor, core.mode);
					}
					catch(IndexOutOfBoundsException e)
					{
						e.printStackTrace();
					}
					// Only core 0 stays editable; the later cores are shown disabled.
					if(i > 0)
						control.disableControl();
					coreControls.add(control);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
		}

		final View view = inflater.inflate(R.layout.new_profile, container, false);
		final LinearLayout controlGroup = (LinearLayout) view.findViewById(R.id.new_profile_container);
		final Button save = (Button) view.findViewById(R.id.save_profile);
		final EditText profileNameEditText = (EditText) view.findViewById(R.id.profile_name);
		profileNameEditText.setText(pr.name);
		save.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				String profileName = profileNameEditText.getText().toString();
				List<Profile> profiles = IOUtils.loadProfiles(EditProfileFragment.this.getActivity());
				for(Profile profile : profiles)
				{
					// A name counts as taken only when a different profile (another guid) uses it,
					// so saving under the profile's own unchanged name passes.
					if(profile.name.equals(profileName) && !profile.guid.equals(EditProfileFragment.this.pr.guid))
					{
						AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(EditProfileFragment.this.getActivity());
						dlgAlert.setMessage("Please choose another name");
						dlgAlert.setTitle("CPU Multicore Control");
						dlgAlert.setPositiveButton("OK", null);
						dlgAlert.setCancelable(true);
						dlgAlert.create().show();
						return;
					}
				}
				List<CoreProfile> prCores = new ArrayList<CoreProfile>(); 
				for(int i = 0; i < coreControls.size(); i++)
				{								
					long minfreq = EditProfileFragment.this.coreControls.get(i).getMinFreq();
					long maxfreq = EditProfileFragment.this.coreControls.get(i).getMaxFreq();
					String governor = EditProfileFragment.this.coreControls.get(i).getGovernor();
					int mode = coreControls.get(i).getCoreMode();
					// The control's position in coreControls becomes the stored core number.
					CoreProfile cProfile = new CoreProfile(i, minfreq, maxfreq, governor, mode);
					prCores.add(cProfile);
				}
			
				Profile profile = new Profile(profileName, EditProfileFragment.this.pr.guid, prCores);
				try 
				{
					// Keeping the loaded guid keeps the file name, so guid abc writes abc.prof and
					// replaces the old copy.
					File tmp = new File(EditProfileFragment.this.getActivity().getFilesDir() + "/",profile.guid + ".prof");
					tmp.setWritable(true);
					try (FileOutputStream fos = new FileOutputStream(tmp))
					{
						// The whole Profile graph is written as one serialized object. The
						// try-with-resources closes the file stream even if writeObject throws.
						ObjectOutputStream os = new ObjectOutputStream(fos);
						os.writeObject(profile);
						os.close();
					}
				} 
				catch (FileNotFoundException e) 
				{
					e.printStackTrace();
					return;
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					return;
				}
				try
				{
					// Only a profile that was written is activated; a failed write stays here.
					ProfileManager.activateProfile(profile);
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				// Hides the keyboard the name field may have opened before the screen is left.
				final InputMethodManager imm = (InputMethodManager) EditProfileFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(EditProfileFragment.this.getView().getWindowToken(), 0);
				// Navigation happens even when activation threw, because those exceptions are only
				// logged.
				final FragmentTransaction transaction = EditProfileFragment.this.getFragmentManager().beginTransaction();
				ProfilesFragment profilesFragment = new ProfilesFragment();
				transaction.replace(R.id.content_holder, profilesFragment);
				transaction.commit();
			}
		});
		// Only the controls that could be built; none when scaling data is missing.
		for(int i = 0; i < coreControls.size(); i++)
		{
			controlGroup.addView(coreControls.get(i));
		}
		// Extra button appended after the core controls; it opens a store page through an
		// ACTION_VIEW intent.
		Button btn = new Button(view.getContext());
		btn.setText("Get Full Version");
		btn.setTextSize(32);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llp.setMargins(0, 50, 0, 0);
		btn.setLayoutParams(llp);
		btn.setOnClickListener(new View.OnClickListener()
        {
			
			@Override
			public void onClick(View v) 
            {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fentador.cpumulticorecontrolpro")));	
			}
		});
		controlGroup.addView(btn);
		
		return view;
	}
}
