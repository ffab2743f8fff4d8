/*
 * Shows a list of actions for the Parcelable message extra and returns the chosen action to the
 * caller as the activity's result code. Copy is offered only for text messages, so list positions
 * shift with the message type.
 */
package com.easemob.chatuidemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.mirito.android.park.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 长按消息的菜单：复制（仅文字消息）、删除、转发，结果码依次为1、2、3
 */
public class ContextMenuActivity extends Activity {

	public static final int RESULT_CODE_COPY = 1;
	public static final int RESULT_CODE_DELETE = 2;
	public static final int RESULT_CODE_FORWARD = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_context_menu_for_text);
		EMMessage message = getIntent().getParcelableExtra("message");
		// items and codes are filled in step, so one index names both a label and its result code;
		// for a non-text message position 0 is delete (code 2), not copy.
		final List<String> items = new ArrayList<String>();
		final List<Integer> codes = new ArrayList<Integer>();
		if (message.getType() == EMMessage.Type.TXT) {
			items.add("复制");
			codes.add(RESULT_CODE_COPY);
		}
		items.add("删除");
		codes.add(RESULT_CODE_DELETE);
		items.add("转发");
		codes.add(RESULT_CODE_FORWARD);
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_textview_item, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The result code alone carries the choice, with no data Intent; backing out
				// leaves the default canceled result.
				setResult(codes.get(position));
				finish();
			}
		});
	}
}
