package com.alvavia.arix;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in in the stand-in server, loaded from its plugin.yml in target/classes with its
 * data folder in a temporary plugins folder, and drives it with console lines.
 */
abstract class StandInServerTest {

    /** Every https POST of the run, as "url body"; captured here instead of leaving the machine. */
    static final List<String> POSTS = new CopyOnWriteArrayList<>();

    static {
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new HttpURLConnection(url) {
                    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

                    @Override
                    public OutputStream getOutputStream() { return body; }

                    @Override
                    public int getResponseCode() {
                        POSTS.add(url + " " + body.toString(UTF_8));
                        return 204;
                    }

                    @Override
                    public void connect() {}

                    @Override
                    public void disconnect() {}

                    @Override
                    public boolean usingProxy() { return false; }
                };
            }
        });
    }

    @TempDir
    Path plugins;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    /** Starts the server with PacketEvents; GeoIP stays off unless a test turns it on. */
    @BeforeEach
    void start() throws Exception {
        start(true, plugins);
        set("config.yml", "geoip.enabled", false);
        POSTS.clear();
    }

    String start(boolean packetEvents, Path folder) throws Exception {
        new Server(new PrintStream(output, true, UTF_8), packetEvents).load(getClass().getClassLoader(), folder.toFile());
        return taken();
    }

    /** Runs console lines; returns all printed since the last call. */
    String run(String... lines) {
        for (String line : lines) {
            Bukkit.getServer().console(line);
        }
        return taken();
    }

    String ticks(int count) {
        for (int i = 0; i < count; i++) {
            Bukkit.getServer().tick();
        }
        return taken();
    }

    /** Ticks until the condition holds, for at most 5 seconds. */
    boolean eventually(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ticks(1);
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    private String taken() {
        synchronized (output) {
            String text = output.toString(UTF_8);
            output.reset();
            return text;
        }
    }

    File file(String name) {
        return plugins.resolve("ArixProtection").resolve(name).toFile();
    }

    /** Sets a value in a YAML file of the data folder, then runs arix reload. */
    void set(String fileName, String path, Object value) throws IOException {
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file(fileName));
        yaml.set(path, value);
        yaml.save(file(fileName));
        run("arix reload");
    }

    /**
     * Starts a GeoIP provider on this machine, set as geoip.provider-url: DE for 203.0.113.7, no
     * country for any other address. It records the paths asked.
     */
    HttpServer geoIp(List<String> asked) throws IOException {
        HttpServer geo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        geo.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            byte[] body = (exchange.getRequestURI().getPath().endsWith("203.0.113.7") ? "{\"countryCode\":\"DE\"}" : "{}")
                    .getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        geo.start();
        set("config.yml", "geoip.enabled", true);
        set("config.yml", "geoip.provider-url", "http://127.0.0.1:" + geo.getAddress().getPort() + "/json/%ip%");
        return geo;
    }

    /** Puts a player with arix.bypass, so its moves flag nothing, at x z on the ground. */
    void place(String name, double x, double z) {
        run("join " + name, "perm " + name + " arix.bypass", "move " + name + " " + x + " 64 " + z);
    }
}
