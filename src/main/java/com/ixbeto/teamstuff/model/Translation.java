/*
 * Describes one translation pack: its id, language and display names, owner, ranking, version and
 * a map of string keys to translated text. It also provides a built-in English default and the
 * file name under which a given version is stored.
 */
package com.ixbeto.teamstuff.model;

import com.ixbeto.teamstuff.TranslationManager;

import java.util.Map;

public class Translation {
    public Long id;
    public String languageName;
    public String name;
    public String ownerPublicName;
    public String ranking;
    public Long versionNum;
    public Map<String, String> strings;

    public Translation() {

    }

    public Translation(final Long id, final String languageName, final String name, final String ownerPublicName, final String ranking, final Long versionNum, final Map<String, String> strings) {
        this.id = id;
        this.languageName = languageName;
        this.name = name;
        this.ownerPublicName = ownerPublicName;
        this.ranking = ranking;
        this.versionNum = versionNum;
        this.strings = strings;
    }

    /**
     * Built-in English entry. It uses TranslationManager.NO_ID as its id and version 1, and has no
     * strings map, so strings is null.
     */
    public static final Translation DEFAULT = new Translation(TranslationManager.NO_ID, "English", "English", "Teamstuff", null, 1L, null);

    /**
     * Combines id and version, so id 12 with versionNum 3 gives "teamstuff.com_12_3.json". A null
     * id or version appears as "null" in the name.
     */
    public String getFilename() {
        return "teamstuff.com_" + id + "_" + versionNum + ".json";
    }
}
