package com.ixbeto.teamstuff.service.request;

/**
 * Both constructors set signUpLocation and apiKey identically. Keep them matching when either one
 * changes.
 */
public final class SignUpRequest {

    public final String signUpLocation;
    public final boolean apiKey;
    public final String email;
    public final String nickname;
    public final String password;
    public final int acceptedTermsConditionsVersion;

    /**
     * The short form fixes nickname to "Unknown" and the terms version to 2.
     */
    public SignUpRequest(String email, String password) {
        this.signUpLocation = "ts_android";
        this.apiKey = true;
        this.email = email;
        this.nickname = "Unknown";
        this.password = password;
        this.acceptedTermsConditionsVersion = 2;
    }

    /**
     * The sign up location is always "ts_android"
     *
     * @param email of the user
     * @param nickname of the user
     * @param password of the user
     * @param acceptedTermsConditionsVersion latest version the user has accepted
     */
    public SignUpRequest(String email, String nickname, String password, int acceptedTermsConditionsVersion){
        this.signUpLocation = "ts_android";
        this.apiKey = true;
        this.email = email;
        this.nickname = nickname;
        this.password = password;
        this.acceptedTermsConditionsVersion = acceptedTermsConditionsVersion;
    }
}
