/*
 * Holds one font's display name for a FontListAdapter row.
 */
package v4.app.lanrovel.b2b.menu_create;

public class FontItem {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
