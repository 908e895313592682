package com.ixbeto.teamstuff.teams.join.profile;

import com.ixbeto.teamstuff.dialogs.FormDialogBuilder;

import java.io.Serializable;

/**
 * Accepts every value: validate always returns null, meaning no error.
 */
final class NoValidationAlt implements FormDialogBuilder.Validator {

        public static final NoValidationAlt INSTANCE = new NoValidationAlt();


        @Override
        public String validate(Serializable value) {
            final String str = (value instanceof String ? (String)value : null);
            return null;
        }
    }
