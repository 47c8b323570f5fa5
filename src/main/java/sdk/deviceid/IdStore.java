/*
 * Base for one persistence location. save serialises the record to JSON, encrypts it with IdUtils
 * and passes it to writeId, while getInfo reverses this through readId, IdUtils.decrypt and
 * fromJson. A disabled store writes nothing, and its getInfo returns null.
 */
package sdk.deviceid;

import android.content.Context;

/**
 * 持久化对象基类，用于持久化设备MID
 */
public abstract class IdStore {
    public Context context = null;

    public IdStore(Context context) {
        this.context = context;
    }

    public final void save(DeviceIdInfo idInfo) {
        if (idInfo == null)
            return;

        String text = idInfo.toString();

        if (isEnabled())
            writeId(IdUtils.encrypt(text));

    }

    public abstract void writeId(String data);

    public abstract boolean isEnabled();

    public abstract String readId();

    public final DeviceIdInfo getInfo() {
        String text = null;
        if (isEnabled()) {
            String encryptedText = readId();
            text = IdUtils.decrypt(encryptedText);
        }
        // A null text yields null rather than a default record, and IdManager treats that as no
        // record in this store.
        if (text != null)
            return DeviceIdInfo.fromJson(text);
        return null;
    }

}
