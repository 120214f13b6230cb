package app.filetask;

/**
 * Told when the premium purchase state changes (registered with {@link AppConfig}).
 */
public interface PurchaseListener {
   void onPurchaseChanged(boolean purchased);
}
