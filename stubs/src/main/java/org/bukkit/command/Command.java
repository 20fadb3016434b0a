/* Stand-in for Paper's API (org.bukkit.command.Command): a command, handed to its executor. */
package org.bukkit.command;

public abstract class Command {
}
