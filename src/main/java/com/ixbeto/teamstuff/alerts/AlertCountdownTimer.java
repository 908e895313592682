/*
 * Counts down to a start time and reports whole hours plus rounded-up minutes to a
 * CountdownListener, together with the View the timer was created for. CountDownTimer calls onTick
 * at each interval and onFinish at the end, and onFinish reports zero hours and zero minutes.
 */
package com.ixbeto.teamstuff.alerts;

import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

public class AlertCountdownTimer extends CountDownTimer {
  private final CountdownListener listener;
  private final View view;
  
  
  long hoursLeft = 0;
  long minutesLeft = 0;
   
  public AlertCountdownTimer(long startTime, int interval, CountdownListener listener, View view) {
    super(startTime, interval);
    this.listener = listener;
    this.view = view;
  }

  public void onTick(long millisUntilFinished) {
    //Rounds up minutes to show 1 min instead 0
    hoursLeft = millisUntilFinished / DateUtils.HOUR_IN_MILLIS;
    // Example: 5,400,000 ms left gives 1 hour and 30 + 1 = 31 minutes.
    minutesLeft = (millisUntilFinished - hoursLeft * DateUtils.HOUR_IN_MILLIS ) / DateUtils.MINUTE_IN_MILLIS + 1L;
    // With 3,570,000 ms left, minutes reach 59 + 1 = 60, which is carried over as 1 hour 0
    // minutes.
    if( minutesLeft == 60L ){
    	hoursLeft++;
    	minutesLeft = 0L;
    }
		try {
			listener.updateCountdown(view, hoursLeft, minutesLeft);
		} catch (IllegalStateException e) {
			Log.d("AlertsCountdown", "failed to update the counter");
		}
  }
      
  public void onFinish() {
    listener.updateCountdown(view, 0L, 0L);
  }

	interface CountdownListener {
		public void updateCountdown(View view, long hoursLeft, long minutesLeft);
	}
}
