// Stand-in for a StartApp SDK internal (not served here): the charset that com.startapp.a.a.a.a_2 decodes with.
package com.startapp.a.a.c;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class c_2 {
    public static final Charset a = StandardCharsets.UTF_8;

    private c_2() {}
}
