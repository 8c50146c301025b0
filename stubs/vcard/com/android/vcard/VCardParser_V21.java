// Stand-in for AOSP's com.android.vcard.VCardParser_V21: a small vCard 2.1 parser. It unfolds
// continued lines, splits "NAME;PARAM;...:VALUE" lines, decodes QUOTED-PRINTABLE values in their
// CHARSET (UTF-8 by default) and splits structured values at unescaped ';'.
package com.android.vcard;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class VCardParser_V21 extends VCardParser {
    private final List<VCardInterpreter> interpreters = new ArrayList<VCardInterpreter>();

    @Override
    public void addInterpreter(VCardInterpreter interpreter) {
        interpreters.add(interpreter);
    }

    @Override
    public void parse(InputStream is) throws IOException {
        // ISO-8859-1 keeps the raw bytes, so each value is decoded later in its own charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
        for (VCardInterpreter i : interpreters) {
            i.onVCardStarted();
        }
        String pending = null;
        for (String line; (line = reader.readLine()) != null; ) {
            if (pending != null && pending.endsWith("=") && pending.toUpperCase().contains("QUOTED-PRINTABLE")) {
                pending = pending.substring(0, pending.length() - 1) + line;
            } else if (pending != null && line.length() > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
                pending = pending + line.substring(1);
            } else {
                if (pending != null) {
                    handleLine(pending);
                }
                pending = line;
            }
        }
        if (pending != null) {
            handleLine(pending);
        }
        for (VCardInterpreter i : interpreters) {
            i.onVCardEnded();
        }
    }

    private void handleLine(String line) throws IOException {
        int colon = line.indexOf(':');
        if (line.trim().length() == 0 || colon < 0) {
            return;
        }
        String[] head = line.substring(0, colon).split(";");
        String value = line.substring(colon + 1);
        String name = head[0].trim();
        if (name.equalsIgnoreCase("BEGIN") && value.trim().equalsIgnoreCase("VCARD")) {
            for (VCardInterpreter i : interpreters) {
                i.onEntryStarted();
            }
            return;
        }
        if (name.equalsIgnoreCase("END") && value.trim().equalsIgnoreCase("VCARD")) {
            for (VCardInterpreter i : interpreters) {
                i.onEntryEnded();
            }
            return;
        }
        VCardProperty property = new VCardProperty();
        property.setName(name.toUpperCase());
        String charset = "UTF-8";
        boolean quotedPrintable = false;
        for (int k = 1; k < head.length; k++) {
            String p = head[k].trim();
            property.addParameter(p);
            if (p.equalsIgnoreCase("QUOTED-PRINTABLE") || p.equalsIgnoreCase("ENCODING=QUOTED-PRINTABLE")) {
                quotedPrintable = true;
            } else if (p.toUpperCase().startsWith("CHARSET=")) {
                charset = p.substring(8);
            }
        }
        // ENCODING=BASE64 values pass through undecoded in this stub, while the AOSP parser
        // decodes them into bytes.
        byte[] bytes = quotedPrintable ? decodeQuotedPrintable(value) : value.getBytes("ISO-8859-1");
        property.addValues(splitValues(new String(bytes, charset)));
        for (VCardInterpreter i : interpreters) {
            i.onPropertyCreated(property);
        }
    }

    private static byte[] decodeQuotedPrintable(String value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int k = 0; k < value.length(); k++) {
            char c = value.charAt(k);
            if (c == '=' && k + 2 < value.length() && isHex(value.charAt(k + 1)) && isHex(value.charAt(k + 2))) {
                out.write(Integer.parseInt(value.substring(k + 1, k + 3), 16));
                k += 2;
            } else {
                out.write(c);
            }
        }
        return out.toByteArray();
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private static List<String> splitValues(String value) {
        List<String> values = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        for (int k = 0; k < value.length(); k++) {
            char c = value.charAt(k);
            if (c == '\\' && k + 1 < value.length()) {
                current.append(value.charAt(++k));
            } else if (c == ';') {
                values.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        values.add(current.toString());
        return values;
    }
}
