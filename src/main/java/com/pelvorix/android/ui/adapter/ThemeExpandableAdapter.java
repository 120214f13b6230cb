/*
 * Supplies an expandable list whose group rows each show an icon and a title from a GroupItem, and
 * whose child rows each show one string. When hasHeader is set, group 0 uses a separate header
 * layout and has no children, so group n reads children entry n-1; otherwise group n reads
 * children entry n. When the header view is first inflated it gets an UnlockManager click
 * listener, but only while the "lock_summer_theme" lock is set. That listener's callback reports a
 * statistics event.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.unlock.LockPrefs;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeExpandableAdapter extends BaseExpandableListAdapter
{

    /**
     * The lists are stored as given. With a header, children needs one entry per non-header group,
     * which is one fewer than groups.
     */
    public ThemeExpandableAdapter(Context context, boolean hasHeader , List<GroupItem> groups, List<List<String>> children)
    {
        this.context = context;
        this.hasHeader = hasHeader;
        this.groups = groups;
        this.children = children;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition,int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // A new row view is inflated only when the list offers none to reuse.
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.expanding_child_layout, null);
        }
        TextView t = (TextView)convertView.findViewById(R.id.description);
        if(hasHeader)
        {
            // Group 0 is the header, so child lists are shifted by one.
            if(groupPosition >= 1 && groupPosition <= groups.size() - 1)
                t.setText((String) getChild(groupPosition - 1, childPosition));
        } else
        {
            t.setText((String) getChild(groupPosition, childPosition));
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // With a header and three groups, position 0 gives 0, positions 1 and 2 give the sizes of
        // children entries 0 and 1, and any later position also gives 0.
        if(hasHeader)
        {
            if(groupPosition >= 1 && groupPosition <= groups.size() - 1)
                return children.get(groupPosition - 1).size();
            else
                return 0;
        } else
        {
            return children.get(groupPosition).size();
        }
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public int getGroupType(int groupPosition)
    {
        // Type 0 marks the header and type 1 every other row, so recycled views are only handed
        // back for rows with the same layout.
        int type = 1;
        if(hasHeader && groupPosition == 0)
            type = 0;
        return type;
    }

    @Override
    public int getGroupTypeCount()
    {
        return 3;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,ViewGroup parent)
    {
        int type = getGroupType(groupPosition);
        GroupItem i = (GroupItem)getGroup(groupPosition);
        // The lock listener is attached only at inflation, so a recycled header view keeps
        // whatever listener it already has.
        if(convertView == null)
            if(type==0)
            {
                convertView = inflater.inflate(R.layout.expanding_header, null);
                bindLockClick(convertView);
            }
            else
            {
                convertView = inflater.inflate(R.layout.expanding_group_layout, null);
            }
        ImageView icon = (ImageView)convertView.findViewById(R.id.theme_icon);
        // These ints go to setImageResource and setText(int), so they are read as resource ids.
        // Both layouts need views with the ids theme_icon and logo.
        icon.setImageResource(i.icon);
        TextView t = (TextView)convertView.findViewById(R.id.logo);
        t.setText(i.title);
        return convertView;
    }


    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    /**
     * If building the JSON fails, the stack trace is printed and no event is sent.
     */
    private void reportSummerThemeClick()
    {
        try {
            JSONObject args = new JSONObject();
            args.put("function", "summer_theme");
            StatisticsManager.getInstance().reportEvent("whatsnew_click", args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Once the lock is cleared, the header gets no listener from here. While it is set, the
     * listener UnlockManager builds from the context, lock id, trace and scene name is cast and
     * attached. The inner listener only reports the click.
     */
    private void bindLockClick(View view) {
        if (LockPrefs.isLocked("lock_summer_theme", true)) {
            UnlockManager.Builder builder = new UnlockManager.Builder();
            builder.setContext(context).setLockId("lock_summer_theme").setTrace(TraceRoute.create("updateMsg", "lock_summer_theme")).setSceneName("updateMsg").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reportSummerThemeClick();
                }
            });
            view.setOnClickListener((View.OnClickListener) UnlockManager.getInstance().createClickListener(builder));
        }
    }

    /**
     * These fields are public and read on every call, so reassigning them changes what the adapter
     * returns.
     */
    public List<GroupItem> groups;
    public List<List<String>> children;
    public boolean hasHeader;
    public Context context;
    public LayoutInflater inflater;
}
