package net.raltazo.auricpass.utils;

import net.raltazo.auricpass.RaltazoPass;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class SoundUtil {

    /**
     * Plays a sound given as "NAME;volume;pitch" (volume and pitch default to 1.0) at the
     * player's location; "none" plays nothing, and an unknown sound is only logged.
     */
    public static void playSound(Player player, String soundStr) {
        if (player == null || soundStr == null || soundStr.equalsIgnoreCase("none")) return;

        String[] parts = soundStr.split(";");
        try {
            Sound sound = Sound.valueOf(parts[0].trim().toUpperCase());
            float volume = parts.length > 1 ? Float.parseFloat(parts[1].trim()) : 1.0f;
            float pitch = parts.length > 2 ? Float.parseFloat(parts[2].trim()) : 1.0f;
            player.playSound(player.getLocation(), sound, volume, pitch);
        } catch (IllegalArgumentException e) {
            RaltazoPass.getInstance().getLogger().warning("Invalid sound '" + soundStr + "': " + e.getMessage());
        }
    }
}
