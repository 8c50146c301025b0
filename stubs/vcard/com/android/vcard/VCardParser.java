// Stand-in for AOSP's com.android.vcard.VCardParser: parses a vCard stream for its interpreters.
package com.android.vcard;

import java.io.IOException;
import java.io.InputStream;

public abstract class VCardParser {
    public abstract void addInterpreter(VCardInterpreter interpreter);

    public abstract void parse(InputStream is) throws IOException;
}
