/*
 * Builds a single Retrofit client with a default OkHttp client and Gson JSON conversion, and hands
 * out the one ApiService proxy generated from it.
 */
package ir.belremex.bdood.model.network;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiProvider {

    /**
     * Created during class initialization, so NetworkConfig.BASE_URL is read once and later
     * changes to it are not picked up.
     */
    private static ApiProvider sInstance = new ApiProvider();
    private ApiService mApiService;

    private ApiProvider(){
        OkHttpClient client = new OkHttpClient.Builder().build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(NetworkConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        mApiService = retrofit.create(ApiService.class);
    }

    public static ApiProvider getInstance() {
        return sInstance;
    }

    public ApiService getApiService(){
        return mApiService;
    }
}
