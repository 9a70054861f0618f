/*
 * Posts a Discord embed describing a flagged player to a webhook set in its own discord.yml, kept
 * apart from the main plugin config. sendLog applies the enabled and action-only filters,
 * validates the URL and gathers player and server values on the calling thread. It then builds the
 * JSON by hand through field and esc, and hands the finished string to post on an asynchronous
 * Bukkit task. post sends a single HTTP POST and catches its own exceptions, reporting failures
 * only to the debug log.
 */
package com.alvavia.arix.manager;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.data.PlayerData;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class DiscordWebhookManager {
    private final ArixProtection plugin;
    private YamlConfiguration config;

    public DiscordWebhookManager(ArixProtection plugin) {
        this.plugin = plugin;
        load();
    }

    /**
     * Copies the bundled default file into the data folder only when none exists, then reads it;
     * calling load again replaces config with the file's current contents.
     */
    public void load() {
        File file = new File(plugin.getDataFolder(), "discord.yml");
        if (!file.exists()) plugin.saveResource("discord.yml", false);
        config = YamlConfiguration.loadConfiguration(file);
    }

    public void sendLog(Player player, PlayerData data, String hackType, int confidence, String actionTaken) {
        if (config == null || !config.getBoolean("enabled", false)) return;
        // When only punished flags should be logged, a null, blank, NONE or Untouched action skips
        // the post; Untouched is what PunishmentManager returns when it takes no action.
        if (config.getBoolean("send-only-when-action-taken", false)
                && (actionTaken == null || actionTaken.equalsIgnoreCase("NONE")
                || actionTaken.equalsIgnoreCase("Untouched") || actionTaken.isBlank())) {
            return;
        }

        String webhookUrl = config.getString("webhook-url", "");
        // An unset, template or non-webhook URL turns posting off without any message.
        if (!isSafeWebhook(webhookUrl)) return;

        String playerName = player.getName();
        // A negative ping value is shown as 0.
        int ping = Math.max(0, player.getPing());
        // getTPS comes from the Paper server API, and its first entry is the one-minute average.
        double tps = Bukkit.getServer().getTPS()[0];
        String country = data != null ? safe(data.getCountry()) : "Unknown";
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; the
        // time uses the server's default time zone.
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());

        String title = config.getString("embed.title", "Hack Detected");
        String footer = config.getString("embed.footer", "⚔️ Arix Protection");
        int colorInt = parseColor(config.getString("embed.color", "#FF0000"));
        String payload = buildPayload(title, colorInt, footer, playerName, ping, tps, hackType, confidence, dateTime, actionTaken, country);

        // Only finished strings are captured, so the background task reads no Bukkit objects and
        // the network call does not hold up the server thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> post(webhookUrl, payload));
    }

    // Only HTTPS Discord webhook endpoints are accepted
    private boolean isSafeWebhook(String url) {
        // Rejects the template text from the default file before any parsing.
        if (url == null || url.isBlank() || url.contains("YOUR_WEBHOOK")) return false;
        try {
            // URI.create throws IllegalArgumentException on malformed text, which the catch below
            // turns into false.
            URI uri = URI.create(url);
            return "https".equalsIgnoreCase(uri.getScheme())
                    && "discord.com".equalsIgnoreCase(uri.getHost())
                    && uri.getPath() != null
                    && uri.getPath().startsWith("/api/webhooks/");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private int parseColor(String hex) {
        // "#00FF00" becomes 65280, while a null or non-hex value falls back to 0xFF0000, which is
        // red.
        try { return Integer.parseInt(hex.replace("#", ""), 16); } catch (Exception ignored) { return 0xFF0000; }
    }

    private String buildPayload(String title, int color, String footer, String playerName, int ping, double tps,
                                String hackType, int confidence, String dateTime, String actionTaken, String country) {
        // The color and numbers are written unquoted, and every text value goes through esc before
        // it is placed in quotes.
        return "{\"embeds\":[{"
                + "\"title\":\"" + esc(title) + "\","
                + "\"color\":" + color + ","
                + "\"fields\":["
                + field("Player", "**" + playerName + "**", true) + ","
                + field("Ping", ping + "ms", true) + ","
                + field("TPS", String.format(Locale.ROOT, "%.1f", tps), true) + ","
                + field("Hack Type", hackType, true) + ","
                + field("Confidence", confidence + "%", true) + ","
                + field("Date/Time", dateTime, true) + ","
                + field("Action Taken", actionTaken, true) + ","
                + field("Country", country, true)
                + "],"
                + "\"footer\":{\"text\":\"" + esc(footer) + "\"}"
                + "}]}";
    }

    private String field(String name, String value, boolean inline) {
        return "{\"name\":\"" + esc(name) + "\",\"value\":\"" + esc(value) + "\",\"inline\":" + inline + "}";
    }

    private String esc(String text) {
        if (text == null) return "";
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again.
        return text.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\r", "\\r")
                .replace("\n", "\\n");
    }

    private String safe(String value) {
        return value == null || value.isBlank() ? "Unknown" : value;
    }

    private void post(String urlText, String payload) {
        HttpURLConnection connection = null;
        try {
            // This runs on the asynchronous task, and connecting and reading are each limited to
            // 4000 ms.
            URL url = URI.create(urlText).toURL();
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("User-Agent", "ArixProtection/2.1");
            connection.setDoOutput(true);
            connection.setConnectTimeout(4000);
            connection.setReadTimeout(4000);

            try (OutputStream os = connection.getOutputStream()) {
                os.write(payload.getBytes(StandardCharsets.UTF_8));
            }

            // Reading the response code completes the request; codes outside 200 to 299 are only
            // logged, in debug mode, and are not retried.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                if (plugin.getConfig().getBoolean("general.debug", false)) {
                    plugin.getLogger().warning("Discord webhook returned HTTP " + code);
                }
            }
        } catch (Exception e) {
            if (plugin.getConfig().getBoolean("general.debug", false)) {
                // Only the exception's class name is logged, not its message.
                plugin.getLogger().warning("Discord webhook failed: " + e.getClass().getSimpleName());
            }
        } finally {
            // Disconnect runs whether the post succeeded or failed.
            if (connection != null) connection.disconnect();
        }
    }
}
