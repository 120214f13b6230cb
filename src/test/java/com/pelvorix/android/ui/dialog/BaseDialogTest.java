package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {
   private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

   @Test
   public void builderButtonsReportTheirChoiceAndOnlyTheirListenerCloses() {
      final List<Integer> clicks = new ArrayList<>();
      BaseDialog dialog = new BaseDialog.Builder(this.activity).setTitle("Delete").setMessage("Delete 2 files?")
            .setPositiveButton("OK", (d, which) -> clicks.add(which)).setNegativeButton("Cancel", null).show();

      assertEquals("Delete", ((TextView) dialog.findViewById(com.pelvorix.android.pop.R.id.title_container)).getText().toString());
      dialog.getConfirmButton().performClick();
      assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
      assertTrue(dialog.isShowing());
      dialog.findViewById(com.pelvorix.android.pop.R.id.buttonNegative).performClick();
      assertFalse(dialog.isShowing());
      assertEquals(View.GONE, dialog.findViewById(com.pelvorix.android.pop.R.id.buttonNeutral).getVisibility());
   }

   @Test
   public void selectableItemsToggleAndAlertDialogClosesAfterItsButton() {
      final boolean[] checked = {true, false};
      BaseDialog dialog = new BaseDialog(this.activity);
      dialog.setSelectable(true);
      dialog.setItems(null, new String[] {"Pictures", "Music"}, checked, (d, which) -> checked[which] = !checked[which]);
      dialog.show();
      ListView list = (ListView) dialog.mContentView;
      list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
      assertTrue(checked[1]);
      assertTrue(list.isItemChecked(0));

      AppAlertDialog alert = new AppAlertDialog.Builder(this.activity).setTitle("Name").setPositiveButton("OK", (d, which) -> { }).create();
      alert.show();
      alert.getConfirmButton().performClick();
      assertFalse(alert.isShowing());
   }
}
