/*
 * Stand-in for libsuperuser's Shell (the library is not served by any registry this build reaches):
 * a small working replacement with only the members the app calls. SU.run really starts `su`, feeds it
 * the commands and returns the lines it printed on stdout.
 */
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Shell {

    /**
     * Runs commands in a new shell started with shell and returns its stdout lines, or null when
     * the shell could not be started or broke off.
     */
    static List<String> run(String shell, String[] commands) {
        try {
            final Process process = Runtime.getRuntime().exec(shell);
            drain(process.getErrorStream());
            OutputStream stdin = process.getOutputStream();
            for (String command : commands) {
                stdin.write((command + "\n").getBytes("UTF-8"));
            }
            stdin.write("exit\n".getBytes("UTF-8"));
            stdin.close();
            List<String> lines = new ArrayList<String>();
            BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            String line;
            while ((line = stdout.readLine()) != null) {
                lines.add(line);
            }
            process.waitFor();
            return lines;
        } catch (IOException | InterruptedException e) {
            Debug.log("Shell.run " + shell + ": " + e);
            return null;
        }
    }

    private static void drain(final InputStream stream) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[1024];
                try {
                    while (stream.read(buffer) >= 0) {
                        // stderr is not part of the result
                    }
                } catch (IOException ignored) {
                }
            }
        }, "Shell.stderr");
        thread.setDaemon(true);
        thread.start();
    }

    public static class SU {

        public static List<String> run(String command) {
            return Shell.run("su", new String[] { command });
        }

        public static List<String> run(String[] commands) {
            return Shell.run("su", commands);
        }
    }
}
