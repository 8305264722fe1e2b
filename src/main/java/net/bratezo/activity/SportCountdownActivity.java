/*
 * Shows a five-second countdown and then opens SportRunMainActivity, or opens it as soon as a
 * touch on the countdown layout is released. A Timer thread ticks once a second and posts each
 * tick to the UI thread, which shows countTime and counts it down. A finger held down sets
 * isStart, which stops the countdown's own launch, so the launch waits for ACTION_UP. onDestroy
 * cancels the timer.
 */
package net.bratezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import net.bratezo.assist.Variables;

public class SportCountdownActivity extends BaseActivity implements
		View.OnTouchListener {

	private RelativeLayout time; // 倒计时页面
	private TextView tvCountdown;

	private final int TOTAL_SECOND = 5;
	/**
	 * Counts down from 5 to 0: the ticks show 5,4,3,2,1,0, six ticks in about five seconds, since
	 * the first one fires at once.
	 */
	private int countTime = TOTAL_SECOND;

	private Timer timer = new Timer();

	/**
	 * True from ACTION_DOWN until ACTION_CANCEL; while true, the end of the countdown leaves the
	 * launch to the touch handler.
	 */
	private boolean isStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_countdown);
		time = (RelativeLayout) findViewById(R.id.sport_time_layout);
		tvCountdown = (TextView) findViewById(R.id.tv_countdown);
		time.setOnTouchListener(this);

		// 5秒倒计时

		timer.schedule(task, 0, 1000);

	}

	@Override
	protected void onDestroy() {
		// Stops further ticks once the activity is gone, so a late tick does not update a
		// destroyed screen or start another activity.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns false without calling super, so the Activity's default key handling is not run
		// from here.
		return false;
	}

	/*
	 * 给textview设值
	 * 
	 * @param num
	 */
	protected void update(int num, TextView v) {
		v.setText(num + "");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int motionevent = event.getAction();
		switch (v.getId()) {

		case R.id.sport_time_layout:
			switch (motionevent) {
			case MotionEvent.ACTION_DOWN:
				isStart = true;

				break;

			case MotionEvent.ACTION_UP:

				// Releasing the finger skips the rest of the countdown; if the countdown already
				// ended while the finger was down, this is the only launch.
				Intent myIntent = new Intent(SportCountdownActivity.this,
						SportRunMainActivity.class);
				startActivity(myIntent);
				finish();

				break;

			case MotionEvent.ACTION_CANCEL:
				// No ACTION_UP follows, so the countdown must open the run screen itself.
				isStart = false;
				break;
			}
			break;

		}
		return true;
	}

	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			// TimerTask runs on the Timer's own thread, and views may only be touched on the UI
			// thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (countTime == TOTAL_SECOND) {
						update(TOTAL_SECOND, tvCountdown);
					} else {
						update(countTime, tvCountdown);
					}
					countTime--;
					// Runs after the tick that shows 0, when countTime becomes -1; cancelling here
					// stops the timer after six ticks.
					if (countTime < 0) {
						timer.cancel();
						update(0, tvCountdown);
						if (!isStart) {
							Intent myIntent = new Intent(SportCountdownActivity.this,
									SportRunMainActivity.class);
							startActivity(myIntent);
							finish();
						}
					}
				}
			});
		}
	};
	


	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Stores the simple class name both in the inherited field and in the shared Variables
		// field, so other code can read which screen is in front.
		activityOnFront = SportCountdownActivity.this.getClass().getSimpleName();
		Variables.activityOnFront = SportCountdownActivity.this.getClass()
				.getSimpleName();
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
