// Stand-in for SecureKeys' SecureEnvironment: the real one hands out keys compiled into the app; this
// one holds none, so every key reads as empty.
package com.u.securekeys;

public class SecureEnvironment {
    public static String getString(String key) {
        return "";
    }
}
