package app.filetask;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Static per-placement registry holding one Policy, an optional recommend provider and an optional
 * card list.
 */
public class AdRegistry {
    private static final HashMap<String, Policy> policies = new HashMap<String, Policy>(5);
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static Context getContext() {
        return appContext;
    }

    public static Policy getPolicy(String placement) {
        Policy policy;
        // The lock makes lookup-and-create atomic, so each placement gets a single PolicyImpl.
        synchronized (policies) {
            if (policies.containsKey(placement)) {
                policy = policies.get(placement);
            } else {
                policy = new PolicyImpl(placement);
                policies.put(placement, policy);
            }
        }
        return policy;
    }

    private static final HashMap<String, RecommendProvider> recommendProviders = new HashMap<String, RecommendProvider>(5);

    public static void putRecommendProvider(String placement, RecommendProvider provider) {
        // Replaces any earlier provider. With no provider, showNextCard skips recommends.
        recommendProviders.put(placement, provider);
    }

    static RecommendProvider getRecommendProvider(String placement) {
        return recommendProviders.get(placement);
    }

    private static final HashMap<String, List<CardData>> cardLists = new HashMap<String, List<CardData>>();

    /**
     * Returns null when nothing is registered, and nextFunctionCard treats that as an empty list.
     */
    static List<CardData> getCardList(String placement) {
        return cardLists.get(placement);
    }
}
