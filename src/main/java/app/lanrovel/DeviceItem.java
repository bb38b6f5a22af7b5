/*
 * Holds one device's display name, set when the item is built and only read afterwards.
 */
package app.lanrovel;

public class DeviceItem {
    private String name;
    public DeviceItem(String name) {
        this.name = name;
    }
    public String getName() {
        return this.name;
    }
}
