package app.filetask;

/**
 * The name InterstitialAd and NativeAd use for ErrorLogger.
 */
public class ErrorReporter extends ErrorLogger {
}
