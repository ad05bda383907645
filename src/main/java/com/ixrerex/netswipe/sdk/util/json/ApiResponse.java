/*
 * Reads a reply's JSON text by recursive descent, using pos as a cursor shared by every reader
 * method. next() skips white space, value() chooses what to read from the first character, and
 * string() reads up to the closing quote while decoding escapes. The reader handles objects,
 * strings and bare words (true, false, null and numbers).
 */
package com.ixrerex.netswipe.sdk.util.json;

import org.json.JSONException;

/**
 * A server reply's JSON text. {@link #parse()} reads it into {@link ApiJsonObject}s whose text values
 * are StringBuilders; {@link #clear()} overwrites the reply text.
 */
public class ApiResponse {

    private final StringBuilder text;
    private int pos;

    public ApiResponse(StringBuilder text) {
        this.text = text;
    }

    /**
     * Resets the cursor, so parse can run again. Input " {"a":1} " gives an object with a = Long
     * 1, while "{} x" throws "Trailing text".
     */
    public Object parse() throws JSONException {
        pos = 0;
        Object value = value();
        if (next() != 0)
            throw error("Trailing text");
        return value;
    }

    public void clear() {
        // Wipes the builder passed to the constructor. Parsed values are separate builders and
        // need ApiJsonObject.clear.
        ApiJsonObject.wipe(text);
    }

    private Object value() throws JSONException {
        char c = next();
        if (c == '"')
            return string();
        if (c == '{') {
            ApiJsonObject object = new ApiJsonObject();
            if (next() == '}')
                return object;
            // Steps back so that the loop's next() reads the first name's quote again.
            pos--;
            do {
                if (next() != '"')
                    throw error("Expected a name");
                String name = string().toString();
                if (next() != ':')
                    throw error("Expected ':'");
                // A repeated name replaces the earlier value.
                object.put(name, value());
                c = next();
            } while (c == ',');
            if (c != '}')
                throw error("Expected ',' or '}'");
            return object;
        }
        // 0 comes from next() at the end of the text.
        if (c == 0)
            throw error("Unexpected end");
        // Steps back over the first character and reads up to the next ',', '}', ']', white space
        // or the end.
        int start = --pos;
        while (pos < text.length() && ",}] \t\r\n".indexOf(text.charAt(pos)) < 0)
            pos++;
        String word = text.substring(start, pos);
        if (word.equals("true") || word.equals("false"))
            return Boolean.valueOf(word);
        if (word.equals("null"))
            return null;
        try {
            // "-12" gives Long -12 and "1.5e3" gives Double 1500.0. Both "abc" and an integer too
            // large for a long fail to parse and report "Unexpected".
            return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
        } catch (NumberFormatException e) {
            throw error("Unexpected '" + word + "'");
        }
    }

    /** Reads a string whose opening quote was read. */
    private StringBuilder string() throws JSONException {
        StringBuilder value = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"')
                return value;
            // A backslash that ends the text is kept as it is, and the loop then ends with
            // "Unterminated string".
            if (c == '\\' && pos < text.length()) {
                c = text.charAt(pos++);
                if (c == 'u' && pos + 4 <= text.length()) {
                    c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                    pos += 4;
                } else {
                    // b, f, n, r and t become control characters; any other escaped character,
                    // such as a quote or a slash, stands for itself.
                    int i = "bfnrt".indexOf(c);
                    c = i >= 0 ? "\b\f\n\r\t".charAt(i) : c;
                }
            }
            value.append(c);
        }
        throw error("Unterminated string");
    }

    /** The next character that is not white space, or 0 at the end. */
    private char next() {
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (!Character.isWhitespace(c))
                return c;
        }
        return 0;
    }

    private JSONException error(String message) {
        // pos here points just past the character that failed.
        return new JSONException(message + " at " + pos);
    }
}
