/* Stand-in for Paper's API (org.bukkit.command.ConsoleCommandSender). */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
