package com.pelvorix.android.pop.app.messagebox;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.filetask.AdSlot;

/**
 * The message box: the messages of its slot, a click opening a message's link.
 */
public class MessageBoxActivity extends ListActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MessageBoxActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MessageBoxAdManager box = (MessageBoxAdManager) MessageBoxManager.getInstance().getAdManager(AdSlot.MESSAGE_BOX);
        List<MessageBoxAdManager.Message> messages = new ArrayList<MessageBoxAdManager.Message>();
        if (box.getMessages() != null) {
            for (Object item : box.getMessages().items) {
                messages.add((MessageBoxAdManager.Message) item);
            }
        }
        setListAdapter(new MessageAdapter(messages));
        box.onOpened();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        MessageBoxAdManager.Message message = (MessageBoxAdManager.Message) getListAdapter().getItem(position);
        if (message.url != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.url)));
        }
    }

    private class MessageAdapter extends ArrayAdapter<MessageBoxAdManager.Message> {
        MessageAdapter(List<MessageBoxAdManager.Message> messages) {
            super(MessageBoxActivity.this, android.R.layout.simple_list_item_2, android.R.id.text1, messages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).title);
            ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).content);
            return view;
        }
    }
}
