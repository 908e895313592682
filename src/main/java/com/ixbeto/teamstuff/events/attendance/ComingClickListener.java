package com.ixbeto.teamstuff.events.attendance;

import android.view.View;

/**
 * A tap on the coming group calls onComingOpened with the adapter captured at bind time.
 */
final class ComingClickListener implements View.OnClickListener {
  final AttendanceListener listener;
  final AttendanceAdapter adapter;

  @Override
  public final void onClick(View view) {
    this.listener.onComingOpened(this.adapter);
  }

  ComingClickListener(AttendanceListener listener, AttendanceAdapter adapter) {
    this.listener = listener;
    this.adapter = adapter;
  }
}
