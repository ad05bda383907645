/*
 * Delivers intents within one process to receivers registered with a single shared dispatcher for
 * each application context. Registration stores a receiver with its filter. sendBroadcast tests
 * each filter against the intent's action, type, scheme, data and categories, then posts onReceive
 * to the main looper, so delivery comes after the call returns, even when sent from the main
 * thread.
 */
package com.ixrerex.netswipe.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts within the app's own process: a sent intent reaches, on the main thread, each
 * receiver registered here whose filter matches it.
 */
public class BroadcastDispatcher
{
    private static BroadcastDispatcher instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each entry holds the receiver at 0 and its filter at 1. Registering the same receiver twice
     * adds two entries, so it is delivered to twice.
     */
    private final List<Object[]> receivers = new ArrayList<>();

    private BroadcastDispatcher(Context context)
    {
        this.context = context;
    }

    public static synchronized BroadcastDispatcher getInstance(Context context)
    {
        // A different application context gets a new instance, and receivers registered on the old
        // one are not carried over.
        if (instance == null || instance.context != context.getApplicationContext())
        {
            instance = new BroadcastDispatcher(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        receivers.add(new Object[] {receiver, filter});
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver)
    {
        // Compares by identity and drops every entry for this receiver.
        receivers.removeIf(entry -> entry[0] == receiver);
    }

    public synchronized void sendBroadcast(Intent intent)
    {
        for (Object[] entry : receivers)
        {
            IntentFilter filter = (IntentFilter) entry[1];
            // IntentFilter.match returns a negative code when the filter does not match.
            if (filter.match(intent.getAction(), intent.getType(), intent.getScheme(), intent.getData(), intent.getCategories(), "BroadcastDispatcher") >= 0)
            {
                BroadcastReceiver receiver = (BroadcastReceiver) entry[0];
                // The receiver is captured now, so unregistering it later does not stop a delivery
                // that is already posted.
                handler.post(() -> receiver.onReceive(context, intent));
            }
        }
    }
}
