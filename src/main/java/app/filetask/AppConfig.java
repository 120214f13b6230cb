package app.filetask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The premium offer and its purchase state. No billing service is part of this build, so the
 * purchase state stays unpaid: premium features and the ad-free mode stay locked.
 */
public class AppConfig {
   private static final AppConfig instance = new AppConfig();
   private final List<PurchaseListener> listeners = new CopyOnWriteArrayList<>();

   public static AppConfig getInstance() {
      return instance;
   }

   // The premium offer is shown in the app.
   public boolean isPremiumEnabled() {
      return true;
   }

   public boolean isPremium() {
      return false;
   }

   public boolean isAdFree() {
      return this.isPremium();
   }

   public void addListener(PurchaseListener listener) {
      this.listeners.add(listener);
   }

   public void removeListener(PurchaseListener listener) {
      this.listeners.remove(listener);
   }
}
