package com.ixbeto.teamstuff.events.attendance;

import android.view.View;

/**
 * A tap on the unconfirmed group calls onUnconfirmedOpened with the adapter captured at bind
 * time.
 */
final class UnconfirmedClickListener implements View.OnClickListener {
  final AttendanceListener listener;
  final AttendanceAdapter adapter;

  @Override
  public final void onClick(View view) {
    this.listener.onUnconfirmedOpened(this.adapter);
  }

  UnconfirmedClickListener(AttendanceListener listener, AttendanceAdapter adapter) {
    this.listener = listener;
    this.adapter = adapter;
  }
}
