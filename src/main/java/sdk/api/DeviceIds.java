package sdk.api;

public class DeviceIds {

    public String first;

    public String second;

    public String third;

    public DeviceIds(String oc, String imei, String mac) {

        first = "";
        second = "";
        third = "";

        first = oc;
        second = imei;
        third = mac;
    }
}
