// Stand-in for Paper's command (not shipped): the executor and completer the server calls.
package org.bukkit.command;

public class Command {
    public CommandExecutor executor;
    public TabCompleter completer;

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
