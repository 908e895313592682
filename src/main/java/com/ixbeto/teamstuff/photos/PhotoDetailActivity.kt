/*
 * Shows one photo with editable title and description fields, all taken from the launching
 * intent's extras, and returns the edited text to the caller as an activity result. onCreate reads
 * the extras through lazy properties, fills the inputs and loads the photo with Fresco. The
 * complete action returns RESULT_OK with the caller's id and the current field text, while home
 * returns RESULT_CANCELED with no data.
 */
package com.ixbeto.teamstuff.photos

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog
import com.ixbeto.teamstuff.util.setVisibleOrGone
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeController
import com.facebook.imagepipeline.request.ImageRequestBuilder
import kotlinx.android.synthetic.main.activity_photo_detail.*

class PhotoDetailActivity : AppCompatActivity() {

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.form_action_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // The complete action is labelled "save" when the caller passed isEditing as true and "done"
    // otherwise, with the text taken from the translation manager.
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (isEditing) {
            menu.findItem(R.id.action_complete).title = lang.getString(R.string.save)
        } else {
            menu.findItem(R.id.action_complete).title = lang.getString(R.string.done)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_complete -> {
                val intent = Intent()

                // Sends back the id the caller passed so the caller can match the result to its
                // photo; a missing extra comes back as -1.
                intent.putExtra(resultId, this.intent.getIntExtra(extraId, -1))
                intent.putExtra(resultTitle, titleInput.text.toString())
                intent.putExtra(resultDesc, descriptionInput.text.toString())

                setResult(RESULT_OK, intent)
                finish()
            }
            // Going home or up discards any edits and returns no data.
            android.R.id.home -> {
                setResult(RESULT_CANCELED)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_detail)

        titleInput.setText(title)
        descriptionInput.setText(description)

        // A blank or missing photo URI hides the whole image container.
        draweeContainer.setVisibleOrGone(!photoUri.isBlank())

        // Progressive rendering lets a JPEG appear at increasing quality while it downloads.
        val request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(photoUri))
                .setProgressiveRenderingEnabled(true)
                .build()
        // Passing the old controller lets Fresco reuse the view's existing controller.
        val controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(drawee.controller)
                .build() as PipelineDraweeController

        drawee?.controller = controller

    }

    // Each extra is read once, on first use, and a missing string extra becomes an empty string.
    private val title: String by lazy {
        intent.getStringExtra(extraTitle) ?: ""
    }

    private val description: String by lazy {
        intent.getStringExtra(extraDesc) ?: ""
    }

    private val photoUri: String by lazy {
        intent.getStringExtra(extraPhotoUri) ?: ""
    }

    private val isEditing: Boolean by lazy {
        intent.getBooleanExtra(extraIsEditing, false)
    }

    private val progressDialog by lazy {
        AsyncProgressDialog(this)
    }

    private val lang by lazy {
        TranslationManager.getInstance(this)
    }

    // Callers put the extra* keys into the launching intent and read the result* keys from the
    // returned data.
    companion object {
        val extraId: String = "EXTRA_ID"
        val extraPhotoUri: String = "EXTRA_PHOTO_URI"
        val extraTitle: String = "EXTRA_TITLE"
        val extraDesc: String = "EXTRA_DESC"
        val extraIsEditing: String = "EXTRA_IS_EDITING"

        val resultId: String = "RESULT_ID"
        val resultTitle: String = "RESULT_TITLE"
        val resultDesc: String = "RESULT_DESC"
    }
}
