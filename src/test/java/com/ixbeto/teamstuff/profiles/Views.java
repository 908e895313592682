/*
 * Test helpers that search a rendered view tree for text. withText walks any view hierarchy
 * depth-first, and rowShowing scrolls a RecyclerView one position at a time and runs withText on
 * each bound row. inDialog polls the activity's fragments through TestApp.idleUntil until a dialog
 * fragment's view holds the wanted id. row fails the test when no row matches, while shows only
 * reports whether one does.
 */
package com.ixbeto.teamstuff.profiles;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbeto.teamstuff.testing.TestApp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Finding what a screen shows, for the profiles area's tests (photos, feed, alerts and player card use it too). */
public final class Views {

    private Views() {
    }

    /** The first view under root (root included) that is a TextView showing exactly this text, or null. */
    public static TextView withText(View root, String text) {
        // The match is on the full text, so a TextView holding "Mia Smith" doesn't match "Mia".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            // Children are searched in index order, so when two views match, the one in the
            // earlier child branch is returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list's row (scrolled into view) that shows the text; fails when no row does. */
    public static View row(RecyclerView list, String text) {
        View row = rowShowing(list, text);
        if (row == null) {
            fail("no row shows " + text);
        }
        return row;
    }

    /** True when some row of the list shows the text. */
    public static boolean shows(RecyclerView list, String text) {
        return rowShowing(list, text) != null;
    }

    private static View rowShowing(RecyclerView list, String text) {
        // The adapter is read again on every pass; with no adapter the loop never runs and the
        // result is null.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Scrolling first and then idling the main looper lets the list lay out and bind
            // position i; without that, findViewHolderForAdapterPosition gives null for rows that
            // are off screen.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && withText(holder.itemView, text) != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** The view with this id in the screen's open dialog fragment, once one shows it (TestApp.idleUntil's limit). */
    public static View inDialog(FragmentActivity screen, int id) {
        // A one-slot array lets the lambda, which can only capture effectively final locals, hand
        // the found view back.
        View[] found = new View[1];
        TestApp.idleUntil("a dialog showing view " + id, () -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                // Each fragment overwrites the slot, so a non-dialog fragment, or one without a
                // view, resets it to null before the next fragment is tried.
                found[0] = f instanceof DialogFragment && f.getView() != null ? f.getView().findViewById(id) : null;
                if (found[0] != null) {
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
