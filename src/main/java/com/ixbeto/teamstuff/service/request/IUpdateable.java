/*
 * Compares a request with another of its type; true means they differ.
 */
package com.ixbeto.teamstuff.service.request;

public interface IUpdateable<T> {
    boolean isUpdated(T other);
}
