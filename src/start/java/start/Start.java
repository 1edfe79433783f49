/*
 * Runs the app under Robolectric as a console driven from standard input. main runs the single
 * test through JUnitCore so that the RunWith runner builds the Android environment, and the
 * process exit code reports whether it passed. run starts a StandInServer on its default data and
 * launches the app on a Device bound to it. It then hands each input line to command and prints
 * the device's events and view tree after it. A failing command is reported and the device
 * settled, so the loop continues until quit or end of input, after which the server stops.
 */
package start;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import standin.StandInServer;

/**
 * The start: the stand-in server, then the app from its launcher under Robolectric, driven by
 * commands on standard input, one a line (see HELP). Run: mvn -q test-compile exec:java
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * Printed once at start and again for any unknown command word.
     */
    static final String HELP = "commands: tree | tap <id, #number, text or Class:n> | long <id or text> | type <id or hint> <text> | keys <id> <text> | "
            + "date <yyyy-mm-dd> | pick <list id> <position> | scroll <list id> <position> | slide <slider id> | pull <id> | back | restart | link <uri> | home | "
            + "push key=value [key=value...] | notification | answer <file> | media <file> | network off|on | web [address] | scan <code> | facebook <user.json> | shot <file.png> | "
            + "contacts <file of name;phone lines> | op <operator command> | wait | quit";

    public static void main(String[] args) {
        // Going through JUnitCore lets the RunWith and Config annotations apply, so run executes
        // with Android classes and the given screen qualifiers.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code is 0 only when run finished without a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.defaultData());
        System.out.println("stand-in server at " + server.base() + "; -D" + StandInServer.PROPERTY + " points the app at it");
        System.out.println(HELP);
        Device device = new Device(server);
        show(device.launch(null));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so a commented script can be
            // piped in.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Each command is echoed so that piped output shows what produced each screen.
            System.out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                if (command(device, line)) {
                    show(device);
                }
            } catch (Exception e) {
                // Runtime exceptions show only their message, while checked ones show their class
                // too through toString; the device is then settled and shown so the state after a
                // partial command is visible.
                System.out.println("! " + (e instanceof RuntimeException ? e.getMessage() : e.toString()));
                show(device.settle());
            }
        }
        server.stop();
    }

    /** Runs one command; true when the screen is to be printed after it. */
    private static boolean command(Device device, String line) throws Exception {
        // The limit of 2 keeps spaces inside the argument, e.g. "type Your name Ann Lee" gives the
        // word "type" and rest "Your name Ann Lee".
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tree":
                device.settle();
                return true;
            case "wait":
                device.later(1000);
                return true;
            case "tap":
                device.tap(rest);
                return true;
            case "long":
                device.longPress(rest);
                return true;
            case "slide":
                device.slide(rest);
                return true;
            case "type": {
                // the longest leading words that name a shown view are the target, the rest is the text
                int split = rest.length();
                // Tries ever shorter prefixes, cutting at the last space each time: for "Your name
                // Ann Lee" it tries the whole, then "Your name Ann", then "Your name", which
                // matches and leaves "Ann Lee" as the text; lastIndexOf returns -1 when no space
                // remains, ending the loop.
                while (split > 0 && device.find(rest.substring(0, split)) == null) {
                    split = rest.lastIndexOf(' ', split - 1);
                }
                if (split <= 0) {
                    throw new IllegalArgumentException("no field is named at the start of: " + rest);
                }
                device.type(rest.substring(0, split), rest.substring(split).trim());
                return true;
            }
            // The target is one word here, and the text may be empty.
            case "keys": {
                String[] parts = rest.split("\\s+", 2);
                device.keys(parts[0], parts.length > 1 ? parts[1] : "");
                return true;
            }
            case "pick":
            case "scroll": {
                String[] parts = rest.split("\\s+");
                // A missing position or a non-number throws, and run reports it.
                int position = Integer.parseInt(parts[1]);
                if (words[0].equals("pick")) {
                    device.pick(parts[0], position);
                } else {
                    device.scroll(parts[0], position);
                }
                return true;
            }
            case "date":
                device.date(rest);
                return true;
            case "restart":
                device.restart();
                return true;
            case "back":
                device.back();
                return true;
            case "pull":
                device.pull(rest);
                return true;
            case "link":
                device.launch(rest);
                return true;
            case "push": {
                Bundle extras = new Bundle();
                for (String pair : rest.split("\\s+")) {
                    int eq = pair.indexOf('=');
                    // Pairs are split on whitespace, so '+' stands for a space in values:
                    // "message=hi+there" stores "hi there"; a pair without '=' makes substring
                    // throw.
                    extras.putString(pair.substring(0, eq), pair.substring(eq + 1).replace('+', ' '));
                }
                device.push(extras);
                return true;
            }
            case "home":
                device.home();
                return true;
            case "notification":
                device.openNotification();
                return true;
            case "media":
                device.media(new File(rest));
                return true;
            case "network":
                // Any argument other than "on" turns the network off.
                device.network(rest.equals("on"));
                return true;
            case "answer":
                device.answer(new File(rest));
                return true;
            case "web":
                // An empty argument is passed as null.
                device.web(rest.isEmpty() ? null : rest);
                return true;
            case "scan":
                device.scan(rest);
                return true;
            case "contacts":
                device.contacts(new File(rest));
                System.out.println("the device's contacts are those of " + rest);
                // False: the screen has not changed, so it is not printed.
                return false;
            case "facebook":
                // The absolute path makes the file resolve the same wherever the property is read.
                System.setProperty("facebook.stub.user", new File(rest).getAbsolutePath());
                System.out.println("Facebook sign-in answers with " + rest);
                return false;
            case "shot":
                System.out.println("saved " + device.screenshot(new File(rest)).getAbsolutePath());
                return false;
            case "op":
                // The app is settled so it can react to the server-side operation before the tree
                // is printed.
                System.out.println(device.server.operate(rest));
                device.settle();
                return true;
            default:
                System.out.println(HELP);
                return false;
        }
    }

    private static void show(Device device) {
        // Events gathered since the last print come first, each marked with "*".
        for (String event : device.events()) {
            System.out.println("* " + event);
        }
        System.out.print(device.tree());
        // Flushed so that each screen appears at once when output is piped.
        System.out.flush();
    }
}
