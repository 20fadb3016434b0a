/* Stand-in for Paper's API (org.bukkit.command.PluginCommand): a command declared in a
 * plugin.yml, run by the executor and completed by the tab completer that its plug-in sets. */
package org.bukkit.command;

public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public CommandExecutor getExecutor() { return executor; }

    public void setTabCompleter(TabCompleter completer) { this.tabCompleter = completer; }

    public TabCompleter getTabCompleter() { return tabCompleter; }
}
