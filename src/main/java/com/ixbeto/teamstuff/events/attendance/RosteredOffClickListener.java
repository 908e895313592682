/*
 * A tap on the rostered-off group calls onRosteredOffOpened with the listener and adapter captured
 * when AttendanceViewHolder.bind created this listener.
 */
package com.ixbeto.teamstuff.events.attendance;

import android.view.View;

final class RosteredOffClickListener implements View.OnClickListener {
  final AttendanceListener listener;
  final AttendanceAdapter adapter;

  @Override
  public final void onClick(View view) {
    this.listener.onRosteredOffOpened(this.adapter);
  }

  RosteredOffClickListener(AttendanceListener listener, AttendanceAdapter adapter) {
    this.listener = listener;
    this.adapter = adapter;
  }
}
