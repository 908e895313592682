/*
 * Checks a form field value: a missing, non-string or empty value passes, as does a string
 * `TextHelper.isPhoneNumber` accepts, and anything else gets a translated error message.
 */
package com.ixbeto.teamstuff.teams.join.profile;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.dialogs.FormDialogBuilder;
import com.ixbeto.teamstuff.util.TextHelper;

import java.io.Serializable;

    final class ValueValidator implements FormDialogBuilder.Validator {

        final TranslationManager translationManager;


        ValueValidator(TranslationManager translationManager) {
            this.translationManager = translationManager;
        }


        @Override
        public final String validate(Serializable value) {

            final String str = (value instanceof String ? (String)value : null);
            CharSequence charSequence = (CharSequence)str;
            // A non-string value is cast to null above, so it takes the same passing branch as an
            // empty field.
            if ((charSequence == null || charSequence.length() == 0) || TextHelper.isPhoneNumber(str)) {
                return null;
            }
            return translationManager.getString(R.string.value_invalid, new Object[0]);
        }
    }
