package com.calrovan.warmline.helper;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.calrovan.rasline.services.SinchMessagingService;

/**
 * Base activity that binds to SinchMessagingService on creation and hands the service interface to
 * subclasses through the hook methods below.
 */
public class BaseMessagingActivity extends AppCompatActivity implements ServiceConnection {

    private SinchMessagingService.SinchMessagingServiceInterface mSinchMessagingServiceInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding through the application context ties the connection to the app rather than this
        // activity, so onDestroy releases it; BIND_AUTO_CREATE starts the service if it is not
        // running.
        getApplicationContext().bindService(new Intent(this, SinchMessagingService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate, through the same context.
        getApplicationContext().unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Only this service's connection is handled, and the binder is cast to its interface, so
        // the service must return that type.
        if (SinchMessagingService.class.getName().equals(componentName.getClassName())) {
            mSinchMessagingServiceInterface = (SinchMessagingService.SinchMessagingServiceInterface) iBinder;
            onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        if (SinchMessagingService.class.getName().equals(componentName.getClassName())) {
            mSinchMessagingServiceInterface = null;
            onServiceDisconnected();
        }
    }

    /**
     * Override to act once the service interface is available.
     */
    protected void onServiceConnected() {
    }

    protected void onServiceDisconnected() {
    }

    /**
     * Null before the first connection and again after a disconnect, so callers must check it.
     */
    public SinchMessagingService.SinchMessagingServiceInterface getSinchMessagingServiceInterface() {
        return mSinchMessagingServiceInterface;
    }
}
