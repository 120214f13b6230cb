package app.filetask;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdapterTest {

   @Test
   public void castListTakesOnlyPlayersAndKeepsOneRowPerDevice() {
      DlnaDevice described = new DlnaDevice(null);
      DeviceAdapter castList = new DeviceAdapter(RuntimeEnvironment.getApplication(), 0);
      // A device without AVTransport cannot be cast to.
      assertEquals(-1, castList.addOrUpdate(described, false));
      assertEquals(0, castList.getItemCount());

      DeviceAdapter page = new DeviceAdapter(RuntimeEnvironment.getApplication(), 1);
      DlnaDevice other = new DlnaDevice(null);
      assertEquals(0, page.addOrUpdate(described, false));
      assertEquals(1, page.addOrUpdate(other, false));
      assertEquals(0, page.addOrUpdate(described, false));
      assertEquals(2, page.getItemCount());
      assertEquals(0, page.remove(described, false));
      assertEquals(-1, page.remove(described, false));
      assertEquals(other, page.getDevice(0));
   }
}
