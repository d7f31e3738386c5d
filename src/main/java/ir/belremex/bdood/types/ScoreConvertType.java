package ir.belremex.bdood.types;

/**
 * Convert score to credit either in trip or off trip
 **/
public enum ScoreConvertType {
    /**
     * Plain constants with no id string and no lookup from text.
     */
    IN_TRIP,
    OFF_TRIP
}
