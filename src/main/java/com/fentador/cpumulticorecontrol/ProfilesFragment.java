/*
 * Shows the saved profiles as a single-choice list whose first row is "Default options", so row n
 * stands for profs.get(n - 1) and row 0 for no profile. The chosen row is kept in activeProfileId
 * and saved as "profile_id" in the default shared preferences. Picking a profile activates it
 * through ProfileManager, while picking row 0 resets settings and asks for a reboot. The add, edit
 * and delete buttons swap in other fragments or remove the selected profile. Edit and delete are
 * enabled only while a saved profile is selected.
 */
package com.fentador.cpumulticorecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProfilesFragment extends SherlockFragment {
	
	private CPU cpu;
	List<Profile> profs;
	ListView lv;
	/**
	 * Row index in the list, not a profile index: 0 is the default row, and any higher value is
	 * offset by one into profs.
	 */
	int activeProfileId=0;
	final static int FRAGMENT_GROUPID = 30;
	static final int MENU_EDIT = Menu.FIRST;
	static final int MENU_REMOVE = Menu.FIRST + 1;
	  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to be MainActivity; cpu supplies the core count
        // passed to resets.
        cpu = ((MainActivity) getActivity()).cpu;
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
       
        // lv is null until onCreateView runs. Each time the fragment resumes, the stored row is
        // checked again and the buttons are brought in line with it.
        if (lv!=null){
        	lv.setItemChecked(activeProfileId,true);
        }
        if (activeProfileId>0) {
			enableButtons(true);
		} else {
			enableButtons(false);
		}
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
       
    	 View view = inflater.inflate(R.layout.profiles, container, false);
    	 Button button = (Button) view.findViewById(R.id.add_profile_button);
    	 button.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {

                 FragmentTransaction transaction = getFragmentManager().beginTransaction();
                 NewProfileFragment newProfile = new NewProfileFragment();
                 transaction.replace(R.id.content_holder, newProfile);
                 transaction.commit();
             }
         });
    	 Button btn2 = (Button) view.findViewById(R.id.edit_profile_button);
    	 btn2.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
            	 // Passes the selected profile as a Parcelable under "profile" for the edit screen
            	 // to read.
            	 Profile pr= profs.get(activeProfileId-1);
                 FragmentTransaction transaction = getFragmentManager().beginTransaction();
                 EditProfileFragment editProfile = new EditProfileFragment();
                 Bundle bndl = new Bundle();
				 bndl.putParcelable("profile", pr);
				 editProfile.setArguments(bndl); 
                 transaction.replace(R.id.content_holder, editProfile);
                 transaction.commit();
             }
         });
    	 Button btn3 = (Button) view.findViewById(R.id.delete_profile_button);
    	 btn3.setOnClickListener(new View.OnClickListener() {

             @Override
             public void onClick(View v) {
            	 // Removes the selected profile by its guid, then falls back to the default row
            	 // and resets settings.
            	 Profile pr= profs.get(activeProfileId-1);
            	 String guid= pr.guid;
            	 IOUtils.deleteProfile(getActivity(),guid);
            	 // The id is set to 0 and saved before createAdapter runs. createAdapter reloads
            	 // activeProfileId from preferences and would otherwise restore the deleted row.
            	 activeProfileId=0;
            	 SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getActivity());
         		 SharedPreferences.Editor editor = prefs.edit();
         		 Log.v("PROFILE", String.valueOf(activeProfileId));
             	 editor.putInt("profile_id", activeProfileId);
             	 editor.commit();
            	 ArrayAdapter<String> arrayAdapter = createAdapter();
                 lv.setAdapter(arrayAdapter);
                 lv.setItemChecked(activeProfileId,true);
                 enableButtons(false);
                 try {
					ProfileManager.resetSettings(cpu.numCores);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
             }
         });
    	 lv = (ListView) view.findViewById(R.id.listView1);
    	 lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    	 // createAdapter also reads the saved profile_id, so setItemChecked on the next lines uses
    	 // the stored selection.
    	 ArrayAdapter<String> arrayAdapter = createAdapter();
         lv.setAdapter(arrayAdapter);
         lv.setItemChecked(activeProfileId,true);
    	 lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getActivity());
				// The clicked row is saved at once with commit, before the profile is applied or
				// settings are reset.
				activeProfileId=position;
				 SharedPreferences.Editor editor = prefs.edit();
				 Log.v("PROFILE", String.valueOf(activeProfileId));
			     editor.putInt("profile_id", activeProfileId);
			     editor.commit();
				// Row 0 resets to defaults; any other row maps to profs at position - 1.
				if (position!=0) {
					try {
						enableButtons(true);
						Profile pr = profs.get(position-1);
						ProfileManager.activateProfile(pr);	
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					
					try {
						ProfileManager.resetSettings(cpu.numCores);
						enableButtons(false);
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						    builder.setTitle("You need to reboot")
						    .setIcon(android.R.drawable.ic_dialog_alert)
						    .setMessage("You need to reboot to continue")      		         
						    .setNegativeButton("OK", new DialogInterface.OnClickListener() 
						    {
						        public void onClick(DialogInterface dialog, int which) 
						        {
						            dialog.dismiss();
						        }
						    });
						    AlertDialog alert = builder.create();
						    alert.show();			
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}		
				}
			}
    		 
    	 });
    	 return view;
    }
    
    /**
     * Reloads the profiles and the saved selection, then lists "Default options" followed by the
     * profile names in load order. This keeps row n aligned with profs.get(n - 1).
     */
    private ArrayAdapter<String> createAdapter() {
    	loadProfiles();
    	List<String> your_array_list = new ArrayList<String>();
    	your_array_list.add("Default options");
    	for (Profile pr: profs){
    		your_array_list.add(pr.name);
    	}
    	ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_single_choice,your_array_list);
		return arrayAdapter;
	}
    
    private void loadProfiles() {
    	profs = IOUtils.loadProfiles(getActivity());
    	SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(getActivity());
    	// Falls back to 0, the default row, when nothing was saved.
    	activeProfileId= prefs.getInt("profile_id", 0);		
	}

	private void enableButtons(boolean value){
    	// Looks the buttons up through the activity, so this works only once the fragment's view
    	// is attached to it, as in onResume and the click handlers.
    	Button btn1 = (Button) getActivity().findViewById(R.id.edit_profile_button);
   	 	Button btn2 = (Button) getActivity().findViewById(R.id.delete_profile_button);
   	 	btn1.setEnabled(value);
   	 	btn2.setEnabled(value);
    }
}
