/*
 * Plain holder for three identifier strings, assigned in the order the constructor receives them.
 */
package sdk.api;

public class DeviceIds {

    public String oc;

    public String imei;

    public String mac;

    public DeviceIds(String oc, String imei, String mac) {

        this.oc = oc;
        this.imei = imei;
        this.mac = mac;
    }
}
