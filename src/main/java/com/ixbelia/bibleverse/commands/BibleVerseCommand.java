/*
 * Handles /bibleverse by matching the first argument, case-insensitively, to one handler per
 * subcommand. Each handler resolves a target player, checks permissions, reads or updates the
 * player data manager and messages the target, plus the sender when they differ. Player-facing
 * texts come from config "messages.*" keys with built-in fallbacks and are rendered from ampersand
 * colour codes. Every path returns true, so Bukkit never falls back to the plugin.yml usage text.
 * Tab completion is offered only to holders of bibleverse.admin.
 */
package com.ixbelia.bibleverse.commands;

import com.ixbelia.bibleverse.BibleVersePlugin;
import com.ixbelia.bibleverse.gui.BibleVerseFrequencyGUI;
import com.ixbelia.bibleverse.managers.PlayerDataManager;
import com.ixbelia.bibleverse.util.VerseDisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class BibleVerseCommand implements CommandExecutor, TabCompleter {

    private final BibleVersePlugin plugin;

    /**
     * Used only for help, usage text and tab completion. Whether a tier is valid is decided by the
     * config's frequency-tiers section, not by this list.
     */
    private static final List<String> TIERS = List.of(
            "every_login", "6h", "12h", "24h", "weekly");

    public BibleVerseCommand(BibleVersePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command,
                             String label, String[] args) {
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // An unknown subcommand shows help and still returns true.
        return switch (args[0].toLowerCase()) {
            case "toggle"    -> handleToggle(sender, args);
            case "enable"    -> handleSetEnabled(sender, args, true);
            case "disable"   -> handleSetEnabled(sender, args, false);
            case "frequency" -> handleFrequency(sender, args);
            case "gui"       -> handleGui(sender, args);
            case "preview"   -> handlePreview(sender, args);
            case "status"    -> handleStatus(sender, args);
            case "reload"    -> handleReload(sender);
            default          -> { sendHelp(sender); yield true; }
        };
    }

    // -----------------------------------------------------------------------
    // Sub-command handlers
    // -----------------------------------------------------------------------

    private boolean handleSetEnabled(CommandSender sender, String[] args, boolean state) {
        // Resolve target player
        Player target;
        // An explicit name picks the target, otherwise the sender must be a player. The name is
        // looked up before any permission check, so a non-admin naming an offline player gets the
        // not-found message rather than no-permission.
        if (args.length >= 2) {
            target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(colorize(plugin.getConfig()
                        .getString("messages.player-not-found", "&cPlayer not found.")
                        .replace("{player}", args[1])));
                return true;
            }
        } else {
            if (!(sender instanceof Player p)) {
                sender.sendMessage(Component.text("Console usage: /bibleverse " + (state ? "enable" : "disable") + " <player>", NamedTextColor.RED));
                return true;
            }
            target = p;
        }

        // Permission check
        if (sender instanceof Player p) {
            // bibleverse.admin may target anyone, while bibleverse.toggle only lets a player act
            // on themselves. Console senders skip this check entirely because they are not a
            // Player.
            boolean self = p.getUniqueId().equals(target.getUniqueId());
            boolean allowed = sender.hasPermission("bibleverse.admin")
                    || (self && sender.hasPermission("bibleverse.toggle"));
            if (!allowed) {
                sender.sendMessage(colorize(plugin.getConfig()
                        .getString("messages.no-permission", "&cNo permission.")));
                return true;
            }
        }

        plugin.getPlayerDataManager().setEnabled(target.getUniqueId(), state);
        String msgKey = state ? "messages.verse-enabled-notify" : "messages.verse-disabled";
        target.sendMessage(colorize(plugin.getConfig().getString(msgKey, state ? "&aEnabled." : "&cDisabled.")));
        // When a player acts on themselves, sender and target are the same object, so the
        // confirmation is not sent twice.
        if (!sender.equals(target)) {
            sender.sendMessage(Component.text(
                    "Bible verses " + (state ? "enabled" : "disabled") + " for " + target.getName() + ".",
                    NamedTextColor.YELLOW));
        }
        return true;
    }

    private boolean handleGui(CommandSender sender, String[] args) {
        // A player always opens the GUI for themselves, even if a name follows; args[1] is read
        // only for console senders. This handler makes no permission check, and the open is
        // deferred one tick through the scheduler.
        Player player;
        if (sender instanceof Player p) {
            player = p;
        } else if (args.length >= 2) {
            player = Bukkit.getPlayer(args[1]);
            if (player == null) {
                sender.sendMessage(colorize(plugin.getConfig()
                        .getString("messages.player-not-found", "&cPlayer not found.")
                        .replace("{player}", args[1])));
                return true;
            }
        } else {
            sender.sendMessage(Component.text("Console usage: /bibleverse gui <player>", NamedTextColor.RED));
            return true;
        }
        // Schedule GUI open on next tick
        plugin.getServer().getScheduler().runTaskLater(plugin,
                () -> BibleVerseFrequencyGUI.open(player, plugin), 1L);
        return true;
    }

    private boolean handleToggle(CommandSender sender, String[] args) {
        // Index 1 is the optional player name. Acting on yourself needs bibleverse.toggle, while
        // naming someone needs bibleverse.admin.
        Player target = resolveTarget(sender, args, 1, "bibleverse.toggle", "bibleverse.admin");
        if (target == null) return true;

        // toggleEnabled returns the state after flipping, which picks the enabled or disabled
        // message.
        boolean newState = plugin.getPlayerDataManager().toggleEnabled(target.getUniqueId());
        String msgKey = newState ? "messages.verse-enabled-notify" : "messages.verse-disabled";
        target.sendMessage(colorize(plugin.getConfig().getString(msgKey,
                newState ? "&aEnabled." : "&cDisabled.")));

        if (!sender.equals(target)) {
            sender.sendMessage(Component.text(
                    "Bible verses " + (newState ? "enabled" : "disabled")
                            + " for " + target.getName() + ".",
                    NamedTextColor.YELLOW));
        }
        return true;
    }

    private boolean handleFrequency(CommandSender sender, String[] args) {
        // Admins with three args set another player's tier, e.g. "/bibleverse frequency Steve 6h"
        // targets Steve with tier "6h". With two args the second is the sender's own tier.
        boolean isAdmin = sender.hasPermission("bibleverse.admin");
        Player target;
        String tier;

        if (isAdmin && args.length >= 3) {
            target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(colorize(plugin.getConfig()
                        .getString("messages.player-not-found", "&cPlayer not found.")
                        .replace("{player}", args[1])));
                return true;
            }
            tier = args[2].toLowerCase();
        } else if (args.length >= 2) {
            if (!(sender instanceof Player p)) {
                sender.sendMessage(Component.text(
                        "Console must specify: /bibleverse frequency <player> <tier>",
                        NamedTextColor.RED));
                return true;
            }
            // The self path requires bibleverse.frequency even for senders who hold
            // bibleverse.admin.
            if (!sender.hasPermission("bibleverse.frequency")) {
                sender.sendMessage(colorize(plugin.getConfig()
                        .getString("messages.no-permission", "&cNo permission.")));
                return true;
            }
            target = p;
            tier = args[1].toLowerCase();
        } else {
            sender.sendMessage(Component.text(
                    "Usage: /bibleverse frequency <tier>  |  Tiers: " + String.join(", ", TIERS),
                    NamedTextColor.RED));
            return true;
        }

        // Validation reads the config, so a tier added under frequency-tiers is accepted though
        // absent from TIERS, and a TIERS entry missing from config is rejected.
        if (!plugin.getConfig().isSet("frequency-tiers." + tier)) {
            sender.sendMessage(Component.text(
                    "Unknown tier: " + tier + ". Valid: " + String.join(", ", TIERS),
                    NamedTextColor.RED));
            return true;
        }

        plugin.getPlayerDataManager().setFrequency(target.getUniqueId(), tier);
        // Reset last-received when switching to every_login
        if (tier.equals("every_login")) {
            plugin.getPlayerDataManager().resetReceived(target.getUniqueId());
        }

        // {tier} is replaced with the lowercased tier name.
        String msg = plugin.getConfig().getString("messages.frequency-set",
                "&aFrequency set to: &f{tier}").replace("{tier}", tier);
        target.sendMessage(colorize(msg));

        if (!sender.equals(target)) {
            sender.sendMessage(Component.text(
                    "Set frequency to '" + tier + "' for " + target.getName() + ".",
                    NamedTextColor.YELLOW));
        }
        return true;
    }

    private boolean handlePreview(CommandSender sender, String[] args) {
        // Admin is required before target resolution, which is why resolveTarget receives a null
        // self permission here.
        if (!sender.hasPermission("bibleverse.admin")) {
            sender.sendMessage(colorize(plugin.getConfig()
                    .getString("messages.no-permission", "&cNo permission.")));
            return true;
        }
        Player target = resolveTarget(sender, args, 1, null, "bibleverse.admin");
        if (target == null) return true;

        // Sent before the fetch because the verse arrives later through the callback.
        sender.sendMessage(Component.text("[BibleVerse] Fetching verse for " + target.getName() + "...",
                NamedTextColor.GRAY));

        plugin.getVerseManager().fetchVerseAsync(verse -> {
            // A null verse means none could be supplied. The notice goes to the sender, while a
            // real verse is shown to the target rather than the sender.
            if (verse == null) {
                sender.sendMessage(Component.text("[BibleVerse] No verse available.", NamedTextColor.RED));
                return;
            }
            VerseDisplayUtil.showVerse(target, verse, plugin);
        });
        return true;
    }

    private boolean handleStatus(CommandSender sender, String[] args) {
        if (!sender.hasPermission("bibleverse.admin")) {
            sender.sendMessage(colorize(plugin.getConfig()
                    .getString("messages.no-permission", "&cNo permission.")));
            return true;
        }
        Player target = resolveTarget(sender, args, 1, null, "bibleverse.admin");
        if (target == null) return true;

        PlayerDataManager pdm = plugin.getPlayerDataManager();
        UUID uuid = target.getUniqueId();
        // Converts milliseconds to whole hours, with integer division truncating at each step:
        // 5,400,000 ms → 5,400 s → 90 min → 1 h.
        long elapsed = (System.currentTimeMillis() - pdm.getLastReceived(uuid)) / 1000L / 60 / 60;

        sender.sendMessage(Component.text("--- BibleVerse: " + target.getName() + " ---", NamedTextColor.GOLD));
        sender.sendMessage(colorize("&fEnabled:   " + (pdm.isEnabled(uuid) ? "&aYes" : "&cNo")));
        sender.sendMessage(colorize("&fFrequency: &e" + pdm.getFrequency(uuid)));
        sender.sendMessage(colorize("&fElapsed:   &e" + elapsed + "h since last verse"));
        // Readiness comes from the data manager's own cooldown check, not from the truncated hour
        // count above.
        sender.sendMessage(colorize("&fReady:     " + (pdm.isCooldownExpired(uuid) ? "&aYes" : "&cNo")));
        return true;
    }

    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("bibleverse.admin")) {
            sender.sendMessage(colorize(plugin.getConfig()
                    .getString("messages.no-permission", "&cNo permission.")));
            return true;
        }
        // Config is reloaded first, so verse loading runs against the new configuration. Player
        // data is not reloaded.
        plugin.reloadConfig();
        plugin.getVerseManager().loadLocalVerses();
        sender.sendMessage(colorize(plugin.getConfig()
                .getString("messages.reload-success", "&a[BibleVerse] Reloaded.")));
        return true;
    }

    // -----------------------------------------------------------------------
    // Tab completion
    // -----------------------------------------------------------------------

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command,
                                      String alias, String[] args) {
        // Non-admins get no suggestions at all, including for toggle and frequency, which they may
        // be allowed to run.
        if (!sender.hasPermission("bibleverse.admin")) return List.of();
        if (args.length == 1) {
            return filterStart(
                    List.of("toggle", "enable", "disable", "frequency", "gui", "preview", "status", "reload"),
                    args[0]);
        }
        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // The second argument completes online player names by case-insensitive prefix. For
            // frequency this fills the admin form's player slot, and reload is excluded because it
            // takes no argument.
            if (List.of("toggle", "enable", "disable", "frequency", "gui", "preview", "status").contains(sub)) {
                return Bukkit.getOnlinePlayers().stream()
                        .map(Player::getName)
                        .filter(n -> n.toLowerCase().startsWith(args[1].toLowerCase()))
                        .toList();
            }
        }
        // Tier suggestions appear only in the third position, after a player name.
        if (args.length == 3 && args[0].equalsIgnoreCase("frequency")) {
            return filterStart(TIERS, args[2]);
        }
        return List.of();
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    /**
     * Resolves the target player from args[idx] or the sender itself.
     * Returns null (after sending an error) if the player cannot be found
     * or if the sender lacks permission to target others.
     */
    private Player resolveTarget(CommandSender sender, String[] args, int idx,
                                  String selfPerm, String adminPerm) {
        // A name at args[idx] means another player is targeted. bibleverse.admin is checked before
        // the lookup, so without it the sender gets no-permission whether or not the name is
        // online.
        if (args.length > idx) {
            // Targeting another player — requires admin permission
            if (!sender.hasPermission(adminPerm)) {
                sender.sendMessage(colorize(plugin.getConfig()
                        .getString("messages.no-permission", "&cNo permission.")));
                return null;
            }
            Player t = Bukkit.getPlayer(args[idx]);
            if (t == null) {
                sender.sendMessage(colorize(plugin.getConfig()
                        .getString("messages.player-not-found", "&cPlayer not found.")
                        .replace("{player}", args[idx])));
                return null;
            }
            return t;
        }
        // No target given — must be a player themselves
        if (sender instanceof Player p) {
            // A null selfPerm skips the self check; preview and status pass null because they
            // already required admin.
            if (selfPerm != null && !sender.hasPermission(selfPerm)) {
                sender.sendMessage(colorize(plugin.getConfig()
                        .getString("messages.no-permission", "&cNo permission.")));
                return null;
            }
            return p;
        }
        // Console senders cannot target themselves, so a missing name ends resolution here.
        sender.sendMessage(Component.text("Console must specify a player name.", NamedTextColor.RED));
        return null;
    }

    private List<String> filterStart(List<String> options, String prefix) {
        List<String> r = new ArrayList<>();
        for (String s : options) {
            // Only the prefix is lowercased. Matching is case-insensitive only because every
            // option passed in is already lowercase.
            if (s.startsWith(prefix.toLowerCase())) r.add(s);
        }
        return r;
    }

    private Component colorize(String msg) {
        // Turns "&a"-style codes in config strings and status lines into coloured Adventure
        // components.
        return LegacyComponentSerializer.legacyAmpersand().deserialize(msg);
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(Component.text("=== BibleVerse Commands ===", NamedTextColor.GOLD));
        sender.sendMessage(Component.text("/bibleverse toggle [player]", NamedTextColor.YELLOW)
                .append(Component.text(" — Toggle verses on/off", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/bibleverse frequency <tier>", NamedTextColor.YELLOW)
                .append(Component.text(" — Set frequency (" + String.join(", ", TIERS) + ")", NamedTextColor.GRAY)));
        // toggle and frequency are listed for everyone. The remaining subcommands appear only to
        // senders holding bibleverse.admin.
        if (sender.hasPermission("bibleverse.admin")) {
            sender.sendMessage(Component.text("/bibleverse enable <player>", NamedTextColor.YELLOW)
                    .append(Component.text(" — Force-enable verses for a player", NamedTextColor.GRAY)));
            sender.sendMessage(Component.text("/bibleverse disable <player>", NamedTextColor.YELLOW)
                    .append(Component.text(" — Force-disable verses for a player", NamedTextColor.GRAY)));
            sender.sendMessage(Component.text("/bibleverse gui <player>", NamedTextColor.YELLOW)
                    .append(Component.text(" — Open frequency GUI for a player", NamedTextColor.GRAY)));
            sender.sendMessage(Component.text("/bibleverse preview [player]", NamedTextColor.YELLOW)
                    .append(Component.text(" — Preview a verse now", NamedTextColor.GRAY)));
            sender.sendMessage(Component.text("/bibleverse status [player]", NamedTextColor.YELLOW)
                    .append(Component.text(" — Show player status", NamedTextColor.GRAY)));
            sender.sendMessage(Component.text("/bibleverse reload", NamedTextColor.YELLOW)
                    .append(Component.text(" — Reload config + verses", NamedTextColor.GRAY)));
        }
    }
}
