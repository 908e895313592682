/*
 * Lets a newly signed-in member set a nickname and an optional profile photo before going on to
 * LoggingInActivity. onCreate finishes at once when no API key is stored. Otherwise it restores a
 * pending ImagePicker, shows the stored email and wires the photo and save buttons. Tapping the
 * photo requests storage and camera permissions and then starts the picker; the chosen image
 * returns through onActivityResult and onImageSelected and is kept in photoUri. Saving validates
 * the nickname, queues the photo upload to a background service if the photo changed, sends the
 * nickname to the server and re-enables save when a response arrives.
 */
package com.ixbeto.teamstuff.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.service.BackgroundSyncJobIntentService;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.MemberUpdateRequest;
import com.ixbeto.teamstuff.service.resources.MemberProfileService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.teams.join.profile.JoinProfileExtras;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;
import com.ixbeto.teamstuff.image.picker.ImagePicker;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.PermissionHelper;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import java.io.IOException;
import java.util.HashMap;

public final class NewMemberActivity extends TeamstuffMenuActivity implements ImagePicker.ImageSelectorCallback {

    /**
     * Lookup cache for _$_findCachedViewById, created on first use.
     */
    private HashMap _$_findViewCache;
    /**
     * Picker for the current photo selection. It must outlive the permission request and the
     * external picker screens, so it is saved to the bundle and read back in onCreate.
     */
    private ImagePicker imageTask;
    private final String imageTaskKey = "IMAGE_TASK";
    /**
     * Set only by onImageSelected; uploadPhotoIfChanged sends nothing while it is false.
     */
    private boolean photoChanged;
    private Uri photoUri;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) {
            throw new NullPointerException();
        }
        // A null imageTask, when no photo was ever picked, is stored as a null value.
        outState.putParcelable(JoinProfileExtras.Companion.getImageTaskKey(), (Parcelable) imageTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, from the picker (camera or gallery) or the cropper.
        // The base class always gets the result afterwards.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ImagePicker.REQUEST_PICKER_IMAGE:
                    // Both cases do nothing when there is no picker, for example after a restore
                    // that found none in the bundle.
                    ImagePicker imagePicker = imageTask;
                    if (imagePicker != null) {
                        imagePicker.handleResult((Activity) this, data);
                    }
                    break;
                case ImagePicker.REQUEST_CROPPER:
                    ImagePicker imagePicker2 = imageTask;
                    if (imagePicker2 != null) {
                        imagePicker2.setResultUri(data);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate, so the base class already sees it as false while it runs.
        menuAvailable = false;
        super.onCreate(savedInstanceState);
        // Without a stored API key the screen closes before any layout is inflated, so nothing
        // below runs.
        if (!prefs.hasApiKey()) {
            finish();
            return;
        }
        // A restored picker gets this activity instance as its listener, so selection results
        // reach the current screen.
        imageTask = (savedInstanceState != null ? (ImagePicker) savedInstanceState.getParcelable(imageTaskKey) : null);
        ImagePicker imagePicker = imageTask;
        if (imagePicker != null) {
            imagePicker.setListener((ImagePicker.ImageSelectorCallback) this);
        }
        // Created before populateFields, which sets the dialog's message.
        progressDialog = new AsyncProgressDialog(this);
        setContentView(R.layout.activity_new_member);
        setTitle(lang.getString(R.string.your_profile, new Object[0]));
        setActionBarTitle(R.string.your_profile);
        bindClickListeners();
        populateFields();
    }

    public final void populateFields() {
        TextView textView = (TextView) _$_findCachedViewById(R.id.emailText);
        Intrinsics.checkExpressionValueIsNotNull(textView, "emailText");
        textView.setText(prefs.getCredentials().email);
        progressDialog.setMessage(lang.getString(R.string.saving, new Object[0]));
    }

    public final void bindClickListeners() {
        _$_findCachedViewById(R.id.memberPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    openPhotoPicker();
                } catch (IOException e) {
                    // The IOException leaves the click handler as is, without a wrapper.
                    throw NewMemberActivity.<RuntimeException>rethrowUnchecked(e);
                }
            }
        });
        _$_findCachedViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });
    }


    /**
     * An empty nickname shows must_enter_name in errorText and returns false; any other text, even
     * spaces only, hides errorText and passes.
     */
    private final boolean validateNickname() {
        EditText editText = (EditText) _$_findCachedViewById(R.id.memberNicknameInput);
        Intrinsics.checkExpressionValueIsNotNull(editText, "memberNicknameInput");
        CharSequence text = editText.getText().toString();
        if (text == null || text.length() == 0) {
            TextView textView = (TextView) _$_findCachedViewById(R.id.errorText);
            Intrinsics.checkExpressionValueIsNotNull(textView, "errorText");
            ViewExtensionsKt.setVisibleOrGone((View) textView, true);
            ((TRTextView) _$_findCachedViewById(R.id.errorText)).setFormattedText(R.string.must_enter_name);
            return false;
        }
        TextView textView2 = (TextView) _$_findCachedViewById(R.id.errorText);
        Intrinsics.checkExpressionValueIsNotNull(textView2, "errorText");
        ViewExtensionsKt.setVisibleOrGone((View) textView2, false);
        return true;
    }


    private final void saveProfile() {
        if (validateNickname()) {
            // Disabled so repeated taps don't send twice; only onResponse turns it back on, and a
            // failed validation never disables it.
            TRTextView tRTextView = (TRTextView) _$_findCachedViewById(R.id.save);
            if (tRTextView != null) {
                tRTextView.setEnabled(false);
            }
            // The upload is queued before the nickname request and runs on its own, so its outcome
            // does not affect navigation.
            uploadPhotoIfChanged();
            submitProfile();
        }
    }

    /**
     * Sends only the nickname, for the member id in the stored credentials.
     */
    private final void submitProfile() {
        EditText editText = (EditText) _$_findCachedViewById(R.id.memberNicknameInput);
        Intrinsics.checkExpressionValueIsNotNull(editText, "memberNicknameInput");
        String obj = editText.getText().toString();
        progressDialog.show();
        Context context = (Context) this;
        Intrinsics.checkExpressionValueIsNotNull(prefs, "prefs");
        String memberId = prefs.getCredentials().id;
        MemberUpdateRequest request = new MemberUpdateRequest();
        request.nickname = obj;
        MemberProfileService.saveMemberDetails(context, memberId, request, (TeamstuffCallback) new TeamstuffCallback<Member>() {
            @Override
            public void onSuccess(ServiceResponse<Member> response) {
                // Clears cached profile responses so later screens fetch the new nickname, then
                // moves on to LoggingInActivity.
                HttpCacheService.clearByTag((Context) NewMemberActivity.this, HttpCacheService.CACHE_TAG_PROFILES);
                ActivityNavigator.navigateTo((Activity) NewMemberActivity.this, LoggingInActivity.class);
            }

            @Override
            public void onFailure(ServiceResponse<Member> response) {
                TRTextView tRTextView = (TRTextView) NewMemberActivity.this._$_findCachedViewById(R.id.errorText);
                if (tRTextView != null) {
                    tRTextView.setFormattedText(R.string.generic_error_message);
                    // validateNickname hid the error view before this save.
                    ViewExtensionsKt.setVisibleOrGone((View) tRTextView, true);
                }
            }

            // Turning save back on here is what lets the member retry after a failure.
            @Override
            public void onResponse(ServiceResponse<Member> response) {
                super.onResponse(response);
                progressDialog.hide();
                TRTextView tRTextView = (TRTextView) NewMemberActivity.this._$_findCachedViewById(R.id.save);
                if (tRTextView != null) {
                    tRTextView.setEnabled(true);
                }
            }
        });
    }

    /**
     * Creates a fresh picker on each tap, replacing any earlier one, then asks for
     * WRITE_EXTERNAL_STORAGE and CAMERA with a rationale under request code 101.
     */
    private final void openPhotoPicker() throws IOException {
        imageTask = new ImagePicker(this, R.string.profile_photo);
        PermissionHelper.createWithRationale(101,
                TranslationManager.getInstance((Context) this).getString(R.string.permissions_required, new Object[0]),
                TranslationManager.getInstance((Context) this).getString(R.string.write_external_for_camera, new Object[0]), new PermissionHelper.PermissionCallback() {
                    // onGranted and onDenied both open the picker, so a denial does not stop the
                    // member from choosing an image.
                    @Override
                    public void onGranted() {
                        processPendingImage();
                    }

                    @Override
                    public void onDenied() {
                        processPendingImage();
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA).request((Activity) this);
    }

    /**
     * Opens the picker only if one exists; an IOException from pickImage is only printed, and no
     * picker is shown.
     */
    private final void processPendingImage() {
        try {
            if (imageTask != null) {
                ImagePicker imagePicker = imageTask;
                if (imagePicker != null) {
                    imagePicker.pickImage((Activity) this);
                }
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
        // 101 matches the code used in openPhotoPicker; the picker opens whatever the grant
        // results are.
        if (requestCode == 101 && imageTask != null) {
            processPendingImage();
        }
    }

    @Override
    public void onImageSelected(Uri bitmapUri) {
        Intrinsics.checkParameterIsNotNull(bitmapUri, "bitmapUri");
        // Records the image for the next save and shows it in memberPhoto right away; the upload
        // waits until saveProfile.
        photoChanged = true;
        photoUri = bitmapUri;
        ProfilePhotoView profilePhotoView = (ProfilePhotoView) _$_findCachedViewById(R.id.memberPhoto);
        Uri uri = photoUri;
        profilePhotoView.loadImage(uri != null ? uri.toString() : null);
    }

    public final void uploadPhotoIfChanged() {
        // The service receives image type "profile", the member id and the path of photoUri; a
        // missing uri sends a null path.
        if (this.photoChanged) {
            Intent intent = new Intent((Context) this, BackgroundSyncJobIntentService.class);
            intent.setAction(BackgroundSyncJobIntentService.Companion.getACTION_SAVE_IMAGE());
            intent.putExtra(BackgroundSyncJobIntentService.Companion.getEXTRA_IMAGE_TYPE(), "profile");
            String extra_id = BackgroundSyncJobIntentService.Companion.getEXTRA_ID();
            Intrinsics.checkExpressionValueIsNotNull(prefs, "prefs");
            intent.putExtra(extra_id, prefs.getCredentials().id);
            String extra_image_uri = BackgroundSyncJobIntentService.Companion.getEXTRA_IMAGE_URI();
            Uri uri = this.photoUri;
            intent.putExtra(extra_image_uri, uri != null ? uri.getPath() : null);
            BackgroundSyncJobIntentService.Companion.enqueueWork((Context) this, intent);
        }
    }

    public NewMemberActivity() {
    }

    /**
     * Looks each view up once and then reuses it. A null result is stored too, but reading it back
     * counts as a miss, so missing views are searched again on every call.
     */
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            _$_findViewCache.put(i, view);
        }
        return view;
    }

    // Rethrows a checked exception from a listener without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
