/*
 * Base activity that delivers EventBus EventMessage posts to two overridable hooks. A subclass
 * calls enableEventNotify(true) to register. After that, each posted message reaches
 * onEventMainThreadNotifyArrived on the main thread and onEventAsyncThreadNotifyArrived on a
 * background thread. onDestroy unregisters only if the activity was registered.
 */
package com.galravo.enjoystudy.base.notifycation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.EventMessage;
import unnamed.StringUtil;

public class NotifycationActivity extends AppCompatActivity {

    /**
     * Passing false does nothing; it does not unregister an activity that is already registered.
     */
    public void enableEventNotify(boolean enable) {
        if (enable)
            EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        onEventMainThreadNotifyArrived(event);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(EventMessage event) {
        onEventAsyncThreadNotifyArrived(event);
    }

    protected void onEventMainThreadNotifyArrived(EventMessage event) {

    }

    protected void onEventAsyncThreadNotifyArrived(EventMessage event) {

    }

    protected void postNotifyEvent(EventMessage event) {

        // A null event, or one with an empty action, is dropped silently and never reaches any
        // subscriber.
        if (event != null && !StringUtil.isEmpty(event.getAction()))
            EventBus.getDefault().post(event);
    }

    protected void postNotifyEvent(String action) {

        if (!StringUtil.isEmpty(action))
            EventBus.getDefault().post(new EventMessage(action));
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // This check lets activities that never called enableEventNotify reach onDestroy without
        // unregistering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


}
