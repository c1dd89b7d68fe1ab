/*
 * Builds one H8Service when the application starts and exposes it statically, so every activity
 * shares the same BLE service instance.
 */
package cn.daltetor.sportspone;

import android.app.Application;

import cn.daltetor.sportspone.model.H8Service;

public class BleApplication extends Application {
    H8Service mH8Service;

    public static BleApplication mInstance;

    @Override
    public void onCreate(){
        super.onCreate();
        mH8Service = new H8Service(this);
        mInstance = this;
    }

    /**
     * mInstance is null until onCreate runs, so calling this any earlier fails.
     */
    public static H8Service getH8Service(){
        return mInstance.mH8Service;
    }

}
