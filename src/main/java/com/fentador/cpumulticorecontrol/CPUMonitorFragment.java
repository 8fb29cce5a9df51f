/*
 * Shows one CoreControl row per CPU core and refreshes all of them every five seconds while the
 * fragment is resumed. onAttach reads the core count from the activity's CPU object and builds the
 * rows once, and onCreateView puts them in the inflated container. onViewCreated makes a handler
 * on the UI thread, and the timer started in onResume only posts messages to it from the timer's
 * own thread. The handler reads every core's data through CPUController and pushes it into the
 * matching row.
 */
package com.fentador.cpumulticorecontrol;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CPUMonitorFragment extends SherlockFragment {
	/**
	 * Recreated in onResume because a cancelled Timer cannot schedule again; extra cancel calls in
	 * the later callbacks have no effect.
	 */
	private Timer timer;

	private int coresCount;
	private List<CoreControl> coreControls;

	private Handler uiHandler;

	private CPU cpu;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		timer = new Timer();
		// The host must be a MainActivity whose cpu is already set when this fragment attaches.
		cpu = ((MainActivity) this.getActivity()).cpu;

		coresCount = cpu.numCores;

		this.coreControls = new ArrayList<CoreControl>();

		for (int i = 0; i < coresCount; i++)
			coreControls.add(new CoreControl(this.getActivity(), i));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.cpumonitor, container, false);

		LinearLayout controlGroup = (LinearLayout) layout
				.findViewById(R.id.main_container);

		for (int i = 0; i < coresCount; i++)
			controlGroup.addView(coreControls.get(i));

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A failure reading the core data is only logged, and the rows keep their old
				// values until the next tick.
				try {
					List<CoreDataContainer> datas = CPUController.readCoreInfo(coresCount);

					for (int i = 0; i < datas.size(); i++) {
						try {
							CoreDataContainer cdc = datas.get(i);

							// Each field is updated in its own try, so one failing update still
							// lets the others and the online state show.
							if (cdc.online) {
								try {
									coreControls.get(i).showCurrentFreq(cdc.curFreq);
								} catch (Exception e) {
									e.printStackTrace();
								}

								try {
									coreControls.get(i).showMaxFreq(cdc.maxFreq);
								} catch (Exception e) {
									e.printStackTrace();
								}

								try {
									coreControls.get(i).showMinFreq(cdc.minFreq);
								} catch (Exception e) {
									e.printStackTrace();
								}

								try {
									coreControls.get(i).showGovernor(cdc.gover);
								} catch (Exception e) {
									e.printStackTrace();
								}

								// This comes after the show calls, which make each line visible
								// again after an offline state hid it.
								coreControls.get(i).showOnlineState(true);
							} else
								coreControls.get(i).showOnlineState(false);
						} catch (Exception e) {
							// Any failure for this core shows its row as offline.
							coreControls.get(i).showOnlineState(false);
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				CPUMonitorFragment.this.uiHandler.obtainMessage(1)
						.sendToTarget();
			}

		}, 0, 5000);
	}

	@Override
	public void onPause() {
		super.onPause();

		timer.cancel();
	}

	@Override
	public void onStop() {
		super.onStop();

		timer.cancel();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		timer.cancel();
		// The rows outlive this view, so they leave it for the next one onCreateView makes.
		((ViewGroup) getView().findViewById(R.id.main_container)).removeAllViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		timer.cancel();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		timer.cancel();
	}
}
