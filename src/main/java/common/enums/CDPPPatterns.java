/*
 * Lists the regular expressions used to parse values, each compiled once when the enum loads and
 * exposed through match, search, split and find helpers.
 */
package common.enums;

import common.exceptions.CDPPNotFoundException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public enum CDPPPatterns {

    SEPARATOR("\\s*[;,]\\s*"),
    FLOAT("[\\-+]?\\d+(?:\\.\\d+)?(?:[eE][\\-+]?\\d+)?"),
    START_IDENTIFIANT("^[_a-zA-Z]"),
    /**
     * Built from the regex text of FLOAT and SEPARATOR, which works because both constants are
     * declared earlier; "1.5, -2e3;4" matches as a whole.
     */
    LIST_FLOAT(FLOAT.toString() + "(?:" + SEPARATOR.toString() + FLOAT.toString() + ")*"),
    VERSION("_[vV][0-9.]*[0-9]+"),
    /**
     * Group 1 is the whole-number part, group 3 the optional fraction and group 4 an optional "ms"
     * suffix; for "12.5ms" they are "12", "5" and "ms".
     */
    DATE_CDPP("(\\d+)(\\.(\\d+))?(ms)?"),
    DATE_ISO("\\d{3}[0-9]\\-[0-1]\\d\\-[0-3]\\dT[0-2]\\d\\:[0-5]\\d\\:[0-5]\\d[\\.\\d+]*?Z*?");

    private String regex;
    private Pattern pattern;

    /**
     * If the regex fails to compile, the message is printed and pattern stays null.
     */
    private CDPPPatterns(String regex) {
        try {
            this.regex = regex;
            this.pattern = Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            System.out.println(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return regex;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public String[] split(String input) {
        return pattern.split(input);
    }

    public Matcher matcher(String input) {
        return pattern.matcher(input);
    }

    /**
     * matches needs the whole input to fit, while contains accepts a match anywhere in it.
     */
    public boolean matches(String input) {
        return pattern.matcher(input).matches();
    }

    public boolean contains(String input) {
        return pattern.matcher(input).find();
    }

    /**
     * Returns the first matching substring; no match ends in CDPPNotFoundException instead of
     * null.
     */
    public String find(String input) throws CDPPNotFoundException {
        Matcher m = pattern.matcher(input);

        if (m.find()) return m.group();

        throw new CDPPNotFoundException();
    }

    /**
     * First compares the regex text itself, then falls back to the constant name; valueOf throws
     * IllegalArgumentException when neither fits.
     */
    public static CDPPPatterns getType(String name) {
        for (CDPPPatterns pattern : values()) {
            if (pattern.regex != null && pattern.regex.equals(name)) return pattern;
        }

        return valueOf(name);
    }
}
