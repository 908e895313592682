/*
 * Adapts a Kotlin two-argument function to View.OnDragListener. Each drag event is passed with its
 * target view to the function, whose result must be a non-null Boolean; that value is returned as
 * the handled flag, and a null result throws.
 */
package com.ixbeto.teamstuff.events.attendance;

import android.view.DragEvent;
import android.view.View;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

final class DragListenerAdapter implements View.OnDragListener {
    private final Function2 dragHandler;

    @Override
    public final boolean onDrag(View targetView, DragEvent dragEvent) {
        Object result = this.dragHandler.invoke(targetView, dragEvent);
        Intrinsics.checkExpressionValueIsNotNull(result, "invoke(...)");
        return ((Boolean) result).booleanValue();
    }

    DragListenerAdapter(Function2 dragHandler) {
        this.dragHandler = dragHandler;
    }
}
