/*
 * Runs a step script through a Session under Robolectric and prints each executed line with the
 * log entries it produced. A failure's trace sets the exit code.
 */
package example;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs the input file's steps (one a line) in a Robolectric session and prints what comes back.
 * mvn -q test-compile exec:exec@start [-Dstart.input=example/session.txt]
 */
public class Start {

    public static void main(String[] args) {
        // The path comes from the first argument or defaults to example/session.txt. It travels as
        // a system property because JUnitCore constructs Run itself.
        System.setProperty("start.input", args.length > 0 ? args[0] : "example/session.txt");
        // Running through JUnit lets RobolectricTestRunner set up the Android environment and
        // install the PageWebView shadow.
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.out.println("failed: " + failure.getTrace()));
        // Exits with 0 only when the test passed, and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = Session.PageWebView.class)
    public static class Run {

        @Test
        public void run() throws Exception {
            Session session = new Session();
            System.out.println("file server: " + session.server.url());
            for (String line : Files.readAllLines(Paths.get(System.getProperty("start.input")))) {
                int before = session.log.size();
                session.step(line);
                if (!line.isBlank() && !line.startsWith("#")) {
                    System.out.println("> " + line);
                }
                // Prints only the entries this line added, indented under it, including output
                // from blank lines' settle rounds.
                session.log.subList(before, session.log.size()).forEach(out -> System.out.println("    " + out));
            }
        }
    }
}
