package ir.belremex.bdood.model.utility;

import java.math.BigInteger;
import java.util.regex.Pattern;

import ir.belremex.bdood.helper.Helper;
import ir.belremex.bdood.helper.Patterns;

public class Validations {

    /**
     * Persian and Arabic-Indic digits are converted first, as the text watcher that enables the
     * button does.
     */
    public boolean phoneNumber(String phoneNumber) {
        return Pattern.matches("09\\d{9}", Helper.toEnglish(phoneNumber));
    }

    public boolean confirmCode(String code) {
        return Pattern.matches("\\d{4}", Helper.toEnglish(code));
    }

    /**
     * Ten digits whose last one is the check digit of the first nine (weights 10 down to 2,
     * mod 11).
     */
    public boolean NationalCode(String code) {
        if (!Pattern.matches("\\d{10}", code))
            return false;
        int sum = 0;
        for (int i = 0; i < 9; i++)
            sum += (code.charAt(i) - '0') * (10 - i);
        int r = sum % 11;
        int check = code.charAt(9) - '0';
        return r < 2 ? check == r : check == 11 - r;
    }

    public boolean userName(String name) {
        return Patterns.nameMatches(name);
    }

    public boolean familyName(String name) {
        return Patterns.nameMatches(name);
    }

    public boolean sheba(String sheba) {
        return isValidSheba(sheba);
    }

    /**
     * The sheba as typed: "IR" and 24 digits, valid under the IBAN mod-97 rule.
     */
    public boolean isValidSheba(String sheba) {
        if (!Pattern.matches("IR\\d{24}", sheba))
            return false;
        // "IR" moved to the end with I=18, R=27.
        String number = sheba.substring(4) + "1827" + sheba.substring(2, 4);
        return new BigInteger(number).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    public boolean LockNumber(CharSequence number) {
        return Pattern.matches("\\d+", number);
    }
}
