/*
 * Wires the four Lua-facing SDK bridges to the activity's lifecycle: each is initialised once the
 * Cocos2d-x activity is created, then only the callbacks listed here are forwarded, so not every
 * bridge receives resume, pause, destroy or activity results.
 */
package com.crazy.balls.oceans;

import android.content.Intent;
import android.os.Bundle;

import com.galtevel.sdk.facebook.audienceNetwork.AudienceNetworkLuaBridge;
import com.galtevel.sdk.google.admob.AdmobLuaBridge;
import com.galtevel.sdk.google.gameServices.GameServicesLuaBridge;
import com.galtevel.sdk.google.iab.IabLuaBridge;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: starts the four SDK bridges that the Lua scripts call and hands them the
 * activity's lifecycle.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first so the Cocos2d-x setup is finished before the bridges are handed the
        // activity.
        super.onCreate(savedInstanceState);

        AdmobLuaBridge.init(this);
        AudienceNetworkLuaBridge.init(this);
        GameServicesLuaBridge.init(this);
        IabLuaBridge.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdmobLuaBridge.onResume();
        GameServicesLuaBridge.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdmobLuaBridge.onPause();
    }

    @Override
    protected void onDestroy() {
        // The bridges are torn down before super.onDestroy, while the activity is still intact.
        AdmobLuaBridge.onDestroy();
        AudienceNetworkLuaBridge.onDestroy();
        IabLuaBridge.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both bridges in turn; picking out their own request codes is left
        // to them.
        GameServicesLuaBridge.onActivityResult(requestCode, resultCode, data);
        IabLuaBridge.onActivityResult(requestCode, resultCode, data);
    }
}
