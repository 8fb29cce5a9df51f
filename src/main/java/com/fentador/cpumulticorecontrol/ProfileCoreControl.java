/*
 * Builds, in code, a vertical panel for one CPU core's profile settings: a three-way mode radio
 * group, two seek bars for minimum and maximum frequency, and a governor spinner. The bars run
 * over offsets from the lowest entry of the frequency list. Their listeners snap each offset to
 * the nearest listed frequency through closest, store it in minfreq or maxfreq and update the
 * labels. setContol loads saved values back into the widgets, and the getters read the current
 * choices. The mode buttons and setContol leave the bars and spinner usable only in the
 * always-enabled mode.
 */
package com.fentador.cpumulticorecontrol;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

@SuppressWarnings("deprecation")
public class ProfileCoreControl extends LinearLayout{

	/**
	 * Last snapped frequencies picked on the bars, in the same units as the freq list; only the
	 * seek-bar listeners change them.
	 */
	private long minfreq,maxfreq;
	private boolean enabled;
	private TextView gov;
	private TextView title;
	private TextView maxfreqText, minfreqText;
	private List<String> governors;
	private Spinner spinner;
	private List<Long> freq;
	private SeekBar seekbarMin, seekbarMax;
	/**
	 * Lowest and highest entries of freq; the lowest is the zero point of both seek bars.
	 */
	private long unlimitedMinFreq, unlimitedMaxFreq;
	RadioGroup radioGroup;
	RadioButton rBtn1, rBtn2, rBtn3;
	
	public long getMaxFreq(){
	    return maxfreq;
	}
	
	public long getMinFreq(){
	     return minfreq;
	}
	
	public String getGovernor(){
	   return spinner != null ? spinner.getSelectedItem().toString() : "";
	}
	
	public boolean isControlEnabled(){
	     return enabled;
	}
	
	// 0 = dynamic hotplug, 1 = always enabled, 2 = always disabled
	public int getCoreMode(){
		// Returns -1 if none of the three buttons is checked; the constructor checks rBtn2, so a
		// new panel starts in mode 1.
		return rBtn1.isChecked() ? 0 
				  : rBtn2.isChecked() ? 1 
                  : rBtn3.isChecked() ? 2 : -1;
	}
	
	public void setContol(long minFreq, long maxFreq, String gov, int coreState){
		// Bar progress is an offset from the lowest frequency, so both values are shifted by
		// unlimitedMinFreq. A changed progress fires the listeners, which snap the value and store
		// it in minfreq and maxfreq.
		seekbarMin.setProgress((int) (minFreq - unlimitedMinFreq));
		seekbarMax.setProgress((int) (maxFreq - unlimitedMinFreq));
		// Mode 1 leaves the sliders and spinner usable, while modes 0 and 2 lock them. Any other
		// value leaves the radio group and enabled states as they were.
		if (coreState== 0){
			radioGroup.check(rBtn1.getId());
			seekbarMin.setEnabled(false);
			seekbarMax.setEnabled(false);
			spinner.setEnabled(false);
		}else if (coreState== 1){
			radioGroup.check(rBtn2.getId());
			seekbarMin.setEnabled(true);
			seekbarMax.setEnabled(true);
			spinner.setEnabled(true);
		}else if (coreState== 2){
			radioGroup.check(rBtn3.getId());
			seekbarMin.setEnabled(false);
			seekbarMax.setEnabled(false);
			spinner.setEnabled(false);
		}
		// Finds the governor by its text in the string adapter built in the constructor and
		// selects that entry.
		ArrayAdapter myAdap = (ArrayAdapter) spinner.getAdapter();
		int spinnerPosition = myAdap.getPosition(gov);
		spinner.setSelection(spinnerPosition);
	}
	
	public ProfileCoreControl(Context context, int core, List<String> governors,
			List<Long> freq, boolean enabled) {
		super(context);
		this.governors = governors;
		this.freq = freq;
		this.enabled = enabled;
		radioGroup = new RadioGroup(context);
		rBtn1 = new RadioButton(context);
		rBtn1.setText("Dynamic core hotplug");
		rBtn2 = new RadioButton(context);
		rBtn2.setText("Core always enabled");
		rBtn3 = new RadioButton(context);
		rBtn3.setText("Core always disabled");
		rBtn1.setOnClickListener(new OnClickListener() {
	        
	        @Override
	          public void onClick(View v) {
	        	// Tests the constructor argument enabled, so on a panel built with enabled false,
	        	// clicking a mode never unlocks the widgets.
	        	if (enabled){
	        	  seekbarMin.setEnabled(false);
            	  seekbarMax.setEnabled(false);
            	  spinner.setEnabled(false);
	        	}
	          }
	        });
		rBtn2.setOnClickListener(new OnClickListener() {
	        
	        @Override
	          public void onClick(View v) {
	        	if (enabled){
	        	  seekbarMin.setEnabled(true);
            	  seekbarMax.setEnabled(true);
            	  spinner.setEnabled(true);
	        	}
	          }
	        });
		rBtn3.setOnClickListener(new OnClickListener() {
	        
	        @Override
	          public void onClick(View v) {
	        	if (enabled){
	        	  seekbarMin.setEnabled(false);
            	  seekbarMax.setEnabled(false);
            	  spinner.setEnabled(false);
	        	}
	          }
	        });
		radioGroup.addView(rBtn1);
		radioGroup.addView(rBtn2);
		radioGroup.addView(rBtn3);
	    // Starts in always-enabled mode, the only mode in which the sliders and spinner can be
	    // used.
	    radioGroup.check(rBtn2.getId());
		// The first entry is taken as the lowest and the last as the highest frequency, so freq
		// must be non-empty and sorted ascending. An empty list throws here.
		unlimitedMinFreq = freq.get(0);
		unlimitedMaxFreq = freq.get(freq.size()-1);
		LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT,
		                                    LayoutParams.WRAP_CONTENT);
		rlp.setMargins(0, 10, 0, 10); 
		this.setLayoutParams(rlp);
		this.setPadding(10, 10, 10, 10);
		this.setOrientation(LinearLayout.VERTICAL);
		LinearLayout headlineLayout = new LinearLayout(context);
		 title = new TextView(context);
		 maxfreqText = new TextView(context);
		maxfreqText.setText("Maximal frequency");
		minfreqText = new TextView(context);
		minfreqText.setText("Minimal frequency");
		gov =new TextView(context);
		seekbarMin=new SeekBar(context);
		seekbarMin.setOnSeekBarChangeListener(new MinSeekListener());
		// Both bars span the whole list. For example, with 300000, 600000 and 1200000 the bar
		// maximum is 900000, and progress 0 means 300000.
		seekbarMin.setMax((int)(unlimitedMaxFreq-unlimitedMinFreq));
		
		seekbarMax=new SeekBar(context);
		// The listener is attached before setProgress, so moving the bar to the top already sets
		// maxfreq and its label to the highest frequency.
		seekbarMax.setOnSeekBarChangeListener(new MaxSeekListener());
		seekbarMax.setMax((int)(unlimitedMaxFreq-unlimitedMinFreq));
		seekbarMax.setProgress((int)(unlimitedMaxFreq-unlimitedMinFreq));		
		spinner = new Spinner(context);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, 	android.R.layout.simple_spinner_item, governors);
		spinner.setAdapter(adapter);
		View separator = new View(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 
				 1);
		separator.setLayoutParams(lp);
		separator.setBackgroundResource(R.color.White);
		headlineLayout.addView(title);
		this.addView(headlineLayout);
		this.addView(radioGroup);
		this.addView(minfreqText);
		this.addView(seekbarMin);
		this.addView(maxfreqText);
		this.addView(seekbarMax);
		this.addView(spinner);
		title.setTypeface(null, Typeface.BOLD);
		title.setTextSize(18.0f);
		title.setText("Core "+String.valueOf(core));
		// The enabled flag decides whether the sliders and spinner start usable, apart from which
		// mode is checked.
		seekbarMin.setEnabled(enabled);
    	seekbarMax.setEnabled(enabled);
    	spinner.setEnabled(enabled);

	}

	/**
	 * Locks the sliders and spinner and detaches the click handlers of the first two mode buttons,
	 * while leaving all three buttons clickable.
	 */
	public void disableControl(){
		rBtn1.setEnabled(true);
		rBtn2.setEnabled(true);
		rBtn3.setEnabled(true);
		rBtn1.setOnClickListener(null);
		rBtn2.setOnClickListener(null);
		spinner.setEnabled(false);
		seekbarMin.setEnabled(false);
		seekbarMax.setEnabled(false);
	}
	
	private class MaxSeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Adds the lowest frequency back to the progress and then snaps it. With 300000,
			// 600000 and 1200000, progress 350000 gives 650000, whose nearest entry is 600000,
			// shown as 600 MHz.
			long value = closest(progress+unlimitedMinFreq, freq);
			maxfreq = value;
	        maxfreqText.setText("Maximal frequency "+value/1000+" MHz");	
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
		}

	}	
	
	private class MinSeekListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
		  // Same snapping as the maximum bar, stored in minfreq. The label divides by 1000 and
		  // prints MHz, so list values are treated as kHz.
		  long value = closest(progress+unlimitedMinFreq, freq);
		  minfreq = value;
		  minfreqText.setText("Minimal frequency "+value/1000+" MHz");
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
		}

	}
	
	 /**
	  * Linear scan returning the entry with the smallest absolute difference. On ties the earlier
	  * entry wins, because only a strictly smaller difference replaces it. If the list is empty,
	  * or no entry lies within Integer.MAX_VALUE of the target, the target itself is returned.
	  */
	 public long closest(long of, List<Long> in) {
	        long min = Integer.MAX_VALUE;
	        long closest = of;
	 
	        for (long v : in) {
	            final long diff = Math.abs(v - of);
	 
	            if (diff < min) {
	                min = diff;
	                closest = v;
	            }
	        }
	 
	        return closest;
	    }
}
