/*
 * Stand-in for the Sobot customer-service SDK (com.sobot.chat, not served by any registry): the
 * chat service is not reachable from this host, so there are no unread messages and opening the
 * chat only says that the service is unavailable.
 */
package com.sobot.chat;

import android.content.Context;
import android.widget.Toast;

import com.sobot.chat.api.model.Information;

public class SobotApi {
    public static void startSobotChat(Context context, Information info) {
        if (context == null || info == null) {
            return;
        }
        Toast.makeText(context, "Customer service chat is not available", Toast.LENGTH_SHORT).show();
    }

    public static int getUnreadMsg(Context context) {
        return 0;
    }
}
