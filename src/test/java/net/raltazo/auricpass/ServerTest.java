package net.raltazo.auricpass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/**
 * Runs AuricPass from target/classes on the stand-in server, loaded by its plugin.yml as the server
 * loads a jar, and drives it with console lines.
 */
abstract class ServerTest {
    @TempDir
    File folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    StandInServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.load(new File("target/classes"));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Restarts the server in the same folder. */
    void restart() throws Exception {
        stop();
        start();
    }

    /** Types each line at the console, runs one tick, and returns what was printed, colour codes left out. */
    String run(String... lines) {
        return runWithColours(lines).replaceAll("§.", "");
    }

    String runWithColours(String... lines) {
        output.reset();
        for (String line : lines) server.line(line);
        server.tick(1);
        return output.toString(StandardCharsets.UTF_8);
    }

    String read(String path) throws IOException {
        return Files.readString(new File(folder, "plugins/AuricPass/" + path).toPath());
    }

    /** Replaces text in a file of the plug-in's folder and reloads the plug-in. */
    void edit(String path, String from, String to) throws IOException {
        write(path, read(path).replace(from, to));
        run("auricpass reload");
    }

    void write(String path, String text) throws IOException {
        File file = new File(folder, "plugins/AuricPass/" + path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }
}
