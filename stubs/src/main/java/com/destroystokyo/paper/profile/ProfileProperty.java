/* Stand-in for Paper's API (com.destroystokyo.paper.profile.ProfileProperty): one named value of
 * a profile. */
package com.destroystokyo.paper.profile;

public class ProfileProperty {
    private final String name;
    private final String value;

    public ProfileProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }

    public String getValue() { return value; }
}
