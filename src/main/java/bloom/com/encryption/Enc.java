/*
 * Declares an empty public class with no fields or methods.
 */
package bloom.com.encryption;

public class Enc {
}
