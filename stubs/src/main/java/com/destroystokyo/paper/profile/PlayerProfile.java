/* Stand-in for Paper's API (com.destroystokyo.paper.profile.PlayerProfile): a game profile with
 * properties such as its skin texture. */
package com.destroystokyo.paper.profile;

public interface PlayerProfile {
    void setProperty(ProfileProperty property);
}
