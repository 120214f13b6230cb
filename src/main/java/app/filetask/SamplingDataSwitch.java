/*
 * Registers the sampling data switch slot with AdManager and parses its payload into a
 * SearchKeywordConfig through ConfigLoader. Defaults are applied when the parse leaves the config
 * invalid, and null is returned if parsing throws.
 */
package app.filetask;

import com.pelvorix.android.util.AppLog;

public class SamplingDataSwitch extends AdManager {

  public SamplingDataSwitch() {
       super(AdSlot.SAMPLING_DATA_SWITCH, true);
   }

   @Override
   protected BaseConfig parseConfig(String data, int adSlot, boolean isLoadFromLocal) {
       AppLog.debug("SamplingDataSwitchCMS","data received:"+data);
         ConfigLoader loader = new ConfigLoader(new SearchKeywordConfig());
        try {
            loader.parse(data);
            if (!loader.valid) {
                loader.applyDefaults();
            }
            return loader.config;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

}
