/*
 * Screen for choosing an exercise reminder mode from a radio group, with start and stop times.
 * onCreate restores the last values, which onRightClick saved under "expr_" keys. onRightClick
 * saves the current choices and turns the selected option into a type and index pair. If a device
 * is connected, it sends the alarm bytes from h8protocol.buildAlarm to that device. It then
 * finishes with RESULT_OK.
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

public class ExerciseAlarmActivity extends TimeSelectActivity{
    RadioGroup mIndex;
    TimePicker mStartTime, mStopTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_exercise);
        initUi();
        mTitle.setText(R.string.notify_exercise);

        mIndex = (RadioGroup)findViewById(R.id.segment_expr);
        // Restores the option saved by onRightClick. Option 0 is used when nothing has been stored
        // yet.
        int index = Utils.getIntConfig(this, "expr_index", 0);
        Utils.setRadioGroupIndex(mIndex, index);

        mStartTime = (TimePicker)findViewById(R.id.startTime);
        mStartTime.setIs24HourView(true);
        // When no time is stored, both pickers show 01:01, because 1 is the fallback for hour and
        // minute.
        mStartTime.setCurrentHour(Utils.getIntConfig(this, "expr_startHour", 1));
        mStartTime.setCurrentMinute(Utils.getIntConfig(this, "expr_startMinute", 1));

        mStopTime = (TimePicker)findViewById(R.id.stopTime);
        mStopTime.setIs24HourView(true);
        mStopTime.setCurrentHour(Utils.getIntConfig(this, "expr_stopHour", 1));
        mStopTime.setCurrentMinute(Utils.getIntConfig(this, "expr_stopMinute", 1));

    }

    @Override
    public void onRightClick(View v){
        int index = Utils.getRadioGroupIndex(mIndex);
        Utils.setIntConfig(this, "expr_index", index);

        Utils.setIntConfig(this, "expr_startHour", mStartTime.getCurrentHour());
        Utils.setIntConfig(this, "expr_startMinute", mStartTime.getCurrentMinute());

        Utils.setIntConfig(this, "expr_stopHour", mStopTime.getCurrentHour());
        Utils.setIntConfig(this, "expr_stopMinute", mStopTime.getCurrentMinute());

        int type = 0;
        int index_data = 0;
        // Selected option to (type, index) sent to the device: 0 gives (0, 0), 1 gives (2, 45),
        // and any higher option n gives (1, n-1). For example, option 3 gives (1, 2).
        switch (index) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 2;
                index_data= 45;
                break;
            default:
                type = 1;
                index_data = index-1;
                break;
        }
        // The settings are saved even with no connected device; in that case only the send is
        // skipped.
        H8Device h8d = getH8Device();
        if(h8d != null) {
            byte[] data_alarm = h8protocol.buildAlarm(h8d, H8Protocol.H8_APP_EXERCISE, type,
                    index_data,
                    mStartTime.getCurrentHour(),
                    mStartTime.getCurrentMinute(),
                    mStopTime.getCurrentHour(),
                    mStopTime.getCurrentMinute());
            h8d.sendData(data_alarm);
        }

        // The result is OK whether or not data was sent to a device.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
