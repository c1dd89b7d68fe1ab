/*
 * Screen for choosing a medication reminder option from a radio group, with start and stop times.
 * onCreate restores the values that onRightClick saved under "medi_" keys. onRightClick works only
 * when an option is selected. It then saves the choices and, if a device is connected, sends it
 * the alarm bytes from h8protocol.buildAlarm. After that it finishes with RESULT_OK.
 */
package cn.daltetor.sportspone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import cn.daltetor.comm.Utils;
import cn.daltetor.sportspone.model.H8Device;
import cn.daltetor.sportspone.model.H8Protocol;

public class MedicationAlarmActivity extends TimeSelectActivity {

    RadioGroup mIndex;
    TimePicker mStartTime, mStopTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_medication);
        initUi();
        this.mTitle.setText(R.string.notify_medication);

        mIndex = (RadioGroup)findViewById(R.id.segment_medi);
        // Option 0 is used when nothing has been stored yet. Both time pickers fall back to 01:01.
        int index = Utils.getIntConfig(this, "medi_index", 0);
        Utils.setRadioGroupIndex(mIndex, index);

        mStartTime = (TimePicker)findViewById(R.id.startTime);
        mStartTime.setIs24HourView(true);
        mStartTime.setCurrentHour(Utils.getIntConfig(this, "medi_startHour", 1));
        mStartTime.setCurrentMinute(Utils.getIntConfig(this, "medi_startMinute", 1));

        mStopTime = (TimePicker)findViewById(R.id.stopTime);
        mStopTime.setIs24HourView(true);
        mStopTime.setCurrentHour(Utils.getIntConfig(this, "medi_stopHour", 1));
        mStopTime.setCurrentMinute(Utils.getIntConfig(this, "medi_stopMinute", 1));
    }

    @Override
    public void onRightClick(View v){
        int index = Utils.getRadioGroupIndex(mIndex);
        // A negative index means no option is selected. The screen then stays open, and nothing is
        // saved or sent.
        if(index < 0)
            return;
        Utils.setIntConfig(this, "medi_index", index);

        Utils.setIntConfig(this, "medi_startHour", mStartTime.getCurrentHour());
        Utils.setIntConfig(this, "medi_startMinute", mStartTime.getCurrentMinute());

        Utils.setIntConfig(this, "medi_stopHour", mStopTime.getCurrentHour());
        Utils.setIntConfig(this, "medi_stopMinute", mStopTime.getCurrentMinute());
        if(index >= 0) {
            // Unlike the exercise screen, the option is not remapped: the type is always 1 and the
            // index is sent as is. For example, option 2 sends (1, 2).
            int type = 1;
            int index_data= index;

            H8Device h8d = getH8Device();
            if(h8d != null) {
                byte[] data_alarm = h8protocol.buildAlarm(h8d, H8Protocol.H8_APP_MEDIACATION, type,
                        index_data,
                        mStartTime.getCurrentHour(),
                        mStartTime.getCurrentMinute(),
                        mStopTime.getCurrentHour(),
                        mStopTime.getCurrentMinute());
                h8d.sendData(data_alarm);
            }

            // The activity finishes with OK after saving, whether or not a device received the
            // alarm.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

}
