package com.lantarel.start;

import com.lantarel.AppTestRunner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * The start: the app as Android starts it, on Robolectric as the device, with the backend
 * replacement running. Commands come one a line from standard input, or from the file given,
 * and each is answered on standard output (see Device).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setIn(new FileInputStream(args[0]));
        }
        // What the app and Robolectric log goes to standard error, so that the answers stand alone.
        System.setOut(System.err);
        Result result = new JUnitCore().run(Request.method(Start.class, "session"));
        for (Failure failure : result.getFailures()) {
            OUT.println("the device stopped: " + failure.getMessage());
            failure.getException().printStackTrace();
        }
        OUT.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        Device device = new Device().start();
        OUT.println("started: " + device.front());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            OUT.println("> " + line.trim());
            OUT.println(device.execute(line.trim()));
            OUT.flush();
        }
    }
}
