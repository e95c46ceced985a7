/*
 * Logs phone call activity from the broadcasts it receives. An outgoing-call action clears the
 * ringing flag, logs the dialled number and the intent's extra keys, and replaces any earlier
 * call-state listener with a new one that only logs each state. Any other action reads the current
 * state from TelephonyManager: ringing sets the flag and stores the number, and later off-hook or
 * idle broadcasts log only while that flag is set. The three fields are static, so this state
 * carries over between receiver instances.
 */
package com.galravo.enjoystudy.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Set;

import unnamed.LogUtil2;

public class PhoneStatReceiver extends BroadcastReceiver {
    /**
     * Set on a ringing state and cleared only when an outgoing call is broadcast, so it stays true
     * through the later off-hook and idle broadcasts of the same call.
     */
    private static boolean wasRinging = false;
    private static String incomingNumber = null;
    /**
     * Kept statically so the next outgoing call can unregister it before replacing it, which
     * leaves at most one listener registered from here.
     */
    private static PhoneStateListener callStateListener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Outgoing calls are recognised by action alone; every other action goes to the call-state
        // branch below.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {//如果是去电
            wasRinging = false;
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            LogUtil2.debug("PhoneStatReceiver", "call out:" + phoneNumber);//输出去电号码

            // The presence of a "from" extra is only logged and does not change what happens next.
            if (intent.hasExtra("from")) {
                LogUtil2.info("PhoneStatReceiver", "call from ddxq!");
            }

            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // The return value is not used; the call is made for its logging of each extra key.
            bundleToString(intent.getExtras());

            // Each outgoing call replaces the previous listener, and the listener only logs the
            // state it is given.
            if (callStateListener != null) {
                tManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            }
            callStateListener = new PhoneStateListener(){
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            LogUtil2.debug("PhoneStatReceiver", "CALL_STATE_IDLE");
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            LogUtil2.debug("PhoneStatReceiver", "CALL_STATE_RINGING");
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            LogUtil2.debug("PhoneStatReceiver", "CALL_STATE_OFFHOOK");
                            break;
                        default:
                            break;
                    }
                }
            };
            tManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The state comes from TelephonyManager at the moment of the broadcast, not from the
            // intent.
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING://电话的状态是来电
                    wasRinging = true;
                    incomingNumber = intent.getStringExtra("incoming_number");//取得来电号码
                    LogUtil2.debug("PhoneStatReceiver", "ringing :" + incomingNumber);

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://电话的状态是接听
                    // Because an outgoing call clears the flag, its off-hook state is not logged
                    // as an accepted incoming call.
                    if (wasRinging) {
                        LogUtil2.debug("PhoneStatReceiver", "incoming accept :" + incomingNumber);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE://电话的状态是空闲
                    if (wasRinging) {
                        LogUtil2.debug("PhoneStatReceiver", "incoming idle");
                    }
                    break;
            }
        }
    }
    /**
     * Logs each key of the bundle; a null bundle returns at once without logging anything.
     */
    private static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            LogUtil2.debug("PhoneStatReceiver", "printBundle_key:"+key);
        }

        return out.toString();
    }
}
