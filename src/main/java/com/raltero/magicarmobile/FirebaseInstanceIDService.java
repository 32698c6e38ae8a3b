/*
 * Saves the messaging registration token under "regID" in the "profile" preferences. onNewToken
 * uses the token it is given, while onTokenRefresh fetches the current one from
 * FirebaseInstanceId; both then pass it to sendRegistrationToServer.
 */
package com.raltero.magicarmobile;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService  extends FirebaseInstanceIdService {

    private SharedPreferences prefs;//환경설정값 저장 객체

    /**
     * Writes the same key as FireBaseMessagingService.onNewToken, so whichever runs last decides
     * the stored token.
     */
    public void onNewToken(String token) {
        Log.d("ljh", "onNewToken token: "+token);
        this.prefs = this.getSharedPreferences("profile", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("regID", token);
        editor.apply();

        sendRegistrationToServer(token);
    }

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("ljh", "Refreshed token: " + token);

        this.prefs = this.getSharedPreferences("profile", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("regID", token);
        editor.apply();


        sendRegistrationToServer(token);
    }
    private void sendRegistrationToServer(String token) {
    }
}
