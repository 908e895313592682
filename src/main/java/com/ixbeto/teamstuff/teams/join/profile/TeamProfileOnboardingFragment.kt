/*
 * A page built through the companion factories stores its flags and member in the arguments and
 * keeps the caller's member instance in boundMember. Taps on the photo start an ImagePicker whose
 * results come back through onActivityResult and, as ImageSelectorCallback, onImageSelected. Taps
 * on the edit button open a form dialog whose submit writes name, nickname, phone and invite email
 * into member; both paths refresh the view through bindDetails. member, pair, isSaveImage and
 * imageUri are the page's results, and the chosen image, invite email and picker are kept across
 * recreation in the saved state.
 */
package com.ixbeto.teamstuff.teams.join.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.TranslationManager
import com.ixbeto.teamstuff.dialogs.FormDialogBuilder
import com.ixbeto.teamstuff.image.picker.ImagePicker
import com.ixbeto.teamstuff.model.Member
import com.ixbeto.teamstuff.ui.TRTextView
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView
import com.ixbeto.teamstuff.util.setVisibleOrGone
import java.io.IOException

/**
 * One page of the profile onboarding after joining a team: a member's photo and details. The
 * details are edited in a form dialog and written straight into the member, which the activity
 * saves at the end. Pages for further members (children) also ask for the email address of
 * another parent to invite as a profile owner.
 */
class TeamProfileOnboardingFragment : Fragment(), ImagePicker.ImageSelectorCallback {

    companion object {
        val tag = "TeamProfileOnboardingFragment"
        private const val memberKey = "ARG_MEMBER"
        private const val inviteKey = "ARG_INVITE"
        private const val ownerPageKey = "ARG_OWNER_PAGE"
        private const val additionalKey = "ARG_ADDITIONAL"
        private const val nameField = "FIELD_NAME"
        private const val nicknameField = "FIELD_NICKNAME"
        private const val phoneField = "FIELD_PHONE"
        private const val inviteField = "FIELD_INVITE"
        private const val imageUriKey = "STATE_IMAGE_URI"
        private const val saveImageKey = "STATE_SAVE_IMAGE"
        private const val pickerKey = "STATE_IMAGE_PICKER"

        /** The user's own page when more members follow. */
        fun createFor(member: Member): TeamProfileOnboardingFragment = build(member, ownerPage = true)

        /**
         * A further member's page. The invitation pre-fills the other parent's address; the
         * owner's sharing choice is taken over for the member.
         */
        fun create(member: Member, invitation: Pair<Member?, String?>?, sharedContactDetails: Boolean?): TeamProfileOnboardingFragment {
            // The owner's sharing choice is written into the member before its arguments are
            // built; null keeps the member's own value.
            sharedContactDetails?.let { member.sharedContactDetails = it }
            // invitation?.second pre-fills the address; a null invitation leaves it empty.
            return build(member, additional = true, invite = invitation?.second)
        }

        /** The only page, for a single member. */
        fun createDefault(member: Member): TeamProfileOnboardingFragment = build(member)

        private fun build(member: Member, ownerPage: Boolean = false, additional: Boolean = false, invite: String? = null) =
                TeamProfileOnboardingFragment().apply {
                    // boundMember keeps the very instance the caller passed, so edits on this page
                    // reach the caller's member.
                    boundMember = member
                    arguments = Bundle().apply {
                        putParcelable(memberKey, member)
                        putBoolean(ownerPageKey, ownerPage)
                        putBoolean(additionalKey, additional)
                        putString(inviteKey, invite)
                    }
                }
    }

    /**
     * The member edited on this page: the activity's own instance, which it saves at the end, or
     * after recreation the copy from the arguments.
     */
    private var boundMember: Member? = null
    /**
     * Falls back to the arguments and caches that member on first access; it throws when the
     * fragment has no arguments.
     */
    val member: Member
        get() = boundMember ?: arguments!!.getParcelable<Member>(memberKey)!!.also { boundMember = it }
    /**
     * False when arguments are missing; it decides the invite field, the invite group and whether
     * pair is set.
     */
    private val additional by lazy { arguments?.getBoolean(additionalKey) ?: false }
    private var inviteEmail: String? = null

    /** The member with the address of the parent to invite, on pages for further members. */
    val pair: Pair<Member?, String?>?
        get() = if (additional) Pair(member, inviteEmail) else null

    /** True once a new photo was chosen; the activity then uploads [imageUri]. */
    var isSaveImage = false
        private set
    var imageUri: Uri? = null
        private set

    private var imagePicker: ImagePicker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved value wins over the argument, so an address edited on this page survives
        // recreation.
        inviteEmail = savedInstanceState?.getString(inviteKey) ?: arguments?.getString(inviteKey)
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable(imageUriKey)
            isSaveImage = savedInstanceState.getBoolean(saveImageKey)
            // The restored picker gets this fragment set as its listener again, so a pick still in
            // progress reports to the new instance.
            imagePicker = savedInstanceState.getParcelable<ImagePicker>(pickerKey)?.also { it.setListener(this) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(inviteKey, inviteEmail)
        outState.putParcelable(imageUriKey, imageUri)
        outState.putBoolean(saveImageKey, isSaveImage)
        // imagePicker is null until a photo was picked at least once, and null is stored then.
        outState.putParcelable(pickerKey, imagePicker)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_team_profile_onboarding, container, false)
        view.findViewById<ProfilePhotoView>(R.id.photo).setOnClickListener { pickPhoto() }
        view.findViewById<TRTextView>(R.id.editDetailsBtn).setOnClickListener { showDetailsForm() }
        view.findViewById<CompoundButton>(R.id.shareContactSwitch).apply {
            isChecked = member.sharedContactDetails
            // The switch writes into member immediately; there is no separate save step on this
            // page.
            setOnCheckedChangeListener { _, checked -> member.sharedContactDetails = checked }
        }
        view.findViewById<View>(R.id.inviteGroup).setVisibleOrGone(additional)
        bindDetails(view)
        return view
    }

    private fun bindDetails(view: View) {
        val photo = view.findViewById<ProfilePhotoView>(R.id.photo)
        // A newly chosen image wins over the member's stored photo.
        if (imageUri != null) photo.imageLoader.loadUrl(imageUri.toString()) else photo.setImageSource(member)
        view.findViewById<TextView>(R.id.memberName).text = member.nameOrNickname
        // Nickname, phone and invite email show as empty text when null.
        view.findViewById<TextView>(R.id.memberNickname).text = member.nickname ?: ""
        view.findViewById<TextView>(R.id.memberPhone).text = member.phoneNumber ?: ""
        view.findViewById<TextView>(R.id.inviteEmail).text = inviteEmail ?: ""
    }

    private fun showDetailsForm() {
        val context = context ?: return
        val lang = TranslationManager.getInstance(context)
        val builder = FormDialogBuilder(context)
                .addField(lang.getString(R.string.name), nameField, member.name, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS, NoValidation.INSTANCE)
                .addField(lang.getString(R.string.nickname), nicknameField, member.nickname, InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS, NoValidation.INSTANCE)
                .addField(lang.getString(R.string.phone_number), phoneField, member.phoneNumber, InputType.TYPE_CLASS_PHONE, ValueValidator(lang))
        // Only further members' pages get the invite field, checked by EmailValidator; name and
        // nickname are not validated, the phone is checked by ValueValidator.
        if (additional) {
            builder.addField(lang.getString(R.string.profile_invite_email), inviteField, inviteEmail,
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, EmailValidator(lang))
        }
        builder.build(lang.getString(R.string.profile_edit_details), lang.getString(R.string.save), lang.getString(R.string.cancel),
                object : FormDialogBuilder.SubmitListener {
                    override fun onSubmit(data: Bundle) {
                        // Values are taken from the form as given and replace the member's fields
                        // directly.
                        member.name = data.getString(nameField)
                        member.nickname = data.getString(nicknameField)
                        member.phoneNumber = data.getString(phoneField)
                        if (additional) inviteEmail = data.getString(inviteField)
                        // The dialog can outlive the view, so the page is only rebound when it
                        // still has one.
                        view?.let { bindDetails(it) }
                    }
                }).show()
    }

    private fun pickPhoto() {
        // Each tap makes a new picker that replaces the earlier one, so only the latest pick's
        // results are handled.
        val picker = ImagePicker(this, R.string.profile_photo)
        imagePicker = picker
        try {
            picker.pickImage(this)
        } catch (e: IOException) {
            // The IOException is only printed, and the page keeps its current photo.
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val picker = imagePicker
        // Cancelled results, and results arriving while no picker exists, are ignored.
        if (resultCode == Activity.RESULT_OK && picker != null) {
            when (requestCode) {
                ImagePicker.REQUEST_PICKER_IMAGE -> picker.handleResult(this, data)
                ImagePicker.REQUEST_CROPPER -> picker.setResultUri(data)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onImageSelected(uri: Uri?) {
        // A null uri leaves any earlier choice in place.
        if (uri == null) return
        imageUri = uri
        // isSaveImage stays true from now on, since nothing here resets it.
        isSaveImage = true
        view?.let { bindDetails(it) }
    }
}
