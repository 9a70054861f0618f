/*
 * Resolves a player's country code from their IP address and stores it in their PlayerData. A
 * cached result younger than geoip.cache-minutes is applied at once on the calling thread;
 * otherwise an async task runs the HTTP request, caches the outcome and then schedules the write
 * back onto the main thread. Any failure or unmatched response yields the configured unknown
 * label, and that label is cached like a real code.
 */
package com.alvavia.arix.geoip;

import com.alvavia.arix.ArixProtection;
import com.alvavia.arix.data.PlayerData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Country lookup over an HTTP geo API. Resolution happens asynchronously, results
 * are cached per IP, and the country code is stored in {@link PlayerData}. Lookups
 * are skipped when {@code geoip.enabled} is set to false in config.yml.
 */
public class GeoIPService {

    private final ArixProtection plugin;
    /**
     * Keyed by the textual host address; a concurrent map because async tasks write it while the
     * main thread reads it. Entries are replaced on refresh and never removed.
     */
    private final ConcurrentHashMap<String, CacheEntry> cache = new ConcurrentHashMap<>();

    /**
     * Only a two-letter uppercase code matches; any other response body falls back to the unknown
     * label.
     */
    private static final Pattern COUNTRY_PATTERN = Pattern.compile("\"countryCode\"\\s*:\\s*\"([A-Z]{2})\"");

    public GeoIPService(ArixProtection plugin) {
        this.plugin = plugin;
    }

    public void lookup(Player player) {
        if (!plugin.getConfig().getBoolean("geoip.enabled", true)) {
            return;
        }
        // With no address the lookup is skipped and the country keeps its "Unknown" default.
        if (player.getAddress() == null) {
            return;
        }
        String ip = player.getAddress().getAddress().getHostAddress();
        String unknown = plugin.getConfig().getString("geoip.unknown-label", "Unknown");

        CacheEntry entry = cache.get(ip);
        long cacheMinutes = plugin.getConfig().getLong("geoip.cache-minutes", 60);
        // Example: cache-minutes 60 gives 3,600,000 ms, so a 59-minute-old entry is used and a
        // 61-minute-old one triggers a new fetch; 0 makes every lookup fetch.
        if (entry != null && System.currentTimeMillis() - entry.timestamp < cacheMinutes * 60_000L) {
            setCountry(player, entry.country);
            return;
        }

        // Two lookups for the same uncached IP both fetch; whichever finishes last overwrites the
        // cache entry.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            String country = fetchCountry(ip, unknown);
            cache.put(ip, new CacheEntry(country));
            // Hops back to the main thread to write PlayerData; the player may have quit by then,
            // which setCountry's null check absorbs.
            Bukkit.getScheduler().runTask(plugin, () -> setCountry(player, country));
        });
    }

    private void setCountry(Player player, String country) {
        PlayerData data = plugin.getPlayerDataManager().get(player);
        if (data != null) {
            data.setCountry(country);
        }
    }

    private String fetchCountry(String ip, String unknown) {
        String template = plugin.getConfig().getString("geoip.provider-url",
                "http://ip-api.com/json/%ip%?fields=countryCode");
        try {
            // The config template is used as-is with every %ip% replaced by the address.
            HttpURLConnection connection = (HttpURLConnection) new URL(template.replace("%ip%", ip)).openConnection();
            // Connect and read each get 2 seconds, so a slow provider ties up the async task for
            // at most about 4 seconds before falling back.
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            connection.setRequestMethod("GET");

            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                    StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    body.append(line);
                }
            }

            Matcher matcher = COUNTRY_PATTERN.matcher(body.toString());
            return matcher.find() ? matcher.group(1) : unknown;
        } catch (Exception e) {
            if (plugin.getConfig().getBoolean("general.debug", false)) {
                plugin.getLogger().warning("GeoIP lookup failed for " + ip + ": " + e.getMessage());
            }
            return unknown;
        }
    }

    private static class CacheEntry {
        final String country;
        final long timestamp;

        CacheEntry(String country) {
            this.country = country;
            this.timestamp = System.currentTimeMillis();
        }
    }
}
