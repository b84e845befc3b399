/*
 * Stand-in for the native engine's side of JNI: every shadowed native call is printed as
 * "engine: name(args)" (a call repeated back to back once) and kept in order, so the start and the tests can see what reached the engine.
 */
package com.ghlm.aligames.shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EngineLog {
    private static final List<String> lines = new ArrayList<String>();
    private static String lastPrinted;

    private EngineLog() {
    }

    public static void call(String name, Object... args) {
        StringBuilder text = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) text.append(", ");
            Object arg = args[i];
            text.append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : String.valueOf(arg));
        }
        String line = text.append(')').toString();
        synchronized (lines) {
            lines.add(line);
            // A call repeated back to back (the per-frame tick) is printed once.
            if (line.equals(lastPrinted)) return;
            lastPrinted = line;
        }
        System.out.println("engine: " + line);
    }

    /** The calls so far, oldest first. */
    public static List<String> lines() {
        synchronized (lines) {
            return new ArrayList<String>(lines);
        }
    }

    /** True once a call whose text starts with prefix was made. */
    public static boolean has(String prefix) {
        for (String line : lines()) {
            if (line.startsWith(prefix)) return true;
        }
        return false;
    }

    public static void clear() {
        synchronized (lines) {
            lines.clear();
        }
    }
}
