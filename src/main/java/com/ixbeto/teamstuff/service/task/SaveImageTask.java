/*
 * Compresses the bitmap of an image state to JPEG off the main thread and uploads it to the
 * endpoint that the state's type selects. Back on the main thread, it reports the outcome to the
 * listener. doInBackground returns a failure flag rather than the response. onPostExecute passes
 * that flag to the listener together with the same state object the task was built with.
 */
package com.ixbeto.teamstuff.service.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixbeto.teamstuff.model.ImageState;
import com.ixbeto.teamstuff.service.helper.TeamstuffService;
import com.ixbeto.teamstuff.service.listeners.SaveListener;
import com.ixbeto.teamstuff.service.resources.MemberProfileService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

import java.io.ByteArrayOutputStream;

/**
 * Uploads an image as JPEG: a "profile" image to the member, a "team" image to the team. The
 * listener hears imageSaved(state, failed).
 */
public class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

    private static final int IMAGE_QUALITY = 90; // 0-100 where 100 is full quality

    private final Context context;
    private final SaveListener listener;
    private final ImageState state;

    public SaveImageTask(Context context, SaveListener listener, ImageState state) {
        this.context = context;
        this.listener = listener;
        this.state = state;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The result is a failure flag, so a state with no bitmap is reported as failed and no
        // request is sent.
        if (state.imageBitmap == null) {
            return true;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The whole JPEG is buffered in memory before the upload, and the same buffer is copied
        // again by toByteArray.
        state.imageBitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, stream);
        ServiceResponse<Void> response = null;
        if ("profile".equals(state.type)) {
            response = MemberProfileService.setProfileImage(context, state.id, stream.toByteArray());
        } else if ("team".equals(state.type)) {
            response = TeamstuffService.setTeamImage(context, state.id, stream.toByteArray());
        }
        // An unknown type leaves response null, and that counts as a failure, as does any response
        // that is not OK. For example, type "logo" reports failed = true.
        return response == null || !response.isOk();
    }

    @Override
    protected void onPostExecute(Boolean failed) {
        // Runs on the main thread, so the listener can update views directly.
        listener.imageSaved(state, failed);
    }
}
