package com.drarera.net.mxl.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.drarera.net.mxl.service.GcmService;

/**
 * Hands each received push message to GcmService, holding a wake lock until GcmService calls
 * completeWakefulIntent.
 */
public class GoogleCloudMessageReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent.setClass(context, GcmService.class));
    }
}
