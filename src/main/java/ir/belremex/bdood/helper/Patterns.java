/*
 * Checks names written in Arabic script against a length limit.
 */
package ir.belremex.bdood.helper;

import java.util.regex.Pattern;

public abstract class Patterns {

    private Patterns(){}

    public static boolean nameMatches(String input) {
        // Matches characters in the range U+0600 to U+06FF, with words separated by single
        // whitespace characters.
        final String persian_letter = "[\u0600-\u06FF]+";
        final String one_space = "(\\s" + persian_letter + ")*";
        final String nameRegex = persian_letter + one_space;
        final String lengthRegex = ".{2,25}";

        if (input == null)
            return false;

        boolean nameMatch = java.util.regex.Pattern.matches(nameRegex, input.trim());
        // Length is counted on the trimmed input, so 2 to 25 characters including inner spaces.
        boolean lengthMatch = java.util.regex.Pattern.matches(lengthRegex, input.trim());

        return nameMatch && lengthMatch;
    }


}
