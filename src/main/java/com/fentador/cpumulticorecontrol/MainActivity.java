/*
 * Hosts the app's four tabs and owns the CPU object that the profile fragments read through
 * getActivity(). onCreate builds one instance of each tab fragment, and onTabSelected reuses those
 * instances on every switch. It then tries to start su and, if that fails, shows a dialog whose
 * button closes the app.
 */
package com.fentador.cpumulticorecontrol;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fentador.rate.AppRater;

public class MainActivity extends SherlockFragmentActivity implements ActionBar.TabListener
{
	/**
	 * Fragments reach this through a cast to MainActivity in their onAttach. One instance exists
	 * per activity instance.
	 */
	public CPU cpu = new CPU();
	
	private CPUMonitorFragment cpuMonitor;
	private ProfilesFragment  profiles;
	private CpuUsageFragment cpuUsage;
	private SettingsFragment settings;


    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.tab);

        cpuMonitor = new CPUMonitorFragment();
        cpuUsage = new CpuUsageFragment();
        profiles = new ProfilesFragment();
        settings = new SettingsFragment();
      
        ActionBar ab = getSupportActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        ActionBar.Tab tab = ab.newTab();
        tab.setText("CPU Monitor");
        tab.setTabListener(this);
        ab.addTab(tab);
        
        tab = ab.newTab();
        tab.setText("Profiles");
        tab.setTabListener(this);
        ab.addTab(tab);
        
        tab = ab.newTab();
        tab.setText("Time in states");
        tab.setTabListener(this);
        ab.addTab(tab);
        
        tab = ab.newTab();
        tab.setText("Settings");
        tab.setTabListener(this);
        ab.addTab(tab);
        
       // root check: starting su fails when it is missing
       boolean rooted = true;
       try 
       {
           // IOUtils.su() returns null when no binary is found, and exec(null) then throws
           // NullPointerException. A path that cannot be started throws IOException. Both land in
           // the catch below.
           Runtime.getRuntime().exec(IOUtils.su());
       } 
       catch (Exception e) 
       {
           rooted = false;
       }
       if(!rooted)
       {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("You need to be rooted").setIcon(android.R.drawable.ic_dialog_alert).setMessage("Root required").setNegativeButton("Close", new DialogInterface.OnClickListener()
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which)
	            {                          
	              dialog.dismiss();
	              // Closing the dialog ends the activity, so the tabs cannot be used when su could
	              // not be started.
	              MainActivity.this.finish();
	            }
	          });
	        AlertDialog alert = builder.create();
	        alert.show();
       }
       AppRater.app_launched(this);
    }
    
    @Override
    protected void onStart()
    {
    	super.onStart();
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    }
        
    @Override
    public void onPause()
    {
    	super.onPause();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    }

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction transaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction transaction) {
		// Positions follow the order the tabs were added in onCreate: 0 CPU Monitor, 1 Profiles, 2
		// Time in states, 3 Settings.
		if(tab.getPosition() == 0)
		{
			transaction.replace(R.id.content_holder, cpuMonitor, "cpumonitor");	
		}
		else if(tab.getPosition() == 1)
		{
			transaction.replace(R.id.content_holder, profiles, "cpu_profiles");
		}
		else if(tab.getPosition() == 2)
		{
			transaction.replace(R.id.content_holder, cpuUsage, "cpustat");
		}
		else if(tab.getPosition() == 3)
		{
			transaction.replace(R.id.content_holder, settings, "settings");
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction transaction) {
		// Settings at position 3 has no branch here. The next onTabSelected's replace clears it
		// from content_holder.
		if(tab.getPosition() == 0)
		{
			transaction.remove(cpuMonitor);
		}
		else if(tab.getPosition() == 1)
		{
			transaction.remove(profiles);
		}
		else if(tab.getPosition() == 2)
		{
			transaction.remove(cpuUsage);
		}
	}
}
