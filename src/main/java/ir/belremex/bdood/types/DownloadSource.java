package ir.belremex.bdood.types;

/**
 * Place that user download Bdood application from
 **/
public enum DownloadSource {
    /**
     * Unlike the other type enums, these constants carry no separate id string.
     */
    BDOOD,
    GOOGLEPLAY,
    CAFEBAZAAR,
    MYKET,
    IRANAPPS
}
