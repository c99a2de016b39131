package cn.com.syretix.anyscope.other;

/**
 * The camera's remaining running time (POWER_TIME, in minutes) and whether it is a newer model.
 */
public class PowerManage {
    private static PowerManage powerManage;

    private volatile boolean isNewDevice = false;
    private volatile String powerValue = "0";

    public static synchronized PowerManage getPowerMange() {
        if (powerManage == null) {
            powerManage = new PowerManage();
        }
        return powerManage;
    }

    public void setNewDevice(boolean newDevice) {
        isNewDevice = newDevice;
    }

    /**
     * The player's start argument: "1" for a newer model, "0" otherwise.
     */
    public String getIsNewDeviceString() {
        return isNewDevice ? "1" : "0";
    }

    public void setPowerValue(String value) {
        powerValue = value.trim();
    }

    /**
     * Remaining minutes as the camera last reported them.
     */
    public String getRemainningTime() {
        return powerValue;
    }
}
