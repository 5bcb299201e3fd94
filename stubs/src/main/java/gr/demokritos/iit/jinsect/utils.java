/*
 * Stand-in for the JInsect utility class: only the members the experiments call, written from
 * those callers.
 */
package gr.demokritos.iit.jinsect;

import java.util.Hashtable;

public class utils {

    /**
     * Turns every "-name=value" argument into the entry name to value; a bare "-name" gives
     * "TRUE". Arguments that do not start with "-" are skipped.
     */
    public static Hashtable<String, String> parseCommandLineSwitches(String[] args) {
        Hashtable<String, String> res = new Hashtable<>();
        for (String arg : args) {
            if (!arg.startsWith("-")) {
                continue;
            }
            int eq = arg.indexOf('=');
            if (eq < 0) {
                res.put(arg.substring(1), "TRUE");
            } else {
                res.put(arg.substring(1, eq), arg.substring(eq + 1));
            }
        }
        return res;
    }

    public static String getSwitch(Hashtable switches, String name, String defaultValue) {
        Object value = switches.get(name);
        return value == null ? defaultValue : value.toString();
    }

    public static String printIterable(Iterable<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }
}
