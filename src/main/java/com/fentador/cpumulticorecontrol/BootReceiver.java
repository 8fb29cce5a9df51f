/*
 * Starts BootService when the boot-completed broadcast arrives and ShutdownService when the
 * shutdown broadcast arrives; any other action is ignored.
 */
package com.fentador.cpumulticorecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentador.cpumulticorecontrol.service.BootService;
import com.fentador.cpumulticorecontrol.service.ShutdownService;

public class BootReceiver extends BroadcastReceiver
{

    /**
     * The two checks are separate ifs, but the action strings differ, so one intent starts at most
     * one service.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Boot completed: start the boot service
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()))
        {
            Intent serviceIntent = new Intent(context, BootService.class);
            context.startService(serviceIntent);
        }

        // Shutdown: start the shutdown service
        if ("android.intent.action.ACTION_SHUTDOWN".equals(intent.getAction()))
        {
            Intent serviceIntent = new Intent(context, ShutdownService.class);
            context.startService(serviceIntent);
        }
    }

}
