/*
 * Carries the mobile translation pack id for an update.
 */
package com.ixbeto.teamstuff.service.request;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

public class TranslationPackIdUpdateRequest {

    /**
     * Written even when null instead of being omitted.
     */
    @JsonSerialize(include = JsonSerialize.Inclusion.ALWAYS)
    public final Long mobileTranslationPackId;

    public TranslationPackIdUpdateRequest(Long mobileTranslationPackId) {
        this.mobileTranslationPackId = mobileTranslationPackId;
    }
}
