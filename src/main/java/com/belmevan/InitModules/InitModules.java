/*
 * Keeps one static message string, empty at first, that any Java code can set with setMessageData
 * and JavaScript reads through getNotificationInfo's callback. Every instance shares the string.
 */
package com.belmevan.InitModules;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class InitModules extends ReactContextBaseJavaModule {
    String TAG = "InitModules";
    private static String messageData = "";

    public InitModules(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void getNotificationInfo(Callback callback){
        try {
            callback.invoke(messageData);
        } catch (NullPointerException e) {
            e.printStackTrace();
            callback.invoke("");
        }
    }
    public static void setMessageData(String message) {
        messageData = message;
    }

}
