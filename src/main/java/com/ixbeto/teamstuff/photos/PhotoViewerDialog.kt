/*
 * The photos list is the one store shared by the pager adapter, the info panel and the edit flow.
 * A list instance fills it in onCreate from the arguments; a batch instance fills it later, when
 * loadBatch's response arrives. currentPhoto maps the pager's current index into it, so every
 * change to the list needs notifyDataSetChanged and a rebind, as loadBatch does. Editing goes out
 * to PhotoDetailActivity and comes back through onActivityResult, which saves the new title and
 * description through PhotoService before telling the host.
 */
package com.ixbeto.teamstuff.photos

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.model.Photo
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback
import com.ixbeto.teamstuff.service.request.PhotoJobRequest
import com.ixbeto.teamstuff.service.resources.PhotoService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.service.response.teamstuff.PhotosResponse
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog

/**
 * Full-screen photo viewer: pages through a list of photos, or through the photos of one upload
 * batch, showing each photo's title and description, with edit and delete for photos the user may
 * change. The host activity hears of deleted and edited photos when it is a [PhotoRemovedListener].
 */
class PhotoViewerDialog : DialogFragment() {

    /** Told when the viewer deleted or edited a photo. */
    interface PhotoRemovedListener {
        fun onPhotoDeleted(photo: Photo)

        fun onPhotoReplaced(photo: Photo)
    }

    /**
     * Holds Photo instances only. onCreate casts each PhotoUrl argument to Photo, so the list
     * passed to newInstance must contain Photo objects despite its wider type.
     */
    val photos = ArrayList<Photo>()
    val photoAdapter = PhotoPagerAdapter()
    /**
     * Lazy, so it is built on first use, the first save, with the context of the attached
     * fragment.
     */
    val progressDialog: AsyncProgressDialog by lazy { AsyncProgressDialog(context) }
    val lang: TranslationManager by lazy { TranslationManager.getInstance(context) }
    /**
     * Read from the activity on each use, so it follows the current host after recreation. It is
     * null when the host does not implement the interface.
     */
    val listener: PhotoRemovedListener?
        get() = activity as? PhotoRemovedListener

    /**
     * Null before the view exists and while the list is empty, as getOrNull(0) shows, e.g. while a
     * batch is still loading.
     */
    val currentPhoto: Photo?
        get() = view?.findViewById<ViewPager>(R.id.viewpager)?.currentItem?.let { photos.getOrNull(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // A missing argument, or one that is not a list, leaves photos empty. This is always the
        // case for batch instances, which store no ARG_PHOTOS.
        @Suppress("UNCHECKED_CAST")
        (arguments?.getSerializable(ARG_PHOTOS) as? ArrayList<PhotoUrl>)?.let { list -> photos.addAll(list.map { it as Photo }) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_photo_viewer, container, false)
        val pager = view.findViewById<ViewPager>(R.id.viewpager)
        pager.adapter = photoAdapter
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                bindPhotoInfo(view)
            }
        })
        view.findViewById<View>(R.id.photoViewerClose).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.photoViewerDelete).setOnClickListener(DeleteClickListener(this, view))
        view.findViewById<View>(R.id.photoViewerEdit).setOnClickListener { editCurrentPhoto() }
        return view
    }

    // The photo's details are bound once the view is the fragment's, where currentPhoto reads it.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val batchId = arguments?.getString(ARG_BATCH_ID)
        // Because of the isEmpty check, a batch instance that already holds its photos, e.g. when
        // its view is created again on the same instance, goes straight to showPhoto instead of
        // loading again.
        if (batchId != null && photos.isEmpty()) {
            loadBatch(view, batchId)
        } else {
            // getInt returns 0 for a missing key, and showPhoto clamps the index, so a start index
            // past the end opens the last photo.
            showPhoto(view, arguments?.getInt(ARG_START_INDEX) ?: 0)
        }
    }

    /** Loads the photos of one upload batch, then opens on the given photo id or index. */
    private fun loadBatch(view: View, batchId: String) {
        view.findViewById<View>(R.id.photoViewerLoading).visibility = View.VISIBLE
        PhotoService.getPhotos(context, batchId, 0, BATCH_PAGE_SIZE, true, object : TeamstuffCallback<PhotosResponse>() {
            override fun onResponse(response: ServiceResponse<PhotosResponse>) {
                view.findViewById<View>(R.id.photoViewerLoading).visibility = View.GONE
                val results = response.result?.results
                // An error or an empty result closes the viewer. dismissAllowingStateLoss
                // tolerates a response that arrives after state was saved, and the isAdded check
                // skips a fragment that was already removed.
                if (response.error != null || results.isNullOrEmpty()) {
                    if (isAdded) dismissAllowingStateLoss()
                    return
                }
                photos.addAll(results)
                photoAdapter.notifyDataSetChanged()
                val photoId = arguments?.getString(ARG_PHOTO_ID)
                // Ids are compared as strings, e.g. photo id 42 matches "42". A null or unmatched
                // photoId gives -1, which falls back to the start index.
                val byId = photos.indexOfFirst { it.id.toString() == photoId }
                showPhoto(view, if (byId >= 0) byId else arguments?.getInt(ARG_START_INDEX) ?: 0)
            }
        })
    }

    /** Moves the pager to the photo at index (kept within the list) and shows its details. */
    fun showPhoto(view: View, index: Int) {
        if (photos.isNotEmpty()) {
            // coerceIn keeps the index in 0..size-1, e.g. index 7 in a list of 3 becomes 2 and -1
            // becomes 0.
            view.findViewById<ViewPager>(R.id.viewpager).currentItem = index.coerceIn(0, photos.size - 1)
        }
        // Needed even when the pager does not move: setting currentItem to the page already shown,
        // such as 0 at first, fires no onPageSelected. For an empty list this blanks the panel and
        // hides both buttons.
        bindPhotoInfo(view)
    }

    private fun bindPhotoInfo(view: View) {
        val photo = currentPhoto
        view.findViewById<TextView>(R.id.photoViewerTitle).text = photo?.title
        view.findViewById<TextView>(R.id.photoViewerDescription).text = photo?.description
        // The counter is one-based, e.g. the third of five photos gets 3 and 5 as format
        // arguments.
        view.findViewById<TextView>(R.id.photoViewerCount).text = if (photo == null) "" else
            lang.getString(R.string.n_of_n, photos.indexOf(photo) + 1, photos.size)
        view.findViewById<View>(R.id.photoViewerDelete).visibility = if (photo?.currentUserCanDelete == true) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.photoViewerEdit).visibility = if (photo?.currentUserCanEdit == true) View.VISIBLE else View.GONE
    }

    private fun editCurrentPhoto() {
        val photo = currentPhoto ?: return
        val intent = Intent(context, PhotoDetailActivity::class.java)
                .putExtra(PhotoDetailActivity.extraId, photo.id)
                .putExtra(PhotoDetailActivity.extraTitle, photo.title)
                .putExtra(PhotoDetailActivity.extraDesc, photo.description)
                .putExtra(PhotoDetailActivity.extraPhotoUri, photo.imageUrl())
                .putExtra(PhotoDetailActivity.extraIsEditing, true)
        startActivityForResult(intent, EDIT_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != EDIT_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        val id = data.getIntExtra(PhotoDetailActivity.resultId, -1)
        // A result whose id, or the -1 default for a missing extra, matches no photo in the list
        // is ignored.
        val photo = photos.firstOrNull { it.id == id } ?: return
        // copy keeps every other field of the photo; only the title and description change.
        val updated = photo.copy(title = data.getStringExtra(PhotoDetailActivity.resultTitle),
                description = data.getStringExtra(PhotoDetailActivity.resultDesc))
        progressDialog.setMessage(lang.getString(R.string.saving))
        progressDialog.show()
        // Only the batch id, title and description are filled in; the other request fields are
        // null.
        val request = PhotoJobRequest.PhotoRequest(null, photo.batchId, null, updated.title, updated.description)
        // onSuccess runs PhotoUpdateCallback's own handling first and only then rebinds and tells
        // the host. The panel therefore shows whatever that handling left in photos.
        PhotoService.updatePhoto(context, id.toString(), request, object : PhotoUpdateCallback(updated, this, data) {
            override fun onSuccess(serviceResponse: ServiceResponse<com.ixbeto.teamstuff.service.response.teamstuff.PhotoJobResponse.PhotoResponse>) {
                super.onSuccess(serviceResponse)
                view?.let { bindPhotoInfo(it) }
                listener?.onPhotoReplaced(updated)
            }

            override fun onFailure(serviceResponse: ServiceResponse<com.ixbeto.teamstuff.service.response.teamstuff.PhotoJobResponse.PhotoResponse>) {
                // The parent's failure handling is not called. This closes the progress dialog and
                // shows the generic error, and photos keeps the old title and description.
                progressDialog.dismiss()
                com.ixbeto.teamstuff.ui.ToastHelper.showShortToast(context, R.string.generic_error_message)
            }
        })
    }

    /** One page a photo, each a drawee loading the photo's image. */
    inner class PhotoPagerAdapter : PagerAdapter() {
        override fun getCount() = photos.size

        override fun isViewFromObject(view: View, item: Any) = view === item

        /**
         * POSITION_NONE makes notifyDataSetChanged rebuild every page, so pages created before
         * loadBatch filled the list are replaced.
         */
        override fun getItemPosition(item: Any) = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = LayoutInflater.from(container.context).inflate(R.layout.item_photo_page, container, false)
            page.findViewById<SimpleDraweeView>(R.id.photoPageImage).setImageURI(Uri.parse(photos[position].imageUrl() ?: ""))
            container.addView(page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            container.removeView(item as View)
        }
    }

    companion object {
        private const val ARG_PHOTOS = "ARG_PHOTOS"
        private const val ARG_START_INDEX = "ARG_START_INDEX"
        private const val ARG_PHOTO_ID = "ARG_PHOTO_ID"
        private const val ARG_BATCH_ID = "ARG_BATCH_ID"
        private const val EDIT_REQUEST_CODE = 6019
        private const val BATCH_PAGE_SIZE = 50

        /** A viewer over the given photos, opened on the photo at startIndex. */
        @JvmStatic
        fun newInstance(photos: ArrayList<out PhotoUrl>, startIndex: Int) = PhotoViewerDialog().apply {
            arguments = Bundle().apply {
                // Copied into an ArrayList<PhotoUrl> so the argument is a Serializable list, which
                // onCreate reads back as one.
                putSerializable(ARG_PHOTOS, ArrayList<PhotoUrl>(photos))
                putInt(ARG_START_INDEX, startIndex)
            }
        }

        /** A viewer over the photos of one upload batch, opened on photoId, else on photoIndex. */
        @JvmStatic
        fun newInstance(photoId: String?, batchId: String, photoIndex: Int?) = PhotoViewerDialog().apply {
            arguments = Bundle().apply {
                // A null photoId never equals a photo's id string, so loadBatch then opens on the
                // index.
                putString(ARG_PHOTO_ID, photoId)
                putString(ARG_BATCH_ID, batchId)
                putInt(ARG_START_INDEX, photoIndex ?: 0)
            }
        }
    }
}
