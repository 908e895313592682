/*
 * The flag-taking overloads pass the caller's Intent through withFlags, which changes it in place
 * and returns it. Every forward start and result request is followed by an animation override, and
 * navigateBack uses the reverse pair. openUrl, openStoreLink and createChooser build implicit
 * intents. canHandle checks that some app can take them before anything starts.
 */
package com.ixbeto.teamstuff.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixbeto.teamstuff.MainActivity;
import com.ixbeto.teamstuff.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app's screens one way: an optional single "id" extra that the started screen reads
 * back with getIdExtra, optional clear-top / new-task flags, and the forward slide transition
 * (finishing screens slide back the other way).
 */
public final class ActivityNavigator {

    /**
     * Written by navigateTo with an id and read back by getIdExtra.
     */
    public static final String EXTRA_ID = "id";
    /**
     * Read by readTargetTab, which gives 0 when the extra is missing.
     */
    public static final String EXTRA_TAB_ID = "tab_id";

    private ActivityNavigator() {
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
        // overridePendingTransition applies to the start just requested, so it must follow
        // startActivity directly.
        activity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
    }

    public static void navigateTo(Activity activity, Class<?> activityClass) {
        startActivity(activity, new Intent(activity, activityClass));
    }

    /**
     * The id (may be null) travels as the "id" extra.
     */
    public static void navigateTo(Activity activity, Class<?> activityClass, String id) {
        startActivity(activity, new Intent(activity, activityClass).putExtra(EXTRA_ID, id));
    }

    public static void navigateTo(Activity activity, Class<?> activityClass, boolean clearTop, boolean newTask) {
        // Builds the explicit intent and hands it to the Intent overload, which applies the flags
        // and the slide.
        navigateTo(activity, new Intent(activity, activityClass), clearTop, newTask);
    }

    /**
     * newTask starts the screen as the root of a fresh task, so Back does not return to the
     * screens before it (sign-out, account deletion, a language change).
     */
    public static void navigateTo(Activity activity, Intent intent, boolean clearTop, boolean newTask) {
        startActivity(activity, withFlags(intent, clearTop, newTask));
    }

    public static void navigateTo(Activity activity, Intent intent, boolean clearTop, boolean newTask, int animationIn, int animationOut) {
        // Same flag handling, but with the caller's animation resources in place of the slide.
        activity.startActivity(withFlags(intent, clearTop, newTask));
        activity.overridePendingTransition(animationIn, animationOut);
    }

    public static void startForResult(Activity activity, Intent intent, int request) {
        // The request code comes back in onActivityResult, and it must be 0 or more for a result
        // to be delivered.
        activity.startActivityForResult(intent, request);
        activity.overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
    }

    public static void startForResult(Fragment fragment, Intent intent, int request) {
        fragment.startActivityForResult(intent, request);
        // Without an activity there is nothing to animate, so only the transition is skipped.
        if (fragment.getActivity() != null) {
            fragment.getActivity().overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
        }
    }

    public static void startForResult(Activity activity, Intent intent, boolean clearTop, boolean newTask, int animationIn, int animationOut, int request) {
        activity.startActivityForResult(withFlags(intent, clearTop, newTask), request);
        activity.overridePendingTransition(animationIn, animationOut);
    }

    public static void startForResult(Fragment fragment, Intent intent, boolean clearTop, boolean newTask, int animationIn, int animationOut, int request) {
        fragment.startActivityForResult(withFlags(intent, clearTop, newTask), request);
        if (fragment.getActivity() != null) {
            fragment.getActivity().overridePendingTransition(animationIn, animationOut);
        }
    }

    /**
     * Shared-element start: the view is matched to the view with the same transition name in the
     * started screen.
     */
    public static void startWithTransition(Activity activity, Class<?> activityClass, View sharedView, String transitionName) {
        // Uses the shared-element scene transition instead of the slide, and the intent carries no
        // extras.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, transitionName);
        ActivityCompat.startActivity(activity, new Intent(activity, activityClass), options.toBundle());
    }

    /**
     * Leaves the screen with the backward slide.
     */
    public static void navigateBack(Activity activity) {
        activity.finish();
        // The reverse of startActivity's pair, so the closing screen slides out to the right.
        activity.overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
    }

    /**
     * Goes on with the start of the app after an interstitial screen (what's new, trial offers
     * and surveys): MainActivity decides the next screen, in a fresh task.
     */
    public static void navigate(Activity activity) {
        // newTask also sets CLEAR_TASK, so the interstitial and the screens under it are removed
        // and Back from MainActivity does not return to them.
        navigateTo(activity, MainActivity.class, false, true);
    }

    public static String getIdExtra(Intent intent) {
        // Returns null when the screen was started without an id.
        return intent.getStringExtra(EXTRA_ID);
    }

    public static int readTargetTab(Intent intent) {
        return intent.getIntExtra(EXTRA_TAB_ID, 0);
    }

    public static boolean canHandle(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Opens the URL in the app that handles it; does nothing when no app can.
     */
    public static void openUrl(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When nothing can open the URL, the call returns without any message.
        if (canHandle(context, intent)) {
            context.startActivity(intent);
        }
    }

    /**
     * The app's store page (rating, updates): the store app, else its web page.
     */
    public static void openStoreLink(Context context) {
        String storeUrl = "market://details?id=" + context.getPackageName();
        // First asks whether any app handles the store scheme; openUrl checks again before
        // starting.
        if (canHandle(context, new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)))) {
            openUrl(storeUrl, context);
        } else {
            // If no browser can open this either, openUrl does nothing.
            openUrl("https://play.google.com/store/apps/details?id=" + context.getPackageName(), context);
        }
    }

    /**
     * A chooser for target that also offers the non-null extra intents (e.g. the camera).
     */
    public static Intent createChooser(Activity activity, Intent target, Intent[] extraIntents) {
        Intent chooser = Intent.createChooser(target, null);
        List<Parcelable> initial = new ArrayList<>();
        // Null entries, such as an intent that could not be built, are skipped, but extraIntents
        // itself must not be null.
        for (Intent extra : extraIntents) {
            if (extra != null) {
                initial.add(extra);
            }
        }
        // The initial intents are listed in the chooser along with the apps that match target.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initial.toArray(new Parcelable[0]));
        return chooser;
    }

    private static Intent withFlags(Intent intent, boolean clearTop, boolean newTask) {
        // The passed intent is changed and returned, so flags from an earlier call stay on a
        // reused Intent.
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (newTask) {
            // CLEAR_TASK acts only together with NEW_TASK: the target's existing task is emptied
            // and the started screen becomes its root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }
}
