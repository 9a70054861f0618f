/*
 * Drives the plug-in through console lines, one test per feature it offers: start-up and refusal
 * without PacketEvents, the arix subcommands, temp bans checked at login, per-player data, GeoIP,
 * the client-brand kick, each movement and combat check, and how flags become alerts, kicks,
 * decay, webhook posts or nothing under bypass. Each test gets a new temporary plugins folder and
 * a new server from the base class's @BeforeEach, so bans, joined players and config edits do not
 * carry over between tests. Assertions read only the text printed since the previous run or ticks
 * call.
 */
package com.alvavia.arix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** One test for each job of the plug-in, as a person runs it from the stand-in server's console. */
class JobsTest extends StandInServerTest {

    /**
     * Offline-mode UUID of the name, the key under which tempbans.yml holds a ban, as the tempban,
     * unban and login tests read it.
     */
    private static final String BOB_ID = Player.offlineId("Bob").toString();

    @Test
    void job01EnableSavesFilesAndRegisters() throws Exception {
        // A second start into the empty fresh subfolder, so the two YAML files must be written by
        // this start rather than found from the @BeforeEach one.
        String out = start(true, plugins.resolve("fresh"));
        assertTrue(out.contains("Arix Protection 2.3 enabled"), out);
        assertTrue(plugins.resolve("fresh/ArixProtection/config.yml").toFile().isFile());
        assertTrue(plugins.resolve("fresh/ArixProtection/discord.yml").toFile().isFile());
        run("join Steve");
        assertTrue(run("arix check Steve").contains("Violation levels for Steve"));
    }

    @Test
    void job02RefusesWithoutPacketEvents() throws Exception {
        // Without PacketEvents the plug-in logs the SEVERE line and prints no enabled message.
        String out = start(false, plugins.resolve("without"));
        assertTrue(out.contains("[SEVERE] [ArixProtection] PacketEvents is required"), out);
        assertFalse(out.contains("enabled"), out);
        // After a refused start, reload gives neither a reloaded nor a failed reply and a move
        // raises no alert, so no command or check answers.
        out = run("arix reload", "join Steve", "move Steve 2 64 0");
        assertFalse(out.contains("reloaded") || out.contains("failed"), out);
    }

    @Test
    void job03Usage() {
        // A bare arix and an unknown subcommand each print the usage line once, hence two copies.
        assertEquals("§cUsage: /arix <reload|alerts|tempban|unban|check>\n".repeat(2), run("arix", "arix foo"));
    }

    @Test
    void job04ReloadRereadsCheckSettings() throws Exception {
        // The bypass target stands 5 blocks off, beyond the 3.5 at which the Reach test flags.
        place("Alex", 0, 5);
        run("join Steve");
        set("config.yml", "checks.reach.max-distance", 10.0);
        set("config.yml", "checks.timer.max-ratio", 5.0);
        set("config.yml", "checks.speed.enabled", false);
        // Under the defaults each of the three lines below would flag: thirty looks and a pause
        // trip Timer, the attack trips Reach and the 1-block move trips Speed. Passing shows that
        // set, which runs arix reload, made the new values take effect.
        for (int i = 0; i < 30; i++) {
            run("look Steve 0 0");
        }
        // Just over the one-second pause the Timer test uses before its flagging look.
        Thread.sleep(1050);
        String out = run("look Steve 0 0", "attack Steve Alex", "move Steve 1 64 0");
        assertFalse(out.contains("Steve failed"), out);
    }

    @Test
    void job05AlertsToggle() {
        run("join Steve", "op Steve");
        // Alerts start on for an operator, so the first toggle turns them off.
        assertTrue(run("as Steve arix alerts").contains("to Steve: §8[§cArix§8] §7§cAlerts disabled."));
        String out = run("move Steve 1 64 0");
        assertFalse(out.contains("to Steve"), out);
        // With alerts off, staff get nothing but the server log still records the flag.
        assertTrue(out.contains("[INFO] [ArixProtection] [Arix] Steve failed Speed (A)"), out);
        assertTrue(run("as Steve arix alerts").contains("Alerts enabled."));
        assertTrue(run("move Steve 2 64 0").contains("to Steve: §8[§cArix§8] §7§fSteve §7failed"));
        assertEquals("Console always receives alerts via the server log.\n", run("arix alerts"));
    }

    @Test
    void job06TempBan() {
        run("join Bob");
        // Words after the minutes form the reason, here shown in the kick screen and saved in
        // tempbans.yml.
        String out = run("arix tempban Bob 10 flying around");
        assertTrue(out.contains("kicked Bob: §cYou are temporarily banned.\n§7Reason: flying around"), out);
        assertTrue(out.contains("Temp-banned Bob for 10 minutes."), out);
        YamlConfiguration bans = YamlConfiguration.loadConfiguration(file("tempbans.yml"));
        assertEquals("flying around", bans.getString(BOB_ID + ".reason", null));
        // A minutes value that does not parse is refused before any ban is written.
        assertEquals("§cMinutes must be a number.\n", run("arix tempban Bob ten"));
        assertEquals("§cUsage: /arix tempban <player> <minutes> [reason]\n", run("arix tempban Bob"));
    }

    @Test
    void job07Unban() {
        // The player never joined, so the ban goes by offline-mode UUID alone.
        run("arix tempban Bob 10");
        assertEquals("§aUnbanned Bob.\n", run("arix unban Bob"));
        assertFalse(YamlConfiguration.loadConfiguration(file("tempbans.yml")).contains(BOB_ID));
        assertTrue(run("join Bob").contains("Bob joined the game"));
    }

    @Test
    void job08Check() {
        run("join Steve", "move Steve 1 64 0");
        // One 1-block move gives Speed 15; Country reads Unknown because @BeforeEach turns GeoIP
        // off.
        assertEquals("§6Violation levels for Steve:\n Speed: 15\n Fly: 0\n NoFall: 0\n KillAura: 0\n Reach: 0\n"
                + " Timer: 0\n Country: Unknown\n", run("arix check Steve"));
    }

    @Test
    void job09BanAtLogin() {
        run("arix tempban Bob 10 cheating");
        String out = run("join Bob");
        // Minutes remaining may read 9 or 10, depending on how much of the first minute has passed
        // by login.
        assertTrue(out.matches("Bob could not log in: You are temporarily banned.\nReason: cheating\nTime remaining: (9|10) minutes\n"), out);
        // A zero-minute ban is already over at the next login, which lets the player in and drops
        // the entry from the file.
        run("arix tempban Bob 0");
        assertTrue(run("join Bob").contains("Bob joined the game"));
        assertFalse(YamlConfiguration.loadConfiguration(file("tempbans.yml")).contains(BOB_ID));
    }

    @Test
    void job10JoinAndQuitKeepPlayerData() {
        run("join Steve");
        // Join adds exactly one PlayerData and quit removes it.
        assertEquals(1, ArixProtection.getInstance().getPlayerDataManager().getAll().size());
        run("quit Steve");
        assertTrue(ArixProtection.getInstance().getPlayerDataManager().getAll().isEmpty());
    }

    @Test
    void job11GeoIpCountry() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer geo = geoIp(asked);
        try {
            run("join Steve 203.0.113.7");
            assertTrue(eventually(() -> run("arix check Steve").contains("Country: DE")));
            // One lookup, for the joining player's address, in the provider's path.
            assertEquals(List.of("/json/203.0.113.7"), asked);
        } finally {
            geo.stop(0);
        }
    }

    @Test
    void job12BlockedClientBrandIsKicked() throws Exception {
        // The operator is the staff member who later gets the kick notice.
        run("join Steve", "op Steve");
        set("config.yml", "checks.clientbrand.blocked-brands", List.of("BadClient"));
        // The brand contains BadClient in other letter case, and the test still expects a kick.
        run("join Eve 127.0.0.1 my-badclient-2");
        // Nothing happens for the first 39 ticks; the flag and kick come on the 40th.
        assertFalse(ticks(39).contains("kicked"));
        String out = ticks(1);
        assertTrue(out.contains("[Arix] Eve failed ClientBrand (BadClient) | VL: 100%"), out);
        assertTrue(out.contains("kicked Eve: §cUnauthorized client detected.\n§7If this is a mistake, contact staff."), out);
        assertTrue(out.contains("to Steve: §l§cEve has been kicked for using Unauthorized Client by Arix Protection"), out);
    }

    @Test
    void job13Speed() {
        run("join Steve");
        // A 0.4-block step passes, while the next step, 1.0 block from 0.4 to 1.4, flags at VL
        // 15%.
        assertFalse(run("move Steve 0.4 64 0").contains("failed"));
        assertTrue(run("move Steve 1.4 64 0").contains("Steve failed Speed (A) | VL: 15%"));
    }

    @Test
    void job14Fly() {
        run("join Steve");
        // Eleven moves to height 70 pass and the twelfth flags.
        for (int i = 0; i < 11; i++) {
            assertFalse(run("move Steve 0 70 0").contains("failed"));
        }
        assertTrue(run("move Steve 0 70 0").contains("Steve failed Fly (A)"));
        run("join Alex", "move Alex 2 64 0");
        String climb = "";
        for (int y = 64; y < 88; y++) {
            // Each round puts ladder (y 64 to 75) or water (y 76 to 87) in the column and raises
            // the player one block while reporting no ground, and this climb must not flag Fly.
            climb += run("setblock 2 " + y + " 0 " + (y < 76 ? "LADDER" : "WATER"), "move Alex 2 " + (y + 1) + " 0 air");
        }
        assertFalse(climb.contains("failed Fly"), climb);
    }

    @Test
    void job15NoFall() {
        run("join Steve", "join Alex");
        // Both fall from 80 to 64, one block per move: the first claims ground on each move, the
        // second reports air, so only the faked claim should flag.
        String faked = run("move Steve 0 80 0 air");
        String real = run("move Alex 0 80 0 air");
        for (int y = 79; y >= 64; y--) {
            faked += run("move Steve 0 " + y + " 0 ground");
            real += run("move Alex 0 " + y + " 0 air");
        }
        assertTrue(faked.contains("Steve failed NoFall (A)"), faked);
        assertFalse(real.contains("failed NoFall"), real);
    }

    @Test
    void job16JumpReset() {
        // Rises of 0.42 and 0.78, then a drop of 0.1; the next rise of 0.5, from 65.1 to 65.6, is
        // the one that flags.
        run("join Steve", "move Steve 0 64.42 0", "move Steve 0 65.2 0", "move Steve 0 65.1 0");
        assertTrue(run("move Steve 0 65.6 0").contains("Steve failed JumpReset (A)"));
    }

    @Test
    void job17Reach() {
        // Targets on the z axis, 3 and 3.5 blocks from a player joining at the origin; 3 passes
        // and 3.5 flags Reach.
        place("Alex", 0, 3);
        place("Bob", 0, 3.5);
        run("join Steve");
        assertFalse(run("attack Steve Alex").contains("failed Reach"));
        assertTrue(run("attack Steve Bob").contains("Steve failed Reach (A)"));
    }

    @Test
    void job18Hitbox() {
        place("Alex", 0, 2);
        // The trailing 180 turns the player away from the target at z 2, which the default join
        // hits without a Hitbox flag.
        run("join Steve 127.0.0.1 vanilla 180");
        assertTrue(run("attack Steve Alex").contains("Steve failed Hitbox (A)"));
    }

    @Test
    void job19TriggerBot() {
        place("Alex", 0, 2);
        run("join Steve", "look Steve 0 19.8");
        // Eleven attacks with the same fixed aim pass and the twelfth flags TriggerBot.
        for (int i = 0; i < 11; i++) {
            assertFalse(run("attack Steve Alex").contains("failed"));
        }
        assertTrue(run("attack Steve Alex").contains("Steve failed TriggerBot (A)"));
    }

    @Test
    void job20KillAuraRotation() {
        run("join Steve 127.0.0.1 vanilla 150");
        // A 5-degree turn from 150 to 155 passes; the 80-degree turn from 155 to 75 flags.
        assertFalse(run("look Steve 155 0").contains("failed"));
        assertTrue(run("look Steve 75 0").contains("Steve failed KillAura (A)"));
    }

    @Test
    void job21KillAuraMultiTarget() {
        run("join Steve", "join Alex", "join Bob");
        // Two hits on one target pass, and a hit on a second target flags KillAura (B).
        assertFalse(run("attack Steve Alex", "attack Steve Alex").contains("failed"));
        assertTrue(run("attack Steve Bob").contains("Steve failed KillAura (B)"));
    }

    @Test
    void job22Timer() throws Exception {
        run("join Steve");
        // Thirty rotation packets in quick succession, then a one-second pause before the 31st,
        // which flags Timer.
        for (int i = 0; i < 30; i++) {
            run("look Steve 0 0");
        }
        Thread.sleep(1000);
        assertTrue(run("look Steve 0 0").contains("Steve failed Timer (A)"));
    }

    @Test
    void job23AutoTotem() {
        // Resurrecting right after the totem is put in hand flags; RulesTest shows that waiting
        // 150 ms does not.
        run("join Steve", "item Steve 1 TOTEM_OF_UNDYING", "hold Steve 1");
        assertTrue(run("resurrect Steve").contains("Steve failed AutoTotem (A)"));
    }

    @Test
    void job24FlagHandling() {
        run("join Steve", "op Steve", "join Alex");
        // Three 1-block steps give 15, 30 and 45; the alert reaches the operator and not the
        // player who moved.
        String out = run("move Alex 1 64 0", "move Alex 2 64 0", "move Alex 3 64 0");
        assertTrue(out.contains("to Steve: §8[§cArix§8] §7§fAlex §7failed §fSpeed §7(A) §8| §7VL: §c45%"), out);
        assertFalse(out.contains("to Alex"), out);
        // The fourth flag reaches 60%, where the default config kicks, logs the country label and
        // sends the staff a broadcast and a title.
        out = run("move Alex 4 64 0");
        assertTrue(out.contains("[INFO] [ArixProtection] [Arix] Alex failed Speed (A) | VL: 60% | Unknown"), out);
        assertTrue(out.contains("kicked Alex: Unfair advantage - Speed"), out);
        assertTrue(out.contains("to Steve: §l§cAlex has been kicked for using Speed by Arix Protection"), out);
        assertTrue(out.contains("title to Steve: §c§lAlex | §cKicked for Speed"), out);
    }

    @Test
    void job25Decay() {
        run("join Steve", "move Steve 1 64 0");
        // VL 15 falls to 12 after 40 ticks and to 0 after 200 more.
        ticks(40);
        assertTrue(run("arix check Steve").contains(" Speed: 12\n"));
        ticks(200);
        assertTrue(run("arix check Steve").contains(" Speed: 0\n"));
    }

    @Test
    void job26DiscordWebhook() throws Exception {
        set("discord.yml", "enabled", true);
        set("discord.yml", "webhook-url", "https://discord.com/api/webhooks/1/token");
        // The first Speed flag posts once the webhook is on; the https handler of the base class
        // records the post in POSTS without sending it.
        run("join Steve", "move Steve 1 64 0");
        assertTrue(eventually(() -> !POSTS.isEmpty()));
        String post = POSTS.get(0);
        assertTrue(post.startsWith("https://discord.com/api/webhooks/1/token {\"embeds\":[{\"title\":\"Hack Detected\""), post);
        assertTrue(post.contains("{\"name\":\"Hack Type\",\"value\":\"Speed (A)\",\"inline\":true}"), post);
    }

    @Test
    void job27Bypass() throws Exception {
        set("config.yml", "checks.clientbrand.blocked-brands", List.of("bad"));
        // The brand matches a blocked entry, the moves would flag Speed and Fly, and 40 ticks
        // would give the brand kick, yet arix.bypass holds back all of it.
        run("join Steve 127.0.0.1 badbrand", "perm Steve arix.bypass");
        String out = run("move Steve 3 64 0", "move Steve 3 70 0") + ticks(40);
        assertFalse(out.contains("failed") || out.contains("kicked"), out);
    }
}
