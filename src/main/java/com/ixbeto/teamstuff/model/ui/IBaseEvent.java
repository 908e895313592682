/*
 * Declares reading and setting an event's start date and time.
 */
package com.ixbeto.teamstuff.model.ui;

import java.util.Date;

public interface IBaseEvent {

    Date getDateAndTime();

    void setDateAndTime(Date value);
}
