/*
 * Turns a watch message broadcast into a command broadcast. A WEAR_MESSAGE intent carries an
 * integer "message_type", and setBroad sends a new broadcast whose action names the matching
 * command: lock, unlock, start, panic, trunk, stop or status.
 */
package com.raltero.magicarmobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class wearReceiver extends BroadcastReceiver {
    private static String m_wearMessage = "com.raltero.magicarmobile.WEAR_MESSAGE";
    private String MAGICAR_WEAR_LOCK = "com.raltero.magicarmobile.WEAR_LOCK";
    private String MAGICAR_WEAR_UNLOCK = "com.raltero.magicarmobile.WEAR_UNLOCK";
    private String MAGICAR_WEAR_START = "com.raltero.magicarmobile.WEAR_START";
    private String MAGICAR_WEAR_PANIC = "com.raltero.magicarmobile.WEAR_PANIC";
    private String MAGICAR_WEAR_TRUNK = "com.raltero.magicarmobile.WEAR_TRUNK";
    private String MAGICAR_WEAR_STOP = "com.raltero.magicarmobile.WEAR_STOP";
    private String MAGICAR_WEAR_STATUS = "com.raltero.magicarmobile.WEAR_STATUS";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ljh", "action  " + intent.getAction());
        if (intent.getAction().equals(m_wearMessage)) {
            int type = -1;
            Bundle b = intent.getExtras();
            // Without extras nothing is sent; with extras but no "message_type" key, getInt yields
            // 0, which maps to the lock command.
            if (b != null) {
                type = b.getInt("message_type");
                setBroad(type, context);
            }
        }
    }

    public void setBroad(int type, Context context)
    {
        Log.d("ljh", "type  " + type);
        // Lock is also the default, so any type outside 0 to 5 and -100, e.g. 7, still sends the
        // lock action.
        String command = MAGICAR_WEAR_LOCK;
        if(type == 0) {
            command = MAGICAR_WEAR_LOCK;
        }else if(type == 1) {
            command = MAGICAR_WEAR_UNLOCK;
        }else if(type == 2) {
            command = MAGICAR_WEAR_START;
        }else if(type == 3) {
            command = MAGICAR_WEAR_PANIC;
        }else if(type == 4) {
            command = MAGICAR_WEAR_TRUNK;
        }else if(type == 5) {
            command = MAGICAR_WEAR_STOP;
        }else if(type == -100) {
            command = MAGICAR_WEAR_STATUS;
        }

        Intent myintent = new Intent();
        // No component or package is set, so delivery depends only on which receivers match the
        // action.
        myintent.setAction(command);
        context.sendBroadcast(myintent);
    }
}
