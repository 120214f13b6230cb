/*
 * Builds a file search dialog with a name field and two filter rows, size and date. The name field
 * offers recent searches. Each filter row is bound to a FilterItem that shows a single-choice
 * list. A preset choice writes fixed bounds into sizeRange or dateRange. The last choice opens a
 * custom range dialog, which inserts a new labelled entry. The constructor builds everything at
 * once: the dialog, then the path resolved from the incoming intent's CURRENT_WORKING_PATH, then
 * the filters. On OK the bounds are read and a result Intent, carrying the caller's SEARCH_TABID,
 * is passed through deliver to the listener.
 */
package app.filetask;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Builds the search filter dialog. On OK it joins the path, the name typed and any size and date
 * bounds into one "SEARCH_PATTERN" string of key=value pairs separated by "&&", and passes a new
 * Intent to the listener.
 */
public class SearchDialog {
    /**
     * Created once in buildDialog; show and deliver both act on this same instance.
     */
    private BaseDialog dialog;
    private TableLayout tableLayout;
    Context context;
    private AutoCompleteTextView nameView;
    /**
     * Found in setupFilters; each label shows the currently chosen option text of its filter.
     */
    private TextView sizeLabel = null;
    private TextView dateLabel = null;
    /**
     * Taken from the incoming intent and replaced by its canonical form when it is a local path.
     */
    private String searchPath;
    private Intent intent;
    /**
     * Byte bounds; -1 means no bound, and only bounds above 0 reach the search pattern.
     */
    SearchCriteria.Range sizeRange = new SearchCriteria.Range();

    /**
     * Bounds in epoch milliseconds, kept by the same -1 and above-0 rules as sizeRange.
     */
    SearchCriteria.Range dateRange = new SearchCriteria.Range();

    private SearchListener listener;

    /**
     * Called only for OK with a non-empty name; Cancel dismisses without calling it.
     */
    public static interface SearchListener {
        void onResult(Intent intent);
    }

    /**
     * Binds a label to the entries of a string array resource. The last entry always stays the one
     * that opens the custom range dialog. Subclasses turn the chosen index into range bounds.
     */
    abstract class FilterItem {
        /**
         * Index of the last accepted entry, so the label can be restored when the custom dialog is
         * cancelled.
         */
        protected int selected = 0;
        protected TextView anchorView;
        protected int count = 0;
        protected List<String> options;
        /**
         * String resource id used as the title of the choice list.
         */
        protected int fallback;

        FilterItem(final TextView anchor, int array, int dialog) {
            this.fallback = dialog;
            options = new ArrayList<String>();
            options.addAll(Arrays.asList(context.getResources().getStringArray(array)));
            View.OnClickListener l = new View.OnClickListener() {
                public void onClick(View v) {
                    // The entry whose text matches the current label is shown as checked.
                    new BaseDialog.Builder(context)
                            .setTitle(fallback)
                            .setSingleChoiceItems(options.toArray(new String[0]), options.indexOf(anchor.getText()),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The label changes before the callback, so a subclass
                                            // sees the new text already shown.
                                            anchor.setText(options.get(which));
                                            onOptionSelected(which,
                                                    options.get(which));
                                            dialog.dismiss();
                                        }
                                    }).show();
                }
            };
            // The click listener goes on the enclosing row when there is one, so the whole row
            // opens the list.
            LinearLayout ll = (LinearLayout) anchor.getParent();
            if (ll != null) {
                ll.setOnClickListener(l);
            } else {
                anchor.setOnClickListener(l);
            }
            count = options.size();
            anchorView = anchor;
        }

        abstract void onOptionSelected(int which, Object obj);


        protected int getOptionCount() {
            return options.size();
        }

        /**
         * Unit indexes for the custom dialog, shared by both unit buttons and read when OK is
         * pressed.
         */
        private int minIndex;
        private int maxIndex;

        /**
         * Builds a label "min unit - max unit" and drops any side whose value is 0 or less. For
         * example 128 KB and 512 MB give "128 KB - 512 MB", and 0 and 5 MB give " - 5 MB". The
         * entry is inserted just before the last one, so the custom trigger stays last. With 7
         * entries the new one lands at index 6, and selected becomes 8 - 2 = 6.
         */
        protected void addCustomOption(int minValue, String minUnit, int maxValue, String maxUnit) {
            String label = "";
            if (minValue > 0) {
                label = minValue + " " + minUnit;
            }

            label = label + " - ";

            if (maxValue > 0) {
                label = label + maxValue + " " + maxUnit;
            }

            options.add(options.size() - 1, label);

            selected = getOptionCount() - 2;
            anchorView.setText(options.get(selected));
        }

        /**
         * Needs a non-empty choices array, because choices[minIndex] is read at once. Both indexes
         * start at the last unit each time the dialog is built, and values of -1 leave the number
         * fields empty.
         */
        protected BaseDialog.Builder buildCustomDialog(final String[] choices, String title, int min, int max) {
            View layout = InflaterProvider.from(context).inflate(
                    R.layout.search_filter_select_range, null);

            final Button maxButton = (Button) layout.findViewById(R.id.btnFrom);
            final Button minButton = (Button) layout.findViewById(R.id.btnTo);

            if (choices.length > 0) {
                minIndex = choices.length - 1;
                maxIndex = choices.length - 1;
            }

            minButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new BaseDialog.Builder(context)
                            .setTitle(R.string.select_one)
                            .setSingleChoiceItems(choices, minIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            minIndex = which;
                            minButton.setText(choices[minIndex]);
                            dialog.dismiss();
                        }

                    }).show();
                }

            });
            minButton.setText(choices[minIndex]);

            maxButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new BaseDialog.Builder(context)
                            .setTitle(R.string.select_one)
                            .setSingleChoiceItems(choices, maxIndex, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            maxIndex = which;
                            maxButton.setText(choices[maxIndex]);
                            dialog.dismiss();
                        }

                    }).show();
                }

            });
            maxButton.setText(choices[maxIndex]);

            final EditText minText = (EditText) layout.findViewById(R.id.etFromValue);
            final EditText maxText = (EditText) layout.findViewById(R.id.etToValue);

            if (min > -1) {
                minText.setText("" + min);
            }

            if (max > -1) {
                maxText.setText("" + max);
            }

            BaseDialog.Builder builder = new BaseDialog.Builder(context);
            builder.setTitle(title);
            builder.setContentView(layout);
            builder.setPositiveButton(R.string.menu_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // A field that fails to parse stays 0, which addCustomOption treats as no
                    // bound on that side.
                    int a = 0, b = 0;
                    try {
                        a = Integer.parseInt(minText.getText().toString());
                    } catch (Exception e) {
                    }
                    ;
                    try {
                        b = Integer.parseInt(maxText.getText().toString());
                    } catch (Exception e) {
                    }
                    ;
                    // The first number is paired with the unit chosen on the btnFrom button, and
                    // the second with the btnTo button's unit.
                    addCustomOption(a, choices[maxIndex], b, choices[minIndex]);
                    dialog.dismiss();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel puts back the previous label and reruns the callback, so the range
                    // again matches what is shown.
                    anchorView.setText(options.get(selected));
                    onOptionSelected(selected, anchorView.getText());
                    dialog.dismiss();
                }
            }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                // Back or a tap outside behaves the same as Cancel.
                public void onCancel(DialogInterface dialog) {
                    anchorView.setText(options.get(selected));
                    onOptionSelected(selected, anchorView.getText());
                }
            });

            return builder;
        }

    }

    class SizeFilterItem extends FilterItem {
        SizeFilterItem(TextView anchor, int array, int dialog) {
            super(anchor, array, dialog);
        }

        @Override
        void onOptionSelected(int which, Object object) {
            // Every index except the last one sets bounds. Both bounds reset to -1 first, so index
            // 0 leaves the size open. Any index above 5 below the last is a custom entry added
            // earlier, and its bounds are read back from its label text. For example, index 2
            // gives 102400 to 1048576 bytes.
            if (which < getOptionCount() - 1) {
                selected = which;
                sizeRange.min = -1;
                sizeRange.max = -1;
                if (which == 1) {
                    // A minimum of 0 is not above 0, so only the maximum reaches the pattern.
                    sizeRange.min = 0;
                    sizeRange.max = 100 * 1024;// < 100KB
                    return;
                }
                if (which == 2) {
                    sizeRange.min = 100 * 1024;
                    sizeRange.max = 1024 * 1024;// between 100KB-1MB
                    return;
                }
                if (which == 3) {
                    sizeRange.min = 1024 * 1024;
                    sizeRange.max = 16 * 1024 * 1024;//between 1MB-16MB
                    return;
                }
                if (which == 4) {
                    sizeRange.min = 16 * 1024 * 1024;
                    sizeRange.max = 128 * 1024 * 1024;//between 16MB-128MB
                    return;
                }
                if (which == 5) {
                    sizeRange.min = 128 * 1024 * 1024;
                    sizeRange.max = -1;//> 128MB
                    return;
                }
                parseCustomSize((String) object);
                return;
            }

            // The last entry opens the custom dialog with KB and MB units, prefilled with 128 and
            // 512. selected stays unchanged until OK adds an entry.
            String title = context.getString(R.string.filter_size_custom);
            buildCustomDialog(new String[]{"KB", "MB"}, title, 128, 512).show();
        }

        @Override
        protected void addCustomOption(int minValue, String minUnit, int maxValue, String maxUnit) {
            // Converts the values to bytes with long arithmetic. For example 512 MB gives
            // 536870912. A value of 0 gives a bound of 0, which is left out of the pattern, and an
            // unknown unit leaves that bound as it was.
            if ("KB".equalsIgnoreCase(minUnit)) {
                sizeRange.min = minValue * 1024L;
            } else if ("MB".equalsIgnoreCase(minUnit)) {
                sizeRange.min = minValue * 1024L * 1024;
            }

            if ("KB".equalsIgnoreCase(maxUnit)) {
                sizeRange.max = maxValue * 1024L;
            } else if ("MB".equalsIgnoreCase(maxUnit)) {
                sizeRange.max = maxValue * 1024L * 1024;
            }

            super.addCustomOption(minValue, minUnit, maxValue, maxUnit);
        }

        void parseCustomSize(String value) {
            // "128 KB - 512 MB" splits into two parts. "128 KB - " splits into one part, because
            // trailing empty strings are dropped. " - 512 MB" splits into "" and "512 MB", which
            // gives min -1. " - " splits into no parts at all.
            String[] ranges = value.split(" - ");
            if (ranges.length == 0) {
                return;
            }

            if (ranges == null || ranges.length != 2) {
                if (value.startsWith(" - ")) {
                    sizeRange.max = parseSize(ranges[0]);
                } else {
                    sizeRange.min = parseSize(ranges[0]);
                }
                return;
            }

            sizeRange.min = parseSize(ranges[0]);
            sizeRange.max = parseSize(ranges[1]);
            return;
        }

        /**
         * Returns -1 for blank text or when no KB or MB unit follows a number. Otherwise it
         * returns the number before the unit, scaled to bytes.
         */
        long parseSize(String value) {
            if (value == null || value.trim().length() < 1) {
                return -1;
            }

            int pos = value.indexOf("KB");
            if (pos > 0) {
                return StringUtils.parseNumber(value.substring(0, pos)) * 1024L;
            }

            if ((pos = value.indexOf("MB")) > 0) {
                return StringUtils.parseNumber(value.substring(0, pos)) * 1024L * 1024;
            }

            return -1;
        }
    }

    class DateFilterItem extends FilterItem {
        private String anyLabel;
        private String todayLabel;
        Calendar calendar;
        private int year = 2011;
        int month;
        int day;

        /**
         * Computed on first use and kept afterwards: today at 00:00:00, local time. All later
         * presets count back from that same day.
         */
        private Calendar getCalendar() {
            if (calendar == null) {
                calendar = Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                calendar.set(year, month, day, 0, 0, 0);
            }
            return calendar;
        }

        DateFilterItem(TextView anchor, int array, int dialog) {
            super(anchor, array, dialog);
            month = 1;
            day = 1;
            calendar = null;
        }

        @Override
        void onOptionSelected(int which, Object object) {
            // Loaded on every call, so the labels exist before the custom dialog or parseDays
            // needs them.
            anyLabel = context.getString(R.string.any);
            todayLabel = context.getString(R.string.date_label_today);

            // Same pattern as the size filter. Index 0 means any date, indexes 1 to 6 are presets,
            // and higher indexes below the last are earlier custom entries.
            if (which < getOptionCount() - 1) {
                selected = which;
                dateRange.min = -1;
                dateRange.max = -1;

                if (which == 0) {
                    return;
                }

                if (which == 1) {// today
                    dateRange.min = getCalendar().getTimeInMillis();
                    dateRange.max = Calendar.getInstance().getTimeInMillis();
                    return;
                }

                if (which == 2) {// yesterday
                    // Yesterday runs from midnight minus 86400000 ms up to midnight today.
                    dateRange.min = getCalendar().getTimeInMillis() -
                            24 * 60 * 60 * 1000;
                    dateRange.max = getCalendar().getTimeInMillis();
                    return;
                }

                if (which == 3) {// this week
                    //as type "1" represents 1 day menas 1 day back
                    int type = getCalendar().get(Calendar.DAY_OF_WEEK);
                    dateRange.min = getCalendar().getTimeInMillis() -
                            24L * 60 * 60 * 1000 * (type - 1);
                    dateRange.max =
                            Calendar.getInstance().getTimeInMillis();

                    return;
                }

                if (which == 4) {   // this month
                    // On day 15 of the month the minimum moves back 14 days, to midnight on the
                    // 1st.
                    int type = getCalendar().get(Calendar.DAY_OF_MONTH);
                    dateRange.min = getCalendar().getTimeInMillis() -
                            24L * 60 * 60 * 1000 * (type - 1);
                    dateRange.max =
                            Calendar.getInstance().getTimeInMillis();
                    return;
                }

                if (which == 5) {   // this year
                    int type = getCalendar().get(Calendar.DAY_OF_YEAR);
                    dateRange.min = getCalendar().getTimeInMillis() -
                            24L * 60 * 60 * 1000 * (type - 1);
                    dateRange.max =
                            Calendar.getInstance().getTimeInMillis();
                    return;
                }

                if (which == 6) {
                    // Only a maximum is set, at the start of the current year, so the match is
                    // files older than this year.
                    int type = getCalendar().get(Calendar.DAY_OF_YEAR);
                    dateRange.min = -1;
                    dateRange.max = getCalendar().getTimeInMillis() -
                            24L * 60 * 60 * 1000 * (type - 1);
                    return;
                }

                parseCustomDate((String) object);
                return;
            }

            // The custom dialog has a single unit, the "any" label. Its values are days back from
            // today's midnight, prefilled 365 and 730.
            String itemA = anyLabel;
            String title = context.getString(
                    R.string.search_filter_date_range_label);
            buildCustomDialog(new String[]{itemA}, title, 365, 730).show();
        }

        @Override
        protected void addCustomOption(int minValue, String minUnit, int maxValue, String maxUnit) {
            // The first value sets the newer bound and the second the older one. For example 365
            // and 730 keep files between 730 and 365 days old.
            if (minValue > 0) {
                dateRange.max =
                        getCalendar().getTimeInMillis() - minValue * 24L * 60 * 60 * 1000;
            }

            if (maxValue > 0) {
                dateRange.min =
                        getCalendar().getTimeInMillis() - maxValue * 24L * 60 * 60 * 1000;
            }

            super.addCustomOption(minValue, minUnit, maxValue, maxUnit);
        }

        void parseCustomDate(String value) {
            // Reads the values back from labels built by addCustomOption. The first part sets max
            // and the second part sets min, in the same order as addCustomOption.
            String[] ranges = value.split(" - ");
            if (ranges.length == 0) {
                return;
            }

            // parsed values are day counts
            if (ranges == null || ranges.length != 2) {
                if (value.startsWith(" - ")) {
                    dateRange.max =
                            getCalendar().getTimeInMillis() - parseDays(ranges[0]) * 24L * 60 * 60 * 1000;
                } else {
                    dateRange.max =
                            getCalendar().getTimeInMillis() - parseDays(ranges[0]) * 24L * 60 * 60 * 1000;
                }
                return;
            }

            dateRange.min = getCalendar().getTimeInMillis() - parseDays(ranges[1]) * 24L * 60 * 60 * 1000;
            dateRange.max = getCalendar().getTimeInMillis() - parseDays(ranges[0]) * 24L * 60 * 60 * 1000;
            return;
        }

        /**
         * Finds the "any" label, then the "today" label, after the first character. It returns the
         * number before the label, or -1 if neither is found or the text is blank.
         */
        long parseDays(String value) {
            anyLabel = context.getString(R.string.any);
            todayLabel = context.getString(R.string.date_label_today);

            if (value == null || value.trim().length() < 1) {
                return -1;
            }
            int pos = value.indexOf(anyLabel);
            if (pos > 0) {
                return StringUtils.parseNumber(value.substring(0, pos));
            }
            pos = value.indexOf(todayLabel);
            if (pos > 0) {
                return StringUtils.parseNumber(value.substring(0, pos));
            }
            return -1;
        }
    }

    /**
     * The intent must carry CURRENT_WORKING_PATH and an extras bundle with SEARCH_TABID, which is
     * read when OK is pressed.
     */
    public SearchDialog(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        buildDialog();
    }

    private void buildDialog() {
        tableLayout =
                (TableLayout) InflaterProvider.from(context)
                        .inflate(R.layout.search_dialog, null);

        dialog = new BaseDialog.Builder(context).setTitle(R.string.action_search)
                .setContentView(tableLayout)
                .setPositiveButton(R.string.menu_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The name searched for: an empty one is refused and the dialog stays; a
                        // name searched for is kept in the search history.
                        String name = nameView.getText().toString().trim();
                        if (name.length() == 0) {
                            Toast.makeText(context, R.string.search_name_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        SearchRecordStore.getInstance(context).saveRecord(name);
                        // For example:
                        // searchPath=/data/x&&keyword=abc&&minSize=102400&&maxSize=1048576&&recursion=true.
                        Bundle b = new Bundle();
                        StringBuilder sb = new StringBuilder();
                        sb.append("searchPath").append("=")
                                .append(searchPath);
                        sb.append("&&").append("keyword").append("=").append(name);
                        sb.toString();

                        // Bounds of 0 or -1 are skipped, so "any" and open-ended ranges add no
                        // key.
                        if (sizeRange.min > 0) {
                            sb.append("&&").append("minSize").
                                    append("=").append(sizeRange.min);
                        }
                        if (sizeRange.max > 0) {
                            sb.append("&&").append("maxSize").
                                    append("=").append(sizeRange.max);
                        }
                        if (dateRange.min > 0) {
                            sb.append("&&").append("minDate").
                                    append("=").append(dateRange.min);
                        }
                        if (dateRange.max > 0) {
                            sb.append("&&").append("maxDate").
                                    append("=").append(dateRange.max);
                        }
                        sb.append("&&").append("recursion").
                                append("=").append("true");
                        b.putString("SEARCH_PATTERN", sb.toString());
                        Intent Intent = new Intent();
                        Intent.putExtras(b);
                        Intent.putExtras(Intent);
                        // The tab id is copied from the caller's intent so the listener can tell
                        // which tab asked.
                        Intent.putExtra("SEARCH_TABID", getIntent().getExtras().getInt("SEARCH_TABID"));
                        deliver(Intent);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A null result only dismisses the dialog.
                        deliver(null);
                    }
                }).create();

        // Both steps only fill fields and the inflated layout, so they finish before show is
        // called.
        resolveSearchPath();

        setupFilters();
    }

    private void resolveSearchPath() {
        // If resolving fails for any reason, the raw path is kept. Non-local paths are never
        // changed.
        searchPath =
                getIntent().getStringExtra("CURRENT_WORKING_PATH");
        try {
            if (FileUtils.isLocalPath(searchPath)) {
                String linkTarget =
                        new File(searchPath).getCanonicalPath();
                if (linkTarget != null && linkTarget.length() > 0 && !searchPath.equals(linkTarget)) {
                    searchPath = linkTarget;
                }
            }
        } catch (Exception e) {
        }
    }

    private void setupFilters() {
        // The names searched for lately are offered as a name is typed.
        nameView = (AutoCompleteTextView) tableLayout.findViewById(R.id.search_name);
        // Records with empty content are skipped, so the dropdown never offers a blank entry.
        List<String> names = new ArrayList<String>();
        for (SearchRecord record : SearchRecordStore.getInstance(context).getRecentRecords()) {
            if (record.getContent().length() > 0) {
                names.add(record.getContent());
            }
        }
        nameView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, names));
        sizeLabel = (TextView) tableLayout.findViewById(R.id.etSize);
        dateLabel = (TextView) tableLayout.findViewById(R.id.etDateRange);

        // Both labels start at array entry 0, which matches the default selected index of 0.
        sizeLabel.setText(context.getResources().getStringArray(R.array.size_filter_array)[0]);
        dateLabel.setText(
                context.getResources().getStringArray(R.array.date_filter_array)[0]);

        // size filter options
        new SizeFilterItem(sizeLabel, R.array.size_filter_array, R.string.select_all);

        // These items are not stored; they stay alive through the click listeners their
        // constructors attach.
        new DateFilterItem(dateLabel, R.array.date_filter_array, R.string.date_any);
    }


    private Intent getIntent() {
        return intent;
    }

    /**
     * Returns this for chaining. Without a listener, an OK result is dropped and the dialog still
     * closes.
     */
    public SearchDialog setListener(SearchListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Dismisses in every case, and calls the listener only when both the result and the listener
     * are present.
     */
    public void deliver(Intent result) {
        if (result != null && listener != null) {
            listener.onResult(result);
        }
        dialog.dismiss();
    }

}
