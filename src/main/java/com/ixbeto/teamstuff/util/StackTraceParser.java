/*
 * Formats an uncaught exception for analytics as the thread name followed by the full printed
 * stack trace, including the causes that printStackTrace writes. A single shared instance is
 * exposed through INSTANCE.
 */
package com.ixbeto.teamstuff.util;

import com.google.android.gms.analytics.ExceptionParser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

final class StackTraceParser implements ExceptionParser {

    public static final StackTraceParser INSTANCE = new StackTraceParser();

    private StackTraceParser() {
    }


    @Override
    public String getDescription(String threadName, Throwable throwable) {
        StringBuilder builder = new StringBuilder();
        builder.append("Thread: ");
        builder.append(threadName);
        builder.append(", Stacktrace: ");
        StringWriter sw = new StringWriter();
        // printStackTrace output is captured in memory through the StringWriter; closing the
        // PrintWriter flushes it before the text is read.
        try (PrintWriter pw = new PrintWriter((Writer) sw)) {
            throwable.printStackTrace(pw);
        }
        String stackTrace = sw.toString();
        builder.append(stackTrace);
        return builder.toString();
    }
}
