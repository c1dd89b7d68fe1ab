/*
 * Shows the settings screen as a grouped list whose rows are HashMaps in mListData, and keeps each
 * row's description in step with the BLE device, h8protocol and stored config values. initListData
 * builds the rows and also files the same map objects in mListMap by data id. With that,
 * handleDataChanged can rebuild one row's text and redraw the list: loadConfig calls it for most
 * ids at start, and handleBleMessage calls it for data-changed and connection broadcasts. A tap
 * stores the row in mCurrentPosition and opens an input dialog or child activity; onActivityResult
 * uses that stored row to apply the result, send it to the device when one exists, and save
 * h8protocol. Checkbox rows take a separate path: onCheckedChanged writes the flag into the
 * service's protocol object and saves it.
 */
package cn.daltetor.sportspone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.daltetor.comm.DatetimeUtils;
import cn.daltetor.comm.InputDialog;
import cn.daltetor.comm.Utils;
import cn.daltetor.sportspone.model.H8Device;
import cn.daltetor.sportspone.model.H8Protocol;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener{

	/**
	 * Request codes handed to InputDialog and Utils.startActivityForResult. onActivityResult does
	 * not dispatch on them but on mCurrentPosition, and it forwards requestCode to the base class
	 * only in its default case.
	 */
	public final static int screen_time_activity	=	0x1000	;
	public final static int height_activity=	0x1001	;
	public final static int weight_activity=	0x1002	;
	public final static int erase_activity		 	=	0x1003;
	public final static int alarm_activity		 	=	0x1004	;
	public final static int medi_activity		 	=	0x1005	;
	public final static int expr_activity		 	=	0x1006	;
	public final static int greetings_activity	 =	0x1007	;
	public final static int wisher_activity		 	=	0x1008	;


	/**
	 * Row indices in mListData as built by initListData, group headers included. Adding, removing
	 * or reordering rows there means renumbering these.
	 */
	public static final int  setting_bluetooth=1;
	public static final int  setting_sync=2;
	public static final int  setting_greetings=4;
	public static final int  setting_gift=5;
	public static final int  setting_incomming_calls=7;
	public static final int  setting_sms=8;
	public static final int  setting_exercise=9;
	public static final int  setting_medication=10;
	public static final int  setting_time=11;
	public static final int  setting_height=13;
	public static final int  setting_weight=14;
	public static final int  setting_screen_time =16;
	public static final int  setting_erase_data=17;
	public static final int  setting_anti_lost=18;
	public static final int  setting_app_version=19;
	public static final int  setting_device_version=20;

	/**
	 * Row kinds stored under the "type" key. GroupListAdapter picks the header layout for
	 * TYPE_GROUP and adds the checkbox for TYPE_CHECKBOX, and isEnabled turns off clicks on
	 * TYPE_GROUP rows.
	 */
	public static final int  TYPE_GROUP=1;
	public static final int  TYPE_NUMBER=2;
	public static final int  TYPE_TEXT=3;
	public static final int  TYPE_CHECKBOX=4;

	/**
	 * Row index of the last tap, already lowered by one in onItemClick. It stays set while the
	 * dialog or child activity is open, and onActivityResult uses it to decide which row the
	 * returned result belongs to.
	 */
	private			int								mCurrentPosition;

	@Override
	void creatTabPage() {
		mTitle.setText(R.string.title_setting);
		initListData();

		mListAdapter=new GroupListAdapter(this,mListData,
				R.layout.setting_item,
				new String[] {"name","desc","icon"},
				new int[]{R.id.name,R.id.desc,R.id.icon});

		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);

		loadConfig();


	}

	/**
	 * Rows are appended in exactly the order the setting_* constants number, headers included; for
	 * example, height is the fourteenth add and so index 13. Each item row is a map with name,
	 * desc, icon and type. Checkbox rows add key and enable, and numeric rows add a unit suffix.
	 */
	void initListData() {
		String		s;
		HashMap<String,Object>		node;

		//	蓝牙
		node=new HashMap();
		s=this.getString(R.string.group_wireless);
		node.put("name", s);
		node.put("type", TYPE_GROUP);
		// Header rows carry only name and type, which is all getView and isEnabled read for them.
		mListData.add(node);


		node=new HashMap();
		s=this.getString(R.string.bluetooth);
		node.put("name", s);
		node.put("desc", "--");
		node.put("icon", R.drawable.setting_bluetooth);
		node.put("type", TYPE_TEXT);
		mListData.add(node);
		// The literal 101 is the bluetooth row's id; handleBleMessage and loadConfig pass the same
		// number to refresh the connection text.
		mListMap.put(101, node);

		node=new HashMap();
		s=getString(R.string.sync);
		node.put("name", s);
		node.put("desc", "--");
		node.put("icon", R.drawable.setting_sync);
		node.put("type", TYPE_TEXT);
		mListData.add(node);
		// One row is filed under two ids, so both the start and the end of a sync rewrite the same
		// description.
		mListMap.put(H8Protocol.H8_DEV_START_SYNC, node);
		mListMap.put(H8Protocol.H8_DEV_STOP_SYNC, node);








		//	消息提
		node=new HashMap<String, Object>();
		s=this.getString(R.string.group_greeting);
		node.put("name", s);
		node.put("type", TYPE_GROUP);
		mListData.add(node);


		node=new HashMap<String, Object>();
		s=getString(R.string.greetings);
		node.put("name", s);
		node.put("desc", "--");
		node.put("icon", R.drawable.setting_greet);
		node.put("type", TYPE_TEXT);
		mListData.add(node);
		mListMap.put(H8Protocol.H8_APP_GREET, node);


		node=new HashMap<String, Object>();
		s=getString(R.string.gift);
		node.put("name", s);
		node.put("desc", "--");
		node.put("icon", R.drawable.setting_gift);
		node.put("type", TYPE_TEXT);
		mListData.add(node);
		mListMap.put(H8Protocol.H8_APP_GIFT, node);


		node=new HashMap<String, Object>();
		s=getString(R.string.group_notify);
		node.put("name", s);
		node.put("type", TYPE_GROUP);
		mListData.add(node);

		node=new HashMap<String, Object>();
		s=getString(R.string.notify_incoming);
		node.put("name", s);
		node.put("icon", R.drawable.setting_incoming);
		node.put("type", TYPE_CHECKBOX);
		node.put("key", H8Protocol.H8_APP_INCOMMING_CALL);
		// Checkbox rows take their first state and text from the protocol flags here. loadConfig
		// never refreshes them, so this is where that text is first set.
		node.put("enable", h8protocol.enableIncomingCall);
		if(h8protocol.enableIncomingCall)
			node.put("desc", this.getString(R.string.enable));
		else
			node.put("desc", this.getString(R.string.disable));
		mListData.add(node);
		mListMap.put(H8Protocol.H8_APP_INCOMMING_CALL, node);


		
		node=new HashMap<String, Object>();
		s=getString(R.string.notify_sms);
		node.put("name", s);
		node.put("icon", R.drawable.setting_sms);
		node.put("type", TYPE_CHECKBOX);
		node.put("key", H8Protocol.H8_APP_SMS);
		node.put("enable", h8protocol.enableSMS);
		if(h8protocol.enableSMS)
			node.put("desc", this.getString(R.string.enable));
		else
			node.put("desc", this.getString(R.string.disable));
		mListData.add(node);
		mListMap.put(H8Protocol.H8_APP_SMS, node);

		
		node=new HashMap<String, Object>();
		s=getString(R.string.notify_exercise);
		node.put("name", s);
		node.put("desc", "--");
		node.put("icon", R.drawable.setting_exercise);
		node.put("type", TYPE_TEXT);
		mListData.add(node);
		mListMap.put(H8Protocol.H8_APP_EXERCISE, node);

		
		node=new HashMap<String, Object>();
		s=getString(R.string.notify_medication);
		node.put("name", s);
		node.put("desc", "--");
		node.put("icon", R.drawable.setting_medicatiom);
		node.put("type", TYPE_TEXT);
		mListData.add(node);
		mListMap.put(H8Protocol.H8_APP_MEDIACATION, node);

		
		node=new HashMap<String, Object>();
		s=getString(R.string.notify_time);
		node.put("name", s);
		node.put("desc", "--");
		node.put("icon", R.drawable.setting_alarm);
		node.put("type", TYPE_TEXT);
		mListData.add(node);
		mListMap.put(H8Protocol.H8_APP_ALARM, node);


		//	用户
		node=new HashMap<String, Object>();
		s=this.getString(R.string.group_user);
		node.put("name", s);
		node.put("type", TYPE_GROUP);
		mListData.add(node);

		node=new HashMap<String, Object>();
		s=getString(R.string.height);
		node.put("name", s);
		node.put("desc", "--");
		node.put("icon", R.drawable.setting_height);
		// handleDataChanged appends this text after the number; for example, a height of 170 is
		// shown as 170, a space, then the unit.
		node.put("unit", getString(R.string.cm));
		node.put("type", TYPE_TEXT);
		mListData.add(node);
		// Height and weight use their own row indices as mListMap keys instead of an H8Protocol
		// id, and onActivityResult and loadConfig pass those same constants.
		mListMap.put(setting_height, node);
		
		node=new HashMap<String, Object>();
		s=getString(R.string.weight);
		node.put("name", s);
		node.put("desc", "--");
		node.put("icon", R.drawable.setting_weight);
		node.put("type", TYPE_TEXT);
		node.put("unit", getString(R.string.kg));
		mListData.add(node);
		mListMap.put(setting_weight, node);


		//	系统
		node=new HashMap<String, Object>();
		s=this.getString(R.string.group_system);
		node.put("name", s);
		node.put("type", TYPE_GROUP);
		mListData.add(node);

		node=new HashMap<String, Object>();
		s=getString(R.string.screenTime);
		node.put("name", s);
		node.put("desc", "--");
		node.put("icon", R.drawable.setting_screentime);
		node.put("unit", getString(R.string.sec));
		node.put("type", TYPE_TEXT);
		mListData.add(node);
		mListMap.put(H8Protocol.H8_APP_SCREEN_TIME, node);

		node=new HashMap<String, Object>();
		s=getString(R.string.erase_data);
		node.put("name", s);
		node.put("desc", "--");
		node.put("icon", R.drawable.setting_erase);
		node.put("type", TYPE_TEXT);
		mListData.add(node);
		mListMap.put(H8Protocol.H8_APP_ERASE_DATA, node);
		
		node=new HashMap<String, Object>();
		s=getString(R.string.Anti_lost);
		node.put("name", s);
		node.put("icon", R.drawable.setting_finder);
		node.put("type", TYPE_CHECKBOX);
		node.put("key", H8Protocol.H8_APP_FINDER);
		node.put("enable", h8protocol.enalbeProximity);
		if(h8protocol.enalbeProximity)
			node.put("desc", this.getString(R.string.enable));
		else
			node.put("desc", this.getString(R.string.disable));
		mListData.add(node);
		mListMap.put(H8Protocol.H8_APP_FINDER, node);

		
		node=new HashMap<String, Object>();
		s=getString(R.string.AppVersion);
		node.put("name", s);
		// The app version row's description is filled once here; its key 10000 has no case in
		// handleDataChanged.
		node.put("desc",Utils.getVersionName(this));
		node.put("icon",R.drawable.setting_software);
		node.put("type", TYPE_TEXT);
		mListData.add(node);
		mListMap.put(10000, node);

		
		node=new HashMap<String, Object>();
		s=getString(R.string.DeviceVersion);
		node.put("name", s);
		node.put("desc", "--");
		node.put("icon", R.drawable.setting_device);
		node.put("type", TYPE_TEXT);
		mListData.add(node);
		// This row shows the device's version when the hello-response id arrives or when
		// loadConfig runs.
		mListMap.put(H8Protocol.H8_DEV_HELLO_REPONSE, node);




	}

	/*
	 * 	cmd:	id of the changed data, also its key in mListMap
	 */
	void handleDataChanged(int cmd) {

		// The current device may be null when none is selected. Only the bluetooth and device
		// version cases read it, and both check for null first.
		H8Device			h8device;
		HashMap<String,Object>		node;

		// s starts empty. An id that has a row but no case below, such as the app version key
		// 10000, ends up with an empty description. So do the bluetooth and device version rows
		// when there is no device.
		String s="";
		h8device=(H8Device)BleApplication.getH8Service().currentDevice;
		// Ids with no row are ignored. The switch rows (4, 5, 7) keep the text of their own flag.
		node=(HashMap<String,Object>)mListMap.get(cmd);
		if(node==null)																			return;

		switch(cmd) {

		case	101:
			if(h8device!=null) {
				// Connection state is read at call time, which is why both connect and disconnect
				// broadcasts route here with the same id.
				if(h8device.isConnected())			s=this.getString(R.string.connected);
				else														s=this.getString(R.string.no_connect);
			}
			break;
		case	H8Protocol.H8_DEV_START_SYNC:
			s=this.getString(R.string.start_sync);
			break;
		case	H8Protocol.H8_DEV_STOP_SYNC:
			// The end-of-sync text is followed by two spaces and the current date from
			// DatetimeUtils.
			s=this.getString(R.string.sync_finish)+"  "+DatetimeUtils.getCurrentDate(null);
			break;
		case	H8Protocol.H8_APP_GREET:
			s=h8protocol.getGreetingName();
			break;
		case	H8Protocol.H8_APP_GIFT:
			s=h8protocol.getWisherName();
			break;
		case	setting_height:
			s=Integer.toString(h8protocol.height)+" "+node.get("unit");
			break;
		case	setting_weight:
			s=Integer.toString(h8protocol.weight)+" "+node.get("unit");
			break;
		case	H8Protocol.H8_APP_ALARM:
			int	enable,hour,minute;
			// Alarm values come from the config keys TimeAlarmActivity writes. An alarmTime of 0
			// means off; otherwise hour and minute are zero-padded, e.g. 7 and 5 give "07:05".
			enable=Utils.getIntConfig(this, "alarmTime", 0);
			hour=Utils.getIntConfig(this, "alarmHour", 0);
			minute=Utils.getIntConfig(this, "alarmMinute", 0);
			if(enable==0)		
				s=getString(R.string.close);
			else				
				s= String.format("%02d:%02d", hour,minute);
			break;
		case	H8Protocol.H8_APP_EXERCISE:
			// An expr_index of 0 is off and 1 is the 45-minute option. Higher values are hours
			// offset by one; for example, index 3 passes 2 to hour_format.
			int index=Utils.getIntConfig(this, "expr_index", 0);
			if(index==0)								s=getString(R.string.close);
			else	if(index==1)				s=getString(R.string.min45);
			else										s=getString(R.string.hour_format,index-1);
			break;
		case	H8Protocol.H8_APP_MEDIACATION:
			// Unlike exercise, medication passes its index straight through; for example, index 2
			// passes 2 to hour_format.
			index=Utils.getIntConfig(this, "medi_index", 0);
			if(index==0)								s=getString(R.string.close);
			else										s=getString(R.string.hour_format,index);
			break;
		case	H8Protocol.H8_APP_SCREEN_TIME:
			s=Integer.toString(h8protocol.screenTime)+" "+node.get("unit");
			break;
		case	H8Protocol.H8_APP_ERASE_DATA:
			s=getString(R.string.erase_result)+"  "+DatetimeUtils.getCurrentDate(null);
			break;
		case	H8Protocol.H8_DEV_HELLO_REPONSE:
			if(h8device!=null)
				s=h8device.version;
			break;
		case	H8Protocol.H8_APP_INCOMMING_CALL:
		case	H8Protocol.H8_APP_SMS:
		case	H8Protocol.H8_APP_FINDER:
			// These rows follow their own "enable" entry, which initListData and onCheckedChanged
			// set, rather than reading the protocol flags.
			s=getString((Boolean)node.get("enable") ? R.string.enable : R.string.disable);
			break;
		}

		Log.d("Setting","node="+node.get("name")+","+s);
		// The map is the same object held in mListData, so writing desc and notifying the adapter
		// is enough to repaint that row.
		node.put("desc",s);
		mListAdapter.notifyDataSetChanged();

	}

	

	@Override
	public		void		handleBleMessage(Context context, Intent intent) {

		String					cmdString=intent.getAction();

		// Row updates from the service arrive as an int id in the "cmd" extra and are handed to
		// handleDataChanged unchanged.
		if(cmdString.equals("cn.daltetor.ble.ACTION_BLE_DATA_CHANGED")) {

			// 0x2710 is 10000, the app version row's key, used as the default for a missing extra.
			// Filtering it out keeps a broadcast without cmd from blanking that row.
			int			cmd=intent.getIntExtra("cmd", 0x2710);
			if(cmd!=0x2710)																			handleDataChanged(cmd);

		} else if(cmdString.equals("cn.daltetor.ble.ACTION_BLE_DEVICE_CONNECTED")) {

			// Both connection broadcasts refresh row 101, which reads the live connection state
			// itself.
			handleDataChanged(101);

		} else if(cmdString.equals("cn.daltetor.ble.ACTION_BLE_DEVICE_DISCONNECTED")) {

			handleDataChanged(101);

		}

	}


	/**
	 * Refreshes each row whose text comes from the device, h8protocol or stored config. It must
	 * run after mListAdapter is set, because each call notifies the adapter. Sync, erase and
	 * checkbox rows keep the text initListData gave them.
	 */
	void loadConfig() {

		handleDataChanged(H8Protocol.H8_DEV_HELLO_REPONSE);
		handleDataChanged(101);
		handleDataChanged(setting_weight);
		handleDataChanged(setting_height);
		handleDataChanged(H8Protocol.H8_APP_SCREEN_TIME);
		handleDataChanged(H8Protocol.H8_APP_ALARM);
		handleDataChanged(H8Protocol.H8_APP_EXERCISE);
		handleDataChanged(H8Protocol.H8_APP_MEDIACATION);
		handleDataChanged(H8Protocol.H8_APP_GIFT);
		handleDataChanged(H8Protocol.H8_APP_GREET);
	}

	/**
	 * No message is shown when there is no current device at all; only a known but disconnected
	 * device gets the bt_no_connect notice.
	 */
	void startSync() {

		H8Device		h8device=(H8Device)BleApplication.getH8Service().currentDevice;
		if(h8device!=null) {
			if(!h8device.isConnected()) {
				Utils.showMessage(this, R.string.bt_no_connect);
				return;
			} else {
				h8device.startSync();
				// Marks the row as syncing at once; the finished text is written when
				// H8_DEV_STOP_SYNC reaches handleDataChanged.
				handleDataChanged(H8Protocol.H8_DEV_START_SYNC);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		H8Device								h8device;

		h8device=getH8Device();

		String value;
		int val;
		
		// Dispatches on the row tapped last, not on requestCode. A position with no case goes to
		// the base class and returns before the final save.
		switch (mCurrentPosition) {
		
			//	用户
		case	setting_height:
			if (resultCode == Activity.RESULT_OK) {
				// The dialog returns a string in the "value" extra, which is parsed as an int.
				// Height is sent, stored and saved only when it differs from the current value;
				// entering the same 170 again sends nothing.
				value=data.getStringExtra("value");
				val=Integer.parseInt(value);
				if(h8protocol.height!=val) {
					if(h8device!=null)	{
						h8device.sendHeight(val);
					}
					h8protocol.height=val;
					handleDataChanged(setting_height);
					h8protocol.save(this);
				}
			}
			break;

		case	setting_weight:
			if (resultCode == Activity.RESULT_OK) {
				value=data.getStringExtra("value");
				val=Integer.parseInt(value);
				if(h8protocol.weight!=val) {
					if(h8device!=null)	{
						h8device.sendWeight(val);
					}
					h8protocol.weight=val;
					handleDataChanged(setting_weight);
					h8protocol.save(this);
				}
			}
			break;

			//	系统
		case	setting_screen_time:
			if (resultCode == Activity.RESULT_OK) {
				value=data.getStringExtra("value");
				val=Integer.parseInt(value);
				if(h8device!=null)	{
					// Unlike height and weight, screen time is sent to the device even when
					// unchanged. The stored value and row text change only when the value differs.
					h8device.sendScreenTime(val);
				}
				if(h8protocol.screenTime != val) {
					h8protocol.screenTime = val;
					handleDataChanged(H8Protocol.H8_APP_SCREEN_TIME);
					h8protocol.save(this);
				}
			}
			break;

		case	setting_erase_data:
			// RESULT_OK here is the confirmation from the erase dialog. The row shows the erase
			// time only when a device exists and eraseData reports success.
			if (resultCode == Activity.RESULT_OK) {
				if(h8device!=null)	{
					if(h8device.eraseData()) {
						handleDataChanged(H8Protocol.H8_APP_ERASE_DATA);
					}
				}
			}
			break;


			//	提醒
		case	setting_medication:
			if (resultCode == Activity.RESULT_OK) {
				// For the reminder rows, handleDataChanged rereads the stored config values, so
				// only the row text is refreshed here.
				handleDataChanged(H8Protocol.H8_APP_MEDIACATION);
			}
			break;

		case	setting_exercise:
			if (resultCode == Activity.RESULT_OK) {
				handleDataChanged(H8Protocol.H8_APP_EXERCISE);
			}
			break;

		case	setting_time:
			if (resultCode == Activity.RESULT_OK) {
				handleDataChanged(H8Protocol.H8_APP_ALARM);
			}
			break;
			
		case	setting_greetings:
			if (resultCode == Activity.RESULT_OK) {
				// handleDataChanged rereads greeting and gift names from h8protocol.
				handleDataChanged(H8Protocol.H8_APP_GREET);
			}
			break;

		case	setting_gift:
			if (resultCode == Activity.RESULT_OK) {
				handleDataChanged(H8Protocol.H8_APP_GIFT);
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		// Each handled case ends here with one more save of h8protocol.
		h8protocol.save(this);

	}



	/* 	onItemClick
	 * 
	 * 	arg1:	parent
	 * 	arg2:	view
	 * 	arg3:	position
	 * 	arg4:	id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Log.d("Setting", "position="+position);

		// The tap position is lowered by one before it is compared with the setting_* row indices
		// and kept for onActivityResult. A value matching no case only updates mCurrentPosition.
		mCurrentPosition=position-1;
		switch (mCurrentPosition) {

			//	用户
		case	setting_height:
			// Opens an integer dialog primed with the current height and bounded by 1 and 250; the
			// reply comes back through onActivityResult.
			InputDialog.inputInteger(this, height_activity, 
					R.string.modify_height_input,h8protocol.height,
					1, 250);
			break;

		case	setting_weight:
			InputDialog.inputInteger(this, weight_activity, 
					R.string.modify_weight_input,h8protocol.weight,
					1, 250);
			break;

			//	系统
		case	setting_screen_time:
			// Screen time is bounded by 1 and 120, in the unit the row shows.
			InputDialog.inputInteger(this, screen_time_activity, 
					R.string.screen_time_input,h8protocol.screenTime,
					1, 120);
			break;

		case	setting_erase_data:
			// Only a confirmation is asked here; the erase itself runs in onActivityResult after
			// RESULT_OK.
			InputDialog.showMessage(this,erase_activity,getString(R.string.are_erase_data));
			break;



			//	提醒
		case	setting_medication:
			Utils.startActivityForResult(this, medi_activity, MedicationAlarmActivity.class, null);
			break;

		case	setting_exercise:
			Utils.startActivityForResult(this, expr_activity, ExerciseAlarmActivity.class, null);
			break;

		case	setting_time:
			Utils.startActivityForResult(this, alarm_activity, TimeAlarmActivity.class, null);
			break;


		case	setting_greetings:
			// Both name rows open SelectListActivity; the last argument, 0 for greetings and 1 for
			// gift, is the only difference.
			Utils.startActivityForResult(this, greetings_activity, SelectListActivity.class, 0);
			break;

		case	setting_gift:
			Utils.startActivityForResult(this, wisher_activity, SelectListActivity.class, 1);
			break;



		case	setting_bluetooth:
			// This activity is started without a result, so onActivityResult has no case for this
			// row.
			Utils.startActivity(this, SelectDeviceActivity.class, null);
			break;

		case	setting_sync:
			startSync();
			break;

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// getView sets both tags, the description TextView and the row map, before attaching this
		// listener.
		CheckBox		cb=(CheckBox)buttonView;
		TextView	desc=(TextView)cb.getTag(R.id.desc);
		@SuppressWarnings("unchecked")
		HashMap<String,Object>		map=(HashMap<String, Object>) cb.getTag(R.id.name);
		String		s;

		Integer		key=(Integer)map.get("key");

		if(isChecked)
			s=this.getString(R.string.enable);
		else	
			s=this.getString(R.string.disable);

		// Text is updated both on screen and in the map, so later redraws, which rebuild each row
		// from the map, show the same state.
		desc.setText(s);
		map.put("desc",s);
		map.put("enable",isChecked);
		H8Protocol	h8protocol;
		// Reads the protocol object from the service here; this local variable hides the
		// activity's h8protocol field.
		h8protocol=(H8Protocol) BleApplication.getH8Service().bleProtocol;

		switch (key) {

		case	H8Protocol.H8_APP_INCOMMING_CALL:
			if(isChecked!=h8protocol.enableIncomingCall) {
				h8protocol.enableIncomingCall=isChecked;

			}
			break;

		case	H8Protocol.H8_APP_SMS:
			h8protocol.enableSMS=isChecked;

			break;

		case	H8Protocol.H8_APP_FINDER:
			h8protocol.enalbeProximity=isChecked;

			break;

		}
		// Saved on every toggle; nothing is sent to the device from here.
		h8protocol.save(this);

	}



	/**
	 * Draws rows straight from mListData, choosing the header or item layout by the row's type.
	 */
	class GroupListAdapter extends SimpleAdapter {

		public GroupListAdapter(Context context,
				List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {

			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new view is inflated on every call and convertView is not used, so each row is
			// rebuilt from its map each time.
			int		type;
			TextView title;
			View		view;
			HashMap<String,Object> map = mListData.get(position);
			type=(Integer)map.get("type");

			//	判断是否为分类标题
			if(type==TYPE_GROUP) {
				LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);
				view = inflater.inflate(R.layout.group_header, null);
				title = (TextView) view.findViewById(R.id.group_header_text);
				title.setText((CharSequence) map.get("name"));

			} else {
				LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);
				view = inflater.inflate(R.layout.setting_item, null);
				title = (TextView) view.findViewById(R.id.name);
				title.setText((CharSequence) map.get("name"));

				ImageView icon = (ImageView) view.findViewById(R.id.icon);
				// Every non-header row in initListData has an icon; a row without one would fail
				// the unboxing here.
				icon.setImageResource((Integer)map.get("icon"));
				
				TextView desc=(TextView)view.findViewById(R.id.desc);
				desc.setText((CharSequence)map.get("desc"));
				
				if(type==TYPE_CHECKBOX) {
					CheckBox	cb=(CheckBox) view.findViewById(R.id.enable);
					cb.setTag(R.id.desc, desc);
					cb.setTag(R.id.name, map);
					// setChecked runs before the listener is attached, so binding a row does not
					// call onCheckedChanged and save again.
					cb.setChecked((Boolean)map.get("enable"));
					cb.setOnCheckedChangeListener(SettingActivity.this);
					cb.setVisibility(View.VISIBLE);
				}
				
			}

			return view;
		}

		// 用于禁掉组标题的选择响应能力
		public boolean isEnabled(int position) {
			boolean isEnabled = true;

			// Uses the same "type" lookup as getView; header rows return false so the list does
			// not treat them as clickable.
			int type=(Integer)mListData.get(position).get("type"); 

			if (type==TYPE_GROUP) isEnabled = false;

			return isEnabled;
		}
	}

}
