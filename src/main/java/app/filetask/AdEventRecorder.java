package app.filetask;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Analytics events, all sent under the key "rec_rrppr" as a flat JSON object with action, sub and
 * source.
 */
public class AdEventRecorder {

	/**
	 * 广告不展示的原因打点
	 * 
	 * @param sub
	 *            原因类型
	 * @param source
	 *            来源
	 */
	public static void reportNoAd(int sub, String source) {
		// Here sub is PolicyImpl's integer reason code, not a string like the other events.
		try {
			JSONStringer s = new JSONStringer().object()
					.key("action").value("notad")
					.key("sub").value(sub)
					.key("source").value(source)
					.endObject();

			// On a JSONException the event is not reported and nothing is thrown, here and in
			// every method below.
			SwipeAnalytics.reportEvent(AdRegistry.getContext(), "rec_rrppr", s.toString());

		} catch (JSONException e) {
		}
	}

	/**
	 * 推荐消息卡被展示打点
	 */
	public static void reportShow(String source) {
		try {
			// The sub "submsg" marks the recommend (MsgBoxCard) card.
			JSONStringer s = new JSONStringer().object()
					.key("action").value("show")
					.key("sub").value("submsg")
					.key("source").value(source)
					.endObject();

			SwipeAnalytics.reportEvent(AdRegistry.getContext(), "rec_rrppr", s.toString());

		} catch (JSONException e) {
		}
	}

    /**
     * 功能卡被展示打点
     */
    public static void reportShowSub(String sub, String source) {
        try {
            // Here sub is the card data's report key, so each function card is counted separately.
            JSONStringer s = new JSONStringer().object()
                    .key("action").value("show")
                    .key("sub").value(sub)
                    .key("source").value(source)
                    .endObject();

            SwipeAnalytics.reportEvent(AdRegistry.getContext(), "rec_rrppr", s.toString());

        } catch (JSONException e) {
        }
    }	
	
	/**
	 * 推荐消息卡被点击打点
	 */
	public static void reportClick(String source) {
		try {
			JSONStringer s = new JSONStringer().object()
					.key("action").value("click")
					.key("sub").value("submsg")
					.key("source").value(source)
					.endObject();

			SwipeAnalytics.reportEvent(AdRegistry.getContext(), "rec_rrppr", s.toString());

		} catch (JSONException e) {
		}
	}
	
    /**
     * 功能卡被点击打点
     */
    public static void reportClickSub(String sub, String source) {
        try {
            JSONStringer s = new JSONStringer().object()
                    .key("action").value("click")
                    .key("sub").value(sub)
                    .key("source").value(source)
                    .endObject();

            SwipeAnalytics.reportEvent(AdRegistry.getContext(), "rec_rrppr", s.toString());

        } catch (JSONException e) {
        }
    }

	/**
	 * 小熊展示打点
	 */
	public static void reportShowEar(String source) {
		try {
			// The sub "subear" marks the bear card.
			JSONStringer s = new JSONStringer().object()
					.key("action").value("show")
					.key("sub").value("subear")
					.key("source").value(source)
					.endObject();

			SwipeAnalytics.reportEvent(AdRegistry.getContext(), "rec_rrppr", s.toString());

		} catch (JSONException e) {
		}
	}
	
    /**
     * 广告卡展示打点
     */
    public static void reportShowAd(String type, String source) {
        try {
            // Ad events add a "type" key holding the ad's source type.
            JSONStringer s = new JSONStringer().object()
                    .key("action").value("show")
                    .key("sub").value("subad")
                    .key("type").value(type)
                    .key("source").value(source)
                    .endObject();

            SwipeAnalytics.reportEvent(AdRegistry.getContext(), "rec_rrppr", s.toString());

        } catch (JSONException e) {
        }
    }

	/**
	 * 小熊点击打点
	 */
	public static void reportClickEar(String source) {
		try {
			JSONStringer s = new JSONStringer().object()
					.key("action").value("click")
					.key("sub").value("subear")
					.key("source").value(source)
					.endObject();

			SwipeAnalytics.reportEvent(AdRegistry.getContext(), "rec_rrppr", s.toString());

		} catch (JSONException e) {
		}
	}
	
    /**
     * 广告卡被点击打点
     */
    public static void reportClickAd(String type, String source) {
        try {
            JSONStringer s = new JSONStringer().object()
                    .key("action").value("click")
                    .key("sub").value("subad")
                    .key("type").value(type)
                    .key("source").value(source)
                    .endObject();

            SwipeAnalytics.reportEvent(AdRegistry.getContext(), "rec_rrppr", s.toString());

        } catch (JSONException e) {
        }
    }	
	

}
