/*
 * Builds one shared Jackson ObjectMapper on the first request and returns that same instance
 * afterwards. Because the getter is synchronized, concurrent first calls build it only once, and
 * all configuration is applied before the instance is stored.
 */
package com.ixbeto.teamstuff.service;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * The one ObjectMapper for the app's JSON: request and response bodies, cached responses and
 * translation files. Keys are snake_case (dateAndTime is date_and_time), unknown keys are skipped,
 * nulls are left out unless a field asks otherwise, and dates are ISO-8601 text in UTC.
 */
public final class JSONMapper {

    private static ObjectMapper instance;

    private JSONMapper() {
    }

    /**
     * Every caller shares this instance, so changing its settings at one call site changes them
     * for all.
     */
    public static synchronized ObjectMapper getInstance() {
        if (instance == null) {
            instance = new ObjectMapper()
                    .setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE)
                    .setSerializationInclusion(JsonInclude.Include.NON_NULL)
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        }
        return instance;
    }
}
