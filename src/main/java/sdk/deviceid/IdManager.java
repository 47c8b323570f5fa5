/*
 * Process-wide singleton that reads and writes the device id record through three stores keyed 1,
 * 2 and 4. Reads try the stores in the order 1, 2, 4 and take the first record whose id passes
 * IdUtils.isValidMid, otherwise a default record. Saving first reads the current record, replaces
 * its id, fills in a missing user id or MAC address, stamps the current time, and hands the same
 * record to every store.
 */
package sdk.deviceid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 设备id管理类，负责从其持久化对象中获取设备mid，并对设备id进行管理
 */
public final class IdManager {

    public static IdManager instance;

    /**
     * key: 1、2、4
     * value: 依次对应 {@link ProviderIdStore}、{@link FileIdStore}、{@link SharedPrefsIdStore}
     */
    public Map<Integer, IdStore> stores = null;

    public int retryCount = 0;

    public Context context = null;

    /**
     * Synchronized so that concurrent first calls create only one instance. The context from the
     * first call is kept and later contexts are ignored.
     */
    public static synchronized IdManager getInstance(Context context) {
        if (instance == null)
            instance = new IdManager(context);

        return instance;
    }

    public IdManager(Context context) {
        // Keeping the application context stops the long-lived singleton from holding on to a
        // short-lived caller's context.
        this.context = context.getApplicationContext();
        stores = new HashMap<Integer, IdStore>(3);
        stores.put(Integer.valueOf(1), new ProviderIdStore(this.context));
        stores.put(Integer.valueOf(2), new FileIdStore(this.context));
        stores.put(Integer.valueOf(4), new SharedPrefsIdStore(this.context));
    }

    /**
     * 获取设备id信息
     * @return DeviceIdInfo
     */
    public final DeviceIdInfo collectDeviceInfo() {
        List<Integer> priority = new ArrayList<Integer>(Arrays.asList(1, 2, 4));
        return firstValidInfo(priority);
    }

    private DeviceIdInfo firstValidInfo(List<Integer> priority) {
        if (priority.size() >= 0)
            for (Integer idStoreId : priority) {

                // Keys without a store are skipped. A store that returns null, or a record whose
                // id fails validation, moves the search on to the next key.
                IdStore store = stores.get(idStoreId);
                if (store != null) {
                    DeviceIdInfo info = store.getInfo();
                    if (info != null && IdUtils.isValidMid(info.getDeviceId()))
                        return info;
                }
            }
        // With no valid record in any store the result is a fresh DeviceIdInfo, whose id is "0"
        // and timestamp 0.
        return new DeviceIdInfo();

    }

    /**
     * 保存设备ID信息
     * @param deviceId 设备mid标识
     */
    public final void saveToAllStores(String deviceId) {
        // Reading first carries over the user id and MAC address from an existing valid record, so
        // for such a record only the id and timestamp change.
        DeviceIdInfo idInfo = collectDeviceInfo();

        idInfo.deviceId = deviceId;

        if (!IdUtils.isNotEmpty(idInfo.userIdentifier))
            idInfo.userIdentifier = IdUtils.getUserId(context);

        if (!IdUtils.isNotEmpty(idInfo.macAddress))
            idInfo.macAddress = IdUtils.getMacAddress(context);

        idInfo.timestamp = System.currentTimeMillis();

        // Every store receives the same record. A store whose isEnabled is false skips the write
        // inside save.
        Iterator<Map.Entry<Integer, IdStore>> it = stores.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<Integer, IdStore> pair = it.next();
            IdStore store = pair.getValue();
            store.save(idInfo);
        }

    }
}
