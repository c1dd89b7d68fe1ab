/*
 * Lists the current device's sport records on the shared RecordActivity screen. initListData sets
 * the title and mCmd to the sport-record command. creatTabPageReal binds the device's sportRecords
 * list to the sport_item layout and does nothing when no device is set.
 */
package cn.daltetor.sportspone;

import android.util.Log;
import android.widget.SimpleAdapter;

import cn.daltetor.sportspone.model.H8Device;
import cn.daltetor.sportspone.model.H8Protocol;

public class SportRecordActivity extends RecordActivity {

	@Override
	void initListData() {
		mTitle.setText(R.string.title_sport);
		mCmd=H8Protocol.H8_DEV_SPORT_RECORD;
	}

	@Override
	void creatTabPageReal() {
		
		H8Device h8device;
		h8device=(H8Device)BleApplication.getH8Service().currentDevice;
		if(h8device!=null) {
			// The adapter holds the device's own list, not a copy.
			mListData=h8device.sportRecords;
			Log.d("sleep","creatTabPageReal 02 "+h8device.getAddress()+mListData.size());
			mListAdapter = null;
			mListAdapter=new SimpleAdapter(this, mListData, R.layout.sport_item, 
					new String[] {"date","desc","icon"}, 
					new int[] {R.id.date,R.id.desc,R.id.icon});
			mListView.setAdapter(mListAdapter);
		}
	}
}
