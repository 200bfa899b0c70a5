// Stand-in for NetEase IM UIKit com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog (the members the app
// calls): a dialog listing items; tapping one closes the dialog and runs that item's listener.
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class CustomAlertDialog extends Dialog {

    public interface onSeparateItemClickListener {
        void onClick();
    }

    private final List<onSeparateItemClickListener> listeners = new ArrayList<onSeparateItemClickListener>();
    private final ArrayAdapter<String> adapter;

    public CustomAlertDialog(Context context) {
        super(context);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                listeners.get(position).onClick();
            }
        });
        setContentView(listView);
    }

    public void addItem(String title, onSeparateItemClickListener listener) {
        adapter.add(title);
        listeners.add(listener);
    }

    public void clearData() {
        adapter.clear();
        listeners.clear();
    }
}
