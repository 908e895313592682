/*
 * A single yes/no check of whether an object's required fields are filled.
 */
package com.ixbeto.teamstuff.service.request;

public interface IValidatable {
    boolean isValid();
}
