/*
 * Edits the alarm. onCreate fills the checkbox and 24-hour time picker from the "alarmTime",
 * "alarmHour" and "alarmMinute" config values. onRightClick writes them back, sends a timer packet
 * built by h8protocol when a device exists, and returns RESULT_OK. SettingActivity reads the same
 * three keys for its alarm row, so the names must match.
 */
package cn.daltetor.sportspone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import cn.daltetor.comm.Utils;
import cn.daltetor.sportspone.model.H8Device;

public class TimeAlarmActivity extends TimeSelectActivity implements CompoundButton.OnCheckedChangeListener {

	CheckBox			mAlarmOn;
	TimePicker		mFireTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_time);
		
		initUi();
		
		mTitle.setText(R.string.notify_time);
		
		mAlarmOn=(CheckBox)findViewById(R.id.alarmOn);
		// alarmTime holds 1 for on and 0 for off; any other stored value shows as unchecked.
		int	on=Utils.getIntConfig(this, "alarmTime", 0);
		mAlarmOn.setChecked(on==1);
		mAlarmOn.setOnCheckedChangeListener(this);
		
		mFireTime=(TimePicker)findViewById(R.id.fireTime);
		mFireTime.setIs24HourView(true);
		// With nothing stored, the picker opens at 01:01.
		mFireTime.setCurrentHour(Utils.getIntConfig(this, "alarmHour", 1));
		mFireTime.setCurrentMinute(Utils.getIntConfig(this, "alarmMinute", 1));
		
	}

	/**
	 * The checkbox state is read only when saving, so nothing happens on toggle.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		
		
	}

	@Override
	public void onRightClick(View view) {
		// Config is written before the device check, so the choice is kept even with no device.
		Utils.setIntConfig(this, "alarmTime", mAlarmOn.isChecked()?1:0);
		Utils.setIntConfig(this, "alarmHour", mFireTime.getCurrentHour());
		Utils.setIntConfig(this, "alarmMinute", mFireTime.getCurrentMinute());
		
		H8Device				device;
		device=getH8Device();
		if(device!=null) {
			byte data[]=h8protocol.buildTimer(device,mAlarmOn.isChecked(),mFireTime.getCurrentHour(),mFireTime.getCurrentMinute());
			device.sendData(data);
		}

		setResult(Activity.RESULT_OK);
		finish();
	}
	

	
}
