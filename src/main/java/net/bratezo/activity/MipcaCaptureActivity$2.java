package net.bratezo.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

class MipcaCaptureActivity$2 implements View.OnClickListener {
	final MipcaCaptureActivity activity;

	MipcaCaptureActivity$2(MipcaCaptureActivity activity) {
		this.activity = activity;
	}

	/**
	 * Reports the click to NBSEventTrace, then calls the activity's light method.
	 */
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		activity.light();
	}
}
