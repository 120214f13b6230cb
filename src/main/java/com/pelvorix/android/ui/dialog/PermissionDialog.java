/*
 * Shows a list of the permissions a package requests, with optional grant and revoke through
 * PermMgrClient. show either waits on the permission manager, showing a progress dialog if the
 * wait passes 800 ms, or goes straight to showPermissionList. showPermissionList loads the rows,
 * builds the dialog and adapter, and wires row clicks. Rows live in the permissions field as JSON
 * objects with name, disable and, for service-controlled entries, key, and each load posts
 * notifyDataSetChanged through the handler. The enabled flag decides the title, whether service
 * entries are used and checkbox visibility.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.filetask.PermMgrClient;

import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.esclasses.PrefKeys;
import com.facebook.ads.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionDialog {
    private Context context;
    private String packageName;
    private boolean enabled;
    private JSONArray permissions;
    private PermissionAdapter adapter;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built this object.
     */
    private Handler handler;
    private BaseDialog dialog;
    /**
     * When true, rows merge the service's async query with the package's requested permissions;
     * when false, only local permission labels are listed.
     */
    private boolean useRemote;


    public PermissionDialog(Context context, String packageName, boolean perm_mgr_enabled, boolean useRemote) {
        this.context = context;
        this.packageName = packageName;
        handler = new Handler();
        enabled = perm_mgr_enabled;
        this.useRemote = useRemote;
    }

    private void showPermissionList() {
        // Loading starts before the adapter exists, so each load path refreshes through
        // handler.post instead of calling the adapter directly, since the adapter is only assigned
        // further down.
        loadPermissions();

        ListView listview = new ListView(context);
        listview.setSelector(R.drawable.btn_bg_light);
        listview.setDivider(context.getResources().getDrawable(R.drawable.divide_line));
        listview.setFocusable(true);
        listview.setCacheColorHint(Color.TRANSPARENT);


        dialog = new BaseDialog.Builder(context)
                .setTitle(enabled ? R.string.action_menu_perm_manager : R.string.perm_manager_permission_disabled)
                .setContentView(listview)
                .create();
        adapter = new PermissionAdapter();
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final JSONObject item = adapter.getJsonItem(position);
                // Only rows with a key are service-controlled; label-only rows ignore clicks.
                if (item.has("key")) {
                    try {
                        String perms = item.getString("key");
                        int disable = item.getInt("disable");
                        // A disable value of 0 calls revoke, and any other value calls grant.
                        // Failures are printed, and the list is reloaded either way, so the rows
                        // show the state the service reports afterwards.
                        if (disable == 0) {
                            PermMgrClient.revoke(packageName, perms);
                        } else {
                            PermMgrClient.grant(packageName, perms);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }

                    loadPermissions();
                }
            }
        });
        dialog.show();
    }

    /**
     * Stays null unless the delayed runnable in show creates it; the permission callback dismisses
     * it if present.
     */
    ProgressDialog progressDialog = null;

    private void loadPermissions() {
        if (useRemote) {
            try {
                PermMgrClient.queryAsync(packageName, PrefKeys.PERMISSION_QUERY, new PermMgrClient.ResultCallback() {
                    @Override
                    public void onResult(String json) {
                        // Any failure, including a missing perms or permission key, drops this
                        // reload and keeps the rows already shown.
                        try {

                            JSONArray permissions;
                            // With the manager disabled, no service entries are used, so every row
                            // becomes a label-only entry.
                            if (enabled) {
                                JSONObject jo = new JSONObject(json);
                                permissions = jo.getJSONArray("perms");
                            } else {
                                permissions = new JSONArray();
                            }
                            PackageManager pm = context.getPackageManager();
                            PackageInfo pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                            JSONArray permArray = new JSONArray();
                            JSONArray internalPerms = new JSONArray();
                            if (pkgInfo.requestedPermissions != null) {
                                // Entries known to the service come first; the others only get their label
                                for (String s : pkgInfo.requestedPermissions) {
                                    boolean found = false;
                                    // Every service entry whose permission matches is added, so
                                    // duplicates in the reply appear as several rows.
                                    for (int i = 0; i < permissions.length(); ++i) {
                                        JSONObject obj = permissions.getJSONObject(i);
                                        if (s.equals(obj.getString("permission"))) {
                                            permArray.put(obj);
                                            found = true;
                                        }
                                    }
                                    if (found) continue;
                                    JSONObject jo = new JSONObject();
                                    try {
                                        CharSequence label = pm.getPermissionInfo(s, 0).loadLabel(pm);
                                        jo.put("name", label);
                                        jo.put("disable", 0);
                                        internalPerms.put(jo);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        // A permission unknown to the package manager gets no row.
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Service entries whose permission is "-" are appended after the
                            // matched ones; entries that match no requested permission and are not
                            // "-" are dropped.
                            for (int i = 0; i < permissions.length(); ++i) {
                                JSONObject obj = permissions.getJSONObject(i);
                                if (obj.getString("permission").equals("-")) {
                                    permArray.put(obj);
                                }
                            }

                            // Label-only entries go last; for example, with requested A and B and
                            // a reply holding A and "-", the order is the A entry, the "-" entry,
                            // then B's label row.
                            for (int i = 0; i < internalPerms.length(); ++i) {
                                permArray.put(internalPerms.get(i));
                            }
                            final JSONArray ordered = permArray;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The new array replaces the field only inside the posted
                                    // runnable, together with the refresh.
                                    PermissionDialog.this.permissions = ordered;
                                    adapter.notifyDataSetChanged();
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Without the service, every row is a label-only entry with disable 0 and no key,
                // so no row can be toggled.
                PackageManager pm = context.getPackageManager();
                PackageInfo pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                JSONArray permArray = new JSONArray();
                JSONArray internalPerms = new JSONArray();
                if (pkgInfo.requestedPermissions != null) {
                    for (String s : pkgInfo.requestedPermissions) {
                        JSONObject jo = new JSONObject();
                        try {
                            CharSequence label = pm.getPermissionInfo(s, 0).loadLabel(pm);
                            jo.put("name", label);
                            jo.put("disable", 0);
                            internalPerms.put(jo);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                for (int i = 0; i < internalPerms.length(); ++i) {
                    permArray.put(internalPerms.get(i));
                }
                // Unlike the remote path, the field is replaced at once and only the refresh is
                // posted.
                permissions = permArray;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void show() {
        if (enabled) {
            try {
                // The progress dialog appears only if, after 800 ms, the list has not been built;
                // adapter is non-null once showPermissionList has run.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter == null) {
                            progressDialog = new ProgressDialog(context);
                            progressDialog.setCancelable(false);
                            progressDialog.setStyle(ProgressDialog.ProgressStyle.roll);
                            progressDialog.setMessage(context.getString(R.string.progress_loading));
                            progressDialog.setTitle(context.getString(R.string.action_menu_perm_manager));
                            progressDialog.show();
                        }
                    }
                }, 800);

                PermMgrClient.waitForPermission(new PermMgrClient.BoolCallback() {
                    @Override
                    public void onResult(boolean enabled) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // The callback's result replaces enabled, so the title, service entries
                        // and checkboxes follow the manager's reported state.
                        PermissionDialog.this.enabled = enabled;
                        showPermissionList();
                    }
                });
            } catch (Exception e) {
                // The list opens without the permission manager from this path.
                enabled = false;
                showPermissionList();
            }
        } else {
            showPermissionList();
        }
    }

    class PermissionAdapter extends BaseAdapter {

        /**
         * Returns null, after printing the exception, when the position holds no JSON object.
         */
        public JSONObject getJsonItem(int position) {
            JSONObject jo = null;
            try {
                jo = permissions.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jo;
        }

        @Override
        public int getCount() {
            // A null field, before the first load completes, shows an empty list.
            return permissions == null ? 0 : permissions.length();
        }

        @Override
        public Object getItem(int position) {
            return getJsonItem(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = InflaterProvider.from(context)
                        .inflate(R.layout.permission_list_item, null);
                // The icon is hidden only at inflation; recycled views keep it hidden because
                // nothing shows it again.
                view.findViewById(R.id.icon).setVisibility(View.GONE);
            }

            TextView textView = (TextView) view.findViewById(R.id.listitem_name);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.code);

            if (enabled) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }


            JSONObject item = getJsonItem(position);


            try {
                textView.setText(item.getString("name"));
                // The box is checked when disable is 0, the value for which a click calls revoke.
                boolean disable = item.getInt("disable") == 0;
                checkBox.setChecked(disable);
                int color = item.has("key") ? context.getResources().getColor(R.color.dark_red) : context.getResources().getColor(R.color.dark_orange);
                textView.setTextColor(color);
                // When both fields read, this line decides checkbox visibility and replaces the
                // enabled-based choice above: visible for keyed rows, invisible but still taking
                // space otherwise.
                checkBox.setVisibility(item.has("key") ? View.VISIBLE : View.INVISIBLE);

            } catch (JSONException e) {
                // A missing name or disable leaves the row with whatever text and check state the
                // recycled view already had.
                e.printStackTrace();
            }
            return view;
        }
    }
}
