// Stand-in for part of the Leap SDK (is.leap.android, not served): the device and app versions reported with events.
package is.leap.android.core.device;

public class DeviceInfo {
    public String osVersion;
    public String device;
    public String manufacturer;
    public String product;
    public String appVersionName;
    public int appVersionCode;
}
