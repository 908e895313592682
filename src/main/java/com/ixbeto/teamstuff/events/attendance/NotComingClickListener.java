package com.ixbeto.teamstuff.events.attendance;

import android.view.View;

/**
 * A tap on the not-coming group calls onNotComingOpened with the adapter captured at bind time.
 */
final class NotComingClickListener implements View.OnClickListener {
  final AttendanceListener listener;
  final AttendanceAdapter adapter;

  @Override
  public final void onClick(View view) {
    this.listener.onNotComingOpened(this.adapter);
  }

  NotComingClickListener(AttendanceListener listener, AttendanceAdapter adapter) {
    this.listener = listener;
    this.adapter = adapter;
  }
}
