/*
 * Creates a new profile from per-core controls and saves it as a fresh .prof file. The controls
 * are built in onAttach, before any view exists, so onCreateView only lays them out and wires the
 * save button. Saving rejects any name already in use, collects a CoreProfile per control,
 * serializes the Profile under a random UUID and returns to ProfilesFragment without activating
 * it.
 */
package com.fentador.cpumulticorecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.util.UUID;

public class NewProfileFragment
extends SherlockFragment
{
	private List<ProfileCoreControl> coreControls;
	private CPU cpu;
	/**
	 * Copied from cpu.numCores; it bounds the control-building loop.
	 */
	int coresCount;
	
	@Override
	public void onAttach(final Activity activity)
	{
		super.onAttach(activity);
		cpu = ((MainActivity)this.getActivity()).cpu;
		coresCount = cpu.numCores;
		// Rebuilt on every attach, so attaching again starts from fresh controls.
		coreControls = new ArrayList<ProfileCoreControl>();
		for(int i = 0; i < coresCount; i++)
		{
				try 
				{
					ProfileCoreControl control;
					// Both branches build the same control from core 0's lists. They differ only
					// in that cores after the first are disabled.
					if(i == 0)
					{
						control = new ProfileCoreControl(this.getActivity(), i, cpu.cores.get(0).getAvailableGovernors(), cpu.cores.get(0).getAvailableFreq(), true);
					}
					else
					{
						control = new ProfileCoreControl(this.getActivity(), i, cpu.cores.get(0).getAvailableGovernors(), cpu.cores.get(0).getAvailableFreq(), true);
						control.disableControl();
					}
					coreControls.add(control);
				}
				catch (Exception e)
				{
					// A failure is reported as the device lacking scaling support, and the
					// dialog's Close button moves to CPUMonitorFragment. Each failing core shows
					// its own dialog.
					e.printStackTrace();
					AlertDialog.Builder builder = new AlertDialog.Builder(NewProfileFragment.this.getActivity());
					builder.setTitle("You need a custom ROM").setIcon(android.R.drawable.ic_dialog_alert).setMessage("Sorry, but your device doesn't support scaling control. Try to use custom ROM").setNegativeButton("Close", new DialogInterface.OnClickListener() {
					          @Override
					          public void onClick(DialogInterface dialog, int which) {                          
					            dialog.dismiss();
					          	final FragmentTransaction transaction = NewProfileFragment.this.getFragmentManager().beginTransaction();
							    CPUMonitorFragment cpuMonitorFragment = new CPUMonitorFragment();
								transaction.replace(R.id.content_holder, cpuMonitorFragment);
								transaction.commit();
					          }
					        });
					        AlertDialog alert = builder.create();
					        alert.show();
				}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.new_profile, container, false);
		final LinearLayout controlGroup = (LinearLayout) view.findViewById(R.id.new_profile_container);
		final Button save = (Button) view.findViewById(R.id.save_profile);
		final EditText profileNameEditText = (EditText) view.findViewById(R.id.profile_name);
		save.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				String profileName = profileNameEditText.getText().toString();
				List<Profile> profiles = IOUtils.loadProfiles(NewProfileFragment.this.getActivity());
				for(Profile profile : profiles)
				{
					// Any stored profile with this name blocks the save, since a new profile
					// shares no guid with stored ones.
					if(profile.name.equals(profileName))
					{
						AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(NewProfileFragment.this.getActivity());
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
					long minfreq = NewProfileFragment.this.coreControls.get(i).getMinFreq();
					long maxfreq = NewProfileFragment.this.coreControls.get(i).getMaxFreq();
					String governor = NewProfileFragment.this.coreControls.get(i).getGovernor();
					int mode = coreControls.get(i).getCoreMode();
					// Index i is stored as the core number, so the third control becomes core 2.
					CoreProfile cProfile = new CoreProfile(i, minfreq, maxfreq, governor, mode);
					
					prCores.add(cProfile);
				}
			
				// A random UUID string becomes the guid, and the file below is named with that
				// guid plus .prof.
				Profile profile = new Profile(profileName, UUID.randomUUID().toString(), prCores);
				try 
				{
					File tmp = new File(NewProfileFragment.this.getActivity().getFilesDir() + "/",profile.guid + ".prof");
					try (FileOutputStream fos = new FileOutputStream(tmp))
					{
						ObjectOutputStream os = new ObjectOutputStream(fos);
						os.writeObject(profile);
						os.close();
					}
				} 
				catch (FileNotFoundException e) 
				{
					// The failure is only logged. The handler carries on and switches to the
					// profile list even though no file was written.
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
				final InputMethodManager imm = (InputMethodManager) NewProfileFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(NewProfileFragment.this.getView().getWindowToken(), 0);
				final FragmentTransaction transaction = NewProfileFragment.this.getFragmentManager().beginTransaction();
				// A new ProfilesFragment is created each time, not the instance MainActivity keeps
				// for its tab.
				ProfilesFragment profilesFragment = new ProfilesFragment();
				transaction.replace(R.id.content_holder, profilesFragment);
				transaction.commit();
			}
		});
		
		// Only the controls that onAttach could build; none when scaling data is missing.
		for(int i = 0; i < coreControls.size(); i++)
		{
			controlGroup.addView(coreControls.get(i));
		}
	
		// The same store-page button as the edit screen, appended after the core controls.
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
