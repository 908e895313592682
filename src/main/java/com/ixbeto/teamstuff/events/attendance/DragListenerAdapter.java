package com.ixbeto.teamstuff.events.attendance;

import android.view.DragEvent;
import android.view.View;

import c.f.a.m;
import c.f.b.Intrinsics;

/**
 * Adapts dragHandler to View.OnDragListener.
 */
final class DragListenerAdapter implements View.OnDragListener {
    private final m dragHandler;

    @Override
    public final boolean onDrag(View targetView, DragEvent dragEvent) {
        Object result = this.dragHandler.a(targetView, dragEvent);
        Intrinsics.a(result, "invoke(...)");
        // The handler's result must be a Boolean; any other type fails the cast here.
        return ((Boolean) result).booleanValue();
    }

    DragListenerAdapter(m dragHandler) {
        this.dragHandler = dragHandler;
    }
}
