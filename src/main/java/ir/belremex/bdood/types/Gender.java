package ir.belremex.bdood.types;

/**
 * User gender
 **/
public enum Gender {
    /**
     * Only two values. No id string or lookup helper is defined here.
     */
    MALE, FEMALE
}
