/*
 * Full-screen activity with no title bar whose left and right buttons both simply close it. initUi
 * shows both buttons and must run only after a layout with these ids is set, or findViewById
 * returns null.
 */
package cn.daltetor.sportspone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.daltetor.sportspone.model.H8Device;
import cn.daltetor.sportspone.model.H8Protocol;

public class TimeSelectActivity extends Activity
{	
	/**
	 * Read once, when the activity instance is constructed, so the BLE service and its protocol
	 * must already exist at that point.
	 */
	H8Protocol h8protocol = (H8Protocol)BleApplication.getH8Service().bleProtocol;
	
	TextView mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Android requires window features to be requested before any content is added, hence this
		// comes before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
	
	void initUi()
	{
		mTitle = (TextView) findViewById(R.id.titleText);
		//默认使能两个按钮
		TextView left = (TextView) findViewById(R.id.leftButton);
		left.setVisibility(View.VISIBLE);
		TextView right = (TextView) findViewById(R.id.rightButton);
		right.setVisibility(View.VISIBLE);
	}
	
	H8Device getH8Device()
	{
		return (H8Device) BleApplication.getH8Service().currentDevice;
	}
	
	public void onLeftClick(View view)
	{
		finish();
	}
	
	public void onRightClick(View view)
	{
		finish();
	}
}
