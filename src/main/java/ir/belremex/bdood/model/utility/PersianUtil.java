/*
 * Declares an empty utility class with no fields or methods.
 */
package ir.belremex.bdood.model.utility;

public class PersianUtil {

}
