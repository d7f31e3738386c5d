/*
 * Returns one int drawn from a newly created SecureRandom on every call.
 */
package ir.belremex.locklibrary.protocol;

import java.security.SecureRandom;

public class RandomGenerator {

    public int generateRandom()
    {
        SecureRandom rand = new SecureRandom();
        return rand.nextInt();
    }
}
