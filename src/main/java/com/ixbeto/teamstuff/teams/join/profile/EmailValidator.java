/*
 * Checks a form field value: a missing, non-string or empty value passes, as does a string
 * `TextHelper.isEmailAddress` accepts, and anything else gets a translated error message.
 */
package com.ixbeto.teamstuff.teams.join.profile;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.dialogs.FormDialogBuilder;
import com.ixbeto.teamstuff.util.TextHelper;

import java.io.Serializable;

    final class EmailValidator implements FormDialogBuilder.Validator {

        final TranslationManager translationManager;


        EmailValidator(TranslationManager translationManager) {
            this.translationManager = translationManager;
        }

        @Override
        public final String validate(Serializable value) {
            final String str = (value instanceof String ? (String)value : null);

            CharSequence charSequence = (CharSequence)str;
            // A null return means the value passed, so a field left blank is never reported as an
            // error.
            if ((charSequence == null || charSequence.length() == 0) || TextHelper.isEmailAddress(str)) {
                return null;
            }
            return translationManager.getString(R.string.email_invalid, new Object[0]);
        }
    }
