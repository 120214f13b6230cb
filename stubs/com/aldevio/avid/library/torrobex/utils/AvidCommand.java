package com.aldevio.avid.library.torrobex.utils;

/**
 * Stand-in for the viewability library's JavaScript commands to its bridge in the ad web view.
 */
public class AvidCommand {
    public static String formatJavaScript(String script) {
        return "javascript: " + script;
    }

    public static String setNativeViewState(String state) {
        return "avidBridge.setNativeViewState(" + state + ")";
    }

    public static String publishVideoEvent(String event) {
        return "avidBridge.publishVideoEvent('" + event + "')";
    }
}
