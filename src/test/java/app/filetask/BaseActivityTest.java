package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
   public static class ApplyActivity extends BaseActivity {
      int applied;

      @Override
      protected void addMenuItems(List<ListMenuItem> items) {
         items.add(new ListMenuItem(R.drawable.icon_home_arrow, R.string.app_name).applyClickListener(item -> ++this.applied > 0));
      }
   }

   @Test
   public void menuItemsOfTheSubclassBecomeActionsAndUpFinishes() {
      ApplyActivity activity = Robolectric.buildActivity(ApplyActivity.class).setup().get();
      Menu menu = new RoboMenu(activity);
      activity.onCreateOptionsMenu(menu);

      assertEquals(activity.getString(R.string.app_name), menu.findItem(1000).getTitle().toString());
      assertTrue(activity.onOptionsItemSelected(menu.findItem(1000)));
      assertEquals(1, activity.applied);
      activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
      assertTrue(activity.isFinishing());
   }
}
