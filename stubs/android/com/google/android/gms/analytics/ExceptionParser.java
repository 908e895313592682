// Stand-in for Google Analytics' ExceptionParser (play-services-analytics-impl is not served):
// turns an uncaught exception into the description an exception hit carries.
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
