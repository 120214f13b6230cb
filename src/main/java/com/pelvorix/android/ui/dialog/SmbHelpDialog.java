/*
 * Shows a help dialog whose text comes from one string resource split on '#'. The sections are
 * placed into fixed body views, some in bold, and a tappable link that calls HelpUtils.showHelp is
 * added to the third body. The constructor must inflate the views first, then build the BaseDialog
 * around the root view, then bind the text. showDialog shows the dialog only when it is hidden and
 * logs an event tagged with fromTag.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.HelpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SmbHelpDialog {

    private View rootView;
    private TextView titleOne;
    private TextView titleTwo;
    private TextView titleThree;
    private TextView bodyOne;
    private TextView bodyTwo;
    private TextView bodyThree;
    private TextView bodyFour;
    private TextView bodyFive;
    private TextView bodySix;
    private TextView bodySeven;
    private String[] sections;
    private BaseDialog dialog;
    private Context context;
    private String fromTag;

    /**
     * Both onClick contracts share the single method, so the span and any view using it as a
     * listener open the same help.
     */
    private class HelpLinkSpan extends ClickableSpan implements View.OnClickListener {

        @Override
        public void onClick(View widget) {
            HelpUtils.showHelp(context);
        }
    }

    public SmbHelpDialog(Context context, String fromTag) {
        this.context = context;
        this.fromTag = fromTag;
        // findViews must run first, because createDialog needs rootView and bindText needs the
        // body and title views.
        findViews();
        createDialog();
        bindText();
    }

    /**
     * Bold is applied twice, as a style span and as a font-family span, over the whole string.
     */
    private SpannableString boldSpan(String content) {
        SpannableString spannable = new SpannableString(content);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new TypefaceSpan("Roboto Medium"), 0, content.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private SpannableString linkSpanText(String content) {
        SpannableString span = new SpannableString(content);
        span.setSpan(new UnderlineSpan(), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The clickable span responds to taps only because the movement method is set on bodyThree
        // below.
        span.setSpan(new HelpLinkSpan(), 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private void bindText() {
        String agreementString = context.getString(R.string.smb2_help_dialog_content);
        sections = agreementString.split("#");
        String link = context.getString(R.string.smb2_help_link);
        // At least 11 sections are required, and fewer leaves the layout's own text and spacing
        // untouched. Sections 0 to 4 fill bodyOne (1, 3 and 4 in bold), 5 to 9 fill bodyTwo and
        // bodyFour to bodySeven, and 10 plus an optional 11 surround the link. Java's split drops
        // trailing empty strings, so a trailing '#' does not create a twelfth section.
        if (sections.length >= 11) {
            // Clearing the text before appending keeps the styled pieces from piling onto existing
            // text.
            bodyOne.setText("");
            bodyOne.append(sections[0]);
            bodyOne.append(boldSpan(sections[1]));
            bodyOne.append(sections[2]);
            bodyOne.append(boldSpan(sections[3]));
            bodyOne.append(boldSpan(sections[4]));
            bodyTwo.setText(sections[5]);
            bodyFour.setText(sections[6]);
            bodyFive.setText(sections[7]);
            bodySix.setText(sections[8]);
            bodySeven.setText(sections[9]);

            bodyThree.setText("");
            bodyThree.append(sections[10]);
            bodyThree.append(linkSpanText(link));
            if (sections.length >= 12) {
                bodyThree.append(sections[11]);
            }

            bodyThree.setMovementMethod(LinkMovementMethod.getInstance());

            // Each title gets a top margin of half of its body's line height, not its own.
            alignBelow(titleOne, bodyOne);
            alignBelow(titleTwo, bodyTwo);
            alignBelow(titleThree, bodyThree);
        }
    }

    private void findViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_smb2_help_layout, null);
        titleOne = (TextView) rootView.findViewById(R.id.smb2_title_one);
        titleTwo = (TextView) rootView.findViewById(R.id.smb2_title_two);
        titleThree = (TextView) rootView.findViewById(R.id.smb2_title_three);
        bodyOne = (TextView) rootView.findViewById(R.id.smb2_body_one);
        bodyTwo = (TextView) rootView.findViewById(R.id.smb2_body_two);
        bodyThree = (TextView) rootView.findViewById(R.id.smb2_body_three);
        bodyFour = (TextView) rootView.findViewById(R.id.smb2_body_four);
        bodyFive = (TextView) rootView.findViewById(R.id.smb2_body_five);
        bodySix = (TextView) rootView.findViewById(R.id.smb2_body_six);
        bodySeven = (TextView) rootView.findViewById(R.id.smb2_body_seven);
    }

    private void createDialog() {
        dialog = new BaseDialog.Builder(context)
                .setContentView(rootView)
                .setSingleButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle(R.string.smb2_help_dialog_title)
                .create();
    }

    /**
     * A JSONException can only come from put, and the event is still sent afterwards.
     */
    private void logShown() {
        JSONObject data = new JSONObject();
        try {
            data.put("from", fromTag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatisticsManager.getInstance().sendEvent("SMB2_machelp_dialog_show", data);
    }

    public void showDialog() {
        // The guard stops a second show, and so a second logged event, while the dialog is already
        // visible.
        if (!dialog.isShowing()) {
            dialog.show();
            logShown();
        }
    }

    public void alignBelow(TextView thisTextView, TextView aboveTextView) {
        // Copying into LinearLayout params assumes the parent is a LinearLayout, and setMargins
        // replaces all four existing margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thisTextView.getLayoutParams());
        // The cast truncates, so a line height of 33 px gives a 16 px top margin.
        layoutParams.setMargins(0, (int)(aboveTextView.getLineHeight() * 0.5),0,0);
        thisTextView.setLayoutParams(layoutParams);
    }
}
