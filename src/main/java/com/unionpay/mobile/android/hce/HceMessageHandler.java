/*
 * Handles messages for an HceController on its Handler, chosen by what code. Results carried in a
 * bundle are merged into the owner's appResults map. Aborts mark the entries in both appResults
 * and appStates. Those paths then pass the app code to access$4100.
 */
package com.unionpay.mobile.android.hce;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unionpay.mobile.android.utils.LogUtils;

final class HceMessageHandler implements Handler.Callback {
    final HceController owner;

    HceMessageHandler(HceController paramHceController) {
        owner = paramHceController;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 2001:
                HceController.access$4000(owner);
                owner.handleStop();
                break;
            case 2002: {
                String appCode = (String) message.obj;
                HceController.access$4100(owner, appCode);
                break;
            }
            case 2003:
                Bundle bundle = (Bundle) message.obj;
                if (bundle != null) {
                    String appCode = bundle.getString("pkgName");
                    boolean success = bundle.getBoolean("success");
                    String msg = bundle.getString("result");
                    String err = bundle.getString("reserved");
                    LogUtils.log("lanfeng", "result: " + msg);
                    // Creates a fresh entry when this app has none yet. Result text and reserved
                    // are stored only on success, but the entry is marked responded either way and
                    // written back.
                    AppResult result = (AppResult) owner.appResults.get(appCode);
                    if (result == null)
                        result = new AppResult(appCode);
                    if (success) {
                        result.setResult(msg);
                        result.setReserved(err);
                    }
                    result.markResponded();
                    owner.appResults.put(appCode, result);
                    HceController.access$4100(owner, appCode);
                }
                break;
            case 2005:
            case 2006:
                String appCode = (String) message.obj;
                // Expects existing entries in both maps for this app code; both are marked aborted
                // and put back.
                AppResult result = (AppResult) owner.appResults.get(appCode);
                AppState state = (AppState) owner.appStates.get(appCode);
                result.markAborted();
                owner.appResults.put(appCode, result);
                state.markAborted();
                owner.appStates.put(appCode, state);
                HceController.access$4100(owner, appCode);
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
