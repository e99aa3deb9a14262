/* Test helper for the stand-in server (ConsoleServer): the parts' tests drive it in-process through this class. */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The stand-in server in the working directory (target/test-server), with the named plug-ins from
 * the test's class path, driven by console lines; what it prints is returned.
 */
public class Session {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final String[] plugins;
    public ConsoleServer server;

    /** A server folder with an empty plugins/, and the plug-ins loaded but not enabled. */
    public Session(String... plugins) throws Exception {
        this.plugins = plugins;
        try (Stream<Path> files = Files.walk(Files.createDirectories(Path.of("plugins")))) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        Files.createDirectories(Path.of("plugins"));
        System.setOut(new PrintStream(this.out, true));
        this.server = new ConsoleServer(new File("").getAbsoluteFile(), "world");
        this.server.load(getClass().getClassLoader(), plugins);
    }

    /** Enables what is loaded and not yet enabled; returns what was printed since the last call. */
    public String start() {
        this.server.enable();
        return run();
    }

    /** Stops the server and starts a new one on the same folder. */
    public String restart() throws Exception {
        this.server.disable();
        this.server = new ConsoleServer(new File("").getAbsoluteFile(), "world");
        this.server.load(getClass().getClassLoader(), this.plugins);
        return start();
    }

    /** Types the lines; returns what was printed since the last call. */
    public String run(String... lines) {
        for (String line : lines) {
            this.server.line(line);
        }
        String printed = this.out.toString();
        this.out.reset();
        return printed;
    }

    public static void write(String path, String text) throws IOException {
        Files.createDirectories(Path.of(path).getParent());
        Files.writeString(Path.of(path), text);
    }

    public static String read(String path) throws IOException {
        return Files.readString(Path.of(path));
    }

    /** The parts stand in the output in this order. */
    public static void seen(String output, String... parts) {
        int at = 0;
        for (String part : parts) {
            int found = output.indexOf(part, at);
            if (found < 0) {
                throw new AssertionError("expected \"" + part + "\" after position " + at + " in:\n" + output);
            }
            at = found + part.length();
        }
    }
}
