package net.bratezo.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

class MipcaCaptureActivity$1 implements View.OnClickListener {
	final MipcaCaptureActivity activity;

	MipcaCaptureActivity$1(MipcaCaptureActivity activity) {
		this.activity = activity;
	}

	/**
	 * Finishes the capture activity after reporting the click to NBSEventTrace.
	 */
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		activity.finish();
	}
}
