/*
 * Shows either the greeting list or the wisher list from h8protocol and saves the user's choice.
 * creatTabPage reads the list type from the "arg1" extra and builds an ArrayAdapter over the
 * matching list. A tap stores the index in config, sets it on h8protocol, and sends it to the
 * current device if there is one. It then returns RESULT_OK and closes.
 */
package cn.daltetor.sportspone;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.daltetor.comm.Utils;
import cn.daltetor.sportspone.model.H8Device;

public class SelectListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	ArrayAdapter<String> mAdapter;
	public static final int GreetingsList = 0;
	public static final int WisherList = 1;
	/**
	 * Starts as GreetingsList until creatTabPage reads the intent extra.
	 */
	int mListType = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		H8Device h8device = (H8Device) BleApplication.getH8Service().currentDevice;
		
		// the list header takes position 0
		int index = position - 1;
		if (mListType == WisherList) {
			Utils.setIntConfig(this, "wisher", index);
			h8protocol.gift = index;
			// With no current device, the choice is still kept in config and on h8protocol.
			if (h8device != null) {
				h8device.sendWisher(index);
			}
		} else {
			Utils.setIntConfig(this, "greeting", index);
			h8protocol.greet = index;
			if (h8device != null) {
				h8device.sendGreeting(index);
			}
		}
		
		// Tells the caller that a choice was made.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	void creatTabPage() {
		// Without the extra, the wisher list is shown.
		mListType = getIntent().getIntExtra("arg1", WisherList);

		TextView lb = (TextView) findViewById(R.id.leftButton);
		lb.setVisibility(View.VISIBLE);
		TextView rb = (TextView) findViewById(R.id.rightButton);
		rb.setVisibility(View.INVISIBLE);
		
		if (mListType == WisherList) {
			mTitle.setText(R.string.gift);
			// The row order follows h8protocol.wisherList, so a tap's index also indexes into that
			// list.
			mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, h8protocol.wisherList);
		} else {
			mTitle.setText(R.string.greetings);
			mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, h8protocol.greetingsList);
		}
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

}
