// Stand-in for the OAID SDK (the phone vendor's OAID service; not served by any registry):
// this device has no such service, so it reports the error through the getter.
package com.duoyou.oaid.api;

import android.content.Context;

public class DeviceID {

    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new IllegalStateException("OAID service not available"));
    }
}
