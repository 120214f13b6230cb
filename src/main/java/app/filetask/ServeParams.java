package app.filetask;

/**
 * Options a caller may attach to a serve request. The SDK's own callers attach none.
 */
public class ServeParams {
}
