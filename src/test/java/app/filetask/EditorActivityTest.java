package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.FileOpenIntents;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.StatsReporter;
import com.rennenia.common.widget.dialog.CustomDialog;
import com.rennenia.common.widget.dialog.ItemAdapter;
import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;
import com.rennenia.editor.v2.widget.text.EditAreaView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The stats singletons keep the Application of the test that made them. */
    @After
    public void forgetStatsSingletons() throws Exception {
        for (Class<?> type : new Class<?>[] {StatisticsManager.class, StatsReporter.class, com.dianxinos.dxservice.core.b.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Opens the file as the file list's opener does: a view intent that resolves to the editor. */
    private EditorActivity open(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(EditorActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(EditorActivity.class, intent.setClassName(app, info.activityInfo.name)).setup().get();
    }

    /** Clicks the row of a dialog's list as the user does. */
    private static void clickRow(CustomDialog dialog, int position) {
        RecyclerView list = dialog.findView(R.id.contentRecyclerView);
        ItemAdapter adapter = (ItemAdapter) list.getAdapter();
        AbstractDialogViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    @Test
    public void textFileOpensEditsAndSavesBack() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // As the file list's opener hands it on
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, FileOpenIntents.create(app, file.getPath())).setup().get();
        EditAreaView editArea = activity.findViewById(R.id.je_edit_area);
        assertEquals("hello", editArea.getText().toString());

        editArea.getText().append(" world");
        assertEquals("*notes.txt", activity.getTitle().toString());
        shadowOf(activity).clickMenuItem(BaseEditorActivity.MENU_SAVE);
        assertEquals("hello world", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals("notes.txt", activity.getTitle().toString());
    }

    // A free mode applies at once; a special one stays locked while unpaid and offers the premium
    // page instead, reported through the app's statistics.
    @Test
    public void specialSyntaxModeNeedsPremium() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Main.kt");
        Files.write(file.toPath(), "fun main() {}".getBytes(StandardCharsets.UTF_8));
        EditorActivity activity = open(file);

        shadowOf(activity).clickMenuItem(BaseEditorActivity.MENU_MODE);
        clickRow((CustomDialog) ShadowDialog.getLatestDialog(), 10);
        assertEquals("Java", activity.getActionBar().getSubtitle());

        shadowOf(activity).clickMenuItem(BaseEditorActivity.MENU_MODE);
        clickRow((CustomDialog) ShadowDialog.getLatestDialog(), 14);
        assertEquals("Java", activity.getActionBar().getSubtitle());
        CustomDialog offer = (CustomDialog) ShadowDialog.getLatestDialog();
        offer.findView(R.id.positiveBtn).performClick();
        Intent premium = shadowOf(app).getNextStartedActivity();
        assertEquals("com.pelvorix.action.EDITOR_GO_PREMIUM_PAGE", premium.getAction());
        assertEquals(BaseEditorActivity.PREMIUM_FROM_SYNTAX_MODE, premium.getIntExtra("from", 0));

        // The last event: the offer's click, with the mode asked for.
        JSONArray events = StatisticsManager.getInstance().getPendingEvents();
        JSONObject last = events.getJSONObject(events.length() - 1);
        assertEquals("je_gpd", last.getString("key"));
        assertEquals("click Kotlin", last.getJSONObject("value").getString("action") + " " + last.getJSONObject("value").getString("hltype"));
    }

    // configure names the first missing setter and keeps the configuration in force.
    @Test
    public void configureRefusesMissingParams() {
        try {
            EditorFacade.configure(new EditorFacade.Params().setContext(app).setIsSupportPremium(true).setIsPremium(true));
            assertTrue(false);
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("setIODelegate"));
        }
        assertFalse(EditorFacade.isPremium());
        assertNull(EditorFacade.getUriPath(Uri.parse("content://x/y")));
    }
}
