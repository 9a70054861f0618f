/*
 * Pins the finer rules behind the jobs: which punishment tier applies, the violation cap, the
 * AutoTotem timing window, the speed allowances, the Hitbox miss case, the webhook's URL and
 * action filters, GeoIP caching and fallback, brand matching, and command permission and argument
 * errors. It uses the same per-test server and output capture as JobsTest. Some tests run several
 * rounds on one server, so they quit players, unban or change config between rounds.
 */
package com.alvavia.arix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** The rules, branches and error paths that the jobs rest on. */
class RulesTest extends StandInServerTest {

    /** One Speed flag (VL 15 of 15) reaches 100%; the highest tier at or below it is applied. */
    @Test
    void punishmentTiers() throws Exception {
        set("config.yml", "checks.speed.max-violations", 15.0);
        // Each row pairs a tier type with text that only that type prints.
        String[][] cases = {
            {"WARN", "Steve failed Speed"},
            {"KICK", "kicked Steve: Unfair advantage - Speed"},
            {"COMMAND", "kicked Steve: by command Speed"},
            {"INTERNAL_TEMPBAN", "kicked Steve: §cYou are temporarily banned.\n§7Reason: Unfair advantage - Speed\n§7Duration: 7 minutes"},
        };
        // A single flag is 15 of 15, or 100%, so the 100 tier applies rather than 50 (lower) or
        // 101 (higher); its command and duration fields matter only to the COMMAND and
        // INTERNAL_TEMPBAN rows.
        for (String[] c : cases) {
            set("config.yml", "punishments.tiers", List.of(
                    Map.of("vl", 50, "type", "KICK"),
                    Map.of("vl", 100, "type", c[0], "duration-minutes", 7, "command", "kick %player% by command %check%"),
                    Map.of("vl", 101, "type", "KICK", "reason", "never reached")));
            // Unbanning first keeps a ban from an earlier round from blocking the join, and the
            // second player watches for the staff title.
            run("arix unban Steve", "join Steve", "join Alex");
            // One tick after the move catches output that appears on the next tick.
            String out = run("move Steve 1 64 0") + ticks(1);
            assertTrue(out.contains(c[1]), c[0] + ": " + out);
            // Every type but WARN must show the title to the watching player.
            assertEquals(!c[0].equals("WARN"), out.contains("title to Alex: §c§lSteve | §c"), c[0] + ": " + out);
            run("quit Steve", "quit Alex");
        }
        // The last round bans and no unban follows, so its entry is still in the file.
        assertTrue(YamlConfiguration.loadConfiguration(file("tempbans.yml")).contains(Player.offlineId("Steve").toString()));
    }

    @Test
    void violationLevelIsCappedAtMax() throws Exception {
        set("config.yml", "punishments.tiers", null);
        run("join Steve");
        for (int i = 1; i <= 7; i++) {
            // x alternates 1, 0, 1 and so on, so each move is a 1-block step; seven flags of 15
            // make 105, capped at 100.
            run("move Steve " + i % 2 + " 64 0");
        }
        assertTrue(run("arix check Steve").contains(" Speed: 100\n"));
    }

    @Test
    void autoTotemNeedsAFreshTotemEquip() throws Exception {
        run("join Steve", "item Steve 1 TOTEM_OF_UNDYING", "hold Steve 1");
        Thread.sleep(150);
        assertFalse(run("resurrect Steve").contains("failed"));
        // Switching to slot 2 after re-equipping the totem also avoids the flag.
        assertFalse(run("hold Steve 1", "hold Steve 2", "resurrect Steve").contains("failed"));
    }

    @Test
    void speedLimitRisesWithPotionAndIce() {
        run("join Steve", "join Alex", "effect Steve SPEED 1");
        assertFalse(run("move Steve 0.6 64 0", "setblock 0 63 0 ICE", "move Alex 0.8 64 0").contains("failed"));
        // Once stone replaces the ice, the same 0.8 step back to the origin flags.
        assertTrue(run("setblock 0 63 0 STONE", "move Alex 0 64 0").contains("Alex failed Speed"));
    }

    @Test
    void hitAimedAtTheBoxIsNotHitbox() {
        place("Alex", 0, 2);
        assertFalse(run("join Steve", "attack Steve Alex").contains("failed Hitbox"));
    }

    @Test
    void webhookOnlyToDiscordAndOnlyWhenActionTakenIfSet() throws Exception {
        set("config.yml", "punishments.tiers", List.of(Map.of("vl", 90, "type", "KICK")));
        set("discord.yml", "enabled", true);
        run("join Steve");
        int x = 0;
        // Rejected in turn: plain http, another host, another path and the placeholder URL; each
        // move still flags, bringing VL to 15, 30, 45 and 60, without a post.
        for (String url : List.of("http://discord.com/api/webhooks/1/t", "https://evil.example/api/webhooks/1/t",
                "https://discord.com/other/1/t", "https://discord.com/api/webhooks/YOUR_WEBHOOK")) {
            set("discord.yml", "webhook-url", url);
            run("move Steve " + (++x % 2) + " 64 0");
        }
        set("discord.yml", "webhook-url", "https://discord.com/api/webhooks/1/t");
        set("discord.yml", "send-only-when-action-taken", true);
        // VL 75 is below the 90 KICK tier, so with send-only-when-action-taken nothing is posted.
        run("move Steve 1 64 0");
        Thread.sleep(300);
        assertEquals(List.of(), POSTS);
        // VL 90 reaches the KICK tier, giving one post whose action reads Kicked.
        run("move Steve 0 64 0");
        assertTrue(eventually(() -> POSTS.size() == 1));
        assertTrue(POSTS.get(0).contains("\"value\":\"Kicked\""), POSTS.get(0));
    }

    @Test
    void geoIpCachesPerIpAndFallsBackToUnknownLabel() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer geo = geoIp(asked);
        try {
            set("config.yml", "geoip.unknown-label", "??");
            run("join Steve 203.0.113.7", "join Alex 198.51.100.2");
            assertTrue(eventually(() -> run("arix check Steve").contains("Country: DE")));
            assertTrue(eventually(() -> run("arix check Alex").contains("Country: ??")));
            // The rejoin is answered from the cache, so the provider has still been asked only
            // twice.
            run("quit Steve", "join Steve 203.0.113.7");
            assertTrue(run("arix check Steve").contains("Country: DE"));
            assertEquals(2, asked.size());
            set("config.yml", "geoip.provider-url", "http://127.0.0.1:1/%ip%");
            run("join Bob 192.0.2.3");
            assertTrue(eventually(() -> run("arix check Bob").contains("Country: ??")));
        } finally {
            geo.stop(0);
        }
    }

    @Test
    void clientBrandMatchesPartsIgnoringCaseAndSkipsBlankEntries() throws Exception {
        set("config.yml", "checks.clientbrand.blocked-brands", List.of("", "Hack"));
        run("join Steve 127.0.0.1 SuperHACKclient", "join Alex 127.0.0.1 vanilla");
        // Forty ticks, the delay after which the brand kick appeared in JobsTest.
        String out = ticks(40);
        assertTrue(out.contains("kicked Steve"), out);
        assertFalse(out.contains("kicked Alex"), out);
    }

    @Test
    void commandPermissionAndArgumentErrors() {
        run("join Bob", "join Steve", "perm Steve arix.admin", "perm Steve arix.alerts");
        String denied = "to Bob: §cYou don't have permission.\n";
        // A player with no permissions is refused on all four admin subcommands.
        assertEquals(denied.repeat(4), run("as Bob arix reload", "as Bob arix alerts", "as Bob arix tempban Steve 5",
                "as Bob arix unban Steve"));
        // arix.admin and arix.alerts do not suffice here: check and alerts also need operator
        // status.
        assertEquals("to Steve: §cOnly operators can view Arix player data.\n", run("as Steve arix check Bob"));
        assertEquals("to Steve: §cOnly operators can receive Arix staff logs.\n", run("as Steve arix alerts"));
        // From the console: missing player argument, unknown player, and unban without a player.
        assertEquals("§cUsage: /arix check <player>\n§cPlayer not found.\n§cUsage: /arix unban <player>\n",
                run("arix check", "arix check Nobody", "arix unban"));
    }
}
