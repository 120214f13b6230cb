package com.pelvorix.android.ui.pcs;

import android.content.Context;
import android.os.Handler;

import com.dianxinos.DXStatService.stat.TokenManager;
import com.pelvorix.android.util.StringUtils;

import java.util.Map;

import app.filetask.TokenStore;

/**
 * Asks the vendor's token service, off the main thread, for the temporary cloud account it keeps
 * for this device, and registers it. The handler gets 1 with { token } when that worked, else 2
 * (no message).
 */
public class TaskRunner {

    private final Context context;
    private Handler handler;

    public TaskRunner(Context context) {
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void start() {
        new Thread("pcs_quick_register") {
            public void run() {
                String token = null;
                Map tokenMap = TokenStore.getTokenMap(TokenManager.getToken(context), "pcs");
                if (tokenMap != null) {
                    String tokenData = tokenMap.get("bduss") + "\n" + tokenMap.get("device_token") + "\n" + tokenMap.get("uid")
                            + "\n" + tokenMap.get("device_token");
                    token = TokenStore.registerToken("pcs", "quikreg:" + StringUtils.encode(tokenData));
                }
                if (token != null) {
                    handler.sendMessage(handler.obtainMessage(1, new String[] { token }));
                } else {
                    handler.sendMessage(handler.obtainMessage(2));
                }
            }
        }.start();
    }
}
