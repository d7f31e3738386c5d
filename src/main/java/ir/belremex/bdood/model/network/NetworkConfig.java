/*
 * Holds the base address that Retrofit resolves every ApiService path against.
 */
package ir.belremex.bdood.model.network;

public class NetworkConfig {
    public static String BASE_URL = "https://rental.example/rental-service/v1/";

}
