/*
 * Turns a caught Throwable into SDK events on an EventDispatcher. It records the calling frame
 * from the current thread's stack, the error's own frames up to the first one inside the SDK
 * package prefix, and the error's text. It then dispatches an SDK_ERROR bundle, followed by an
 * SDK_SHUT_DOWN bundle when the Throwable is an Error. Failures inside its two try blocks are
 * logged, not rethrown.
 */
package com.elderix.sdk.util;

import android.os.Bundle;

import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.scheduler.EventDispatcher;

import java.util.ArrayList;

public class ErrorReporter {
    public ErrorReporter() {
        super();
    }

    public static void reportError(EventDispatcher dispatcher, Throwable error) {
        boolean isFatal;
        String packagePrefix;
        StackTraceElement[] callerTrace;
        // Index into the current thread's stack trace that is taken as the caller frame; it drops
        // to the last element when the trace has fewer than three entries.
        int callerIndex = 3;
        try {
            if(AppConfig.developMode) {
                Logger.logException(error);
            }

            // Only Error subclasses count as fatal, so an exception produces the error event
            // alone.
            isFatal = error instanceof Error;
            // The prefix is the first two segments of this class's name ("com.elderix" here), with
            // that literal as fallback.
            if(ErrorReporter.class.getCanonicalName() == null) {
                packagePrefix = "com.elderix";
            }
            else {
                String[] parts = ErrorReporter.class.getCanonicalName().split("\\.");
                if(parts == null) {
                    packagePrefix = "com.elderix";
                }
                else if(parts.length <= 1) {
                    packagePrefix = "com.elderix";
                }
                else {
                    StringBuilder prefixBuilder = new StringBuilder();
                    prefixBuilder.append(parts[0]);
                    prefixBuilder.append(".");
                    prefixBuilder.append(parts[1]);
                    packagePrefix = prefixBuilder.toString();
                }
            }

            callerTrace = Thread.currentThread().getStackTrace();
            if(callerTrace.length < 3) {
                callerIndex = callerTrace.length - 1;
            }
        }
        catch(Throwable e) {
            Logger.logException(e);
            return;
        }

        StackTraceElement caller = callerTrace[callerIndex];
        try {
            StringBuilder message = new StringBuilder();
            // The message has the form "Class:method:line;", for example "com.foo.Bar:run:42;".
            message.append(caller.getClassName() + ":" + caller.getMethodName() + ":" + caller.getLineNumber());
            message.append(";");
            StackTraceElement[] errorTrace = error.getStackTrace();
            // Sent under "error_stack"; if no frame starts with the prefix, every frame of the
            // error is kept.
            ArrayList<String> frames = new ArrayList<>();
            // collect frames up to and including the first one from this SDK
            for(int i = 0; i < errorTrace.length; ++i) {
                String frame = errorTrace[i].toString();
                frames.add(frame);
                if(frame.startsWith(packagePrefix)) {
                    break;
                }
            }

            // With no dispatcher the report is still built, but nothing is sent.
            if(dispatcher != null) {
                Bundle errorEvent = new Bundle();
                // Event types are sent as enum ordinals, so the receiver must decode them with the
                // same EventType order.
                errorEvent.putInt("type", EventDispatcher.EventType.SDK_ERROR.ordinal());
                errorEvent.putString("error_reason", error.toString());
                errorEvent.putString("error_message", message.toString());
                errorEvent.putStringArrayList("error_stack", frames);
                dispatcher.dispatchEvent(errorEvent);
                if(isFatal) {
                    Bundle shutDownEvent = new Bundle();
                    shutDownEvent.putInt("type", EventDispatcher.EventType.SDK_SHUT_DOWN.ordinal());
                    dispatcher.dispatchEvent(shutDownEvent);
                }
            }
        }
        catch(Throwable e) {
            Logger.logException(e);
        }
    }
}
