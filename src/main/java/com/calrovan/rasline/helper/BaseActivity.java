/*
 * Binds each subclass to SinchService on creation and keeps the returned call interface, which is
 * null until the connection arrives and again after a disconnect. Subclasses override the
 * no-argument onServiceConnected hook, which runs only after the interface is set.
 */
package com.calrovan.rasline.helper;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.calrovan.rasline.services.SinchService;

/**
 * Base activity that binds to SinchService on creation and hands the call service interface to
 * subclasses through onServiceConnected().
 */
public class BaseActivity extends AppCompatActivity implements ServiceConnection {

    private SinchService.SinchServiceInterface mSinchServiceInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE creates the service if it is not running, so the hook fires even before
        // anything has started it.
        getApplicationContext().bindService(new Intent(this, SinchService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        if (SinchService.class.getName().equals(componentName.getClassName())) {
            // The cast holds because SinchService.onBind returns its SinchServiceInterface.
            mSinchServiceInterface = (SinchService.SinchServiceInterface) iBinder;
            onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        if (SinchService.class.getName().equals(componentName.getClassName())) {
            mSinchServiceInterface = null;
        }
    }

    protected void onServiceConnected() {
    }

    /**
     * Null before the connection arrives or after a disconnect, so click handlers check it.
     */
    public SinchService.SinchServiceInterface getSinchServiceInterface() {
        return mSinchServiceInterface;
    }
}
