package ir.belremex.bdood;

import ir.belremex.bdood.model.entity.networkRecive.ModelConfirm;
import ir.belremex.bdood.model.entity.networkRecive.ModelGetBleMac;
import ir.belremex.bdood.model.entity.networkRecive.ModelRegister;
import ir.belremex.bdood.model.entity.networkRecive.ModelSplash;
import ir.belremex.bdood.model.entity.networkRecive.ModelStartTrip;
import ir.belremex.bdood.model.entity.networkSend._ModelTrip;
import ir.belremex.bdood.model.network.ApiProvider;
import ir.belremex.bdood.model.network.ApiService;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.stub.BdoodServer;

import java.io.IOException;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

/**
 * A rider as the registration jobs leave one: known to the server with every step done, and
 * logged in on the device with the tour seen.
 */
public final class Fixtures {

    private Fixtures() {
    }

    public static BdoodServer.User registeredRider(BdoodServer server, String mobile) throws IOException {
        SharedPreference pref = new SharedPreference(RuntimeEnvironment.getApplication());
        pref.setRespCode("0000");
        if (pref.getTourCount() == 0)
            pref.increaseTourCounter();
        return signedUp(server, mobile, user -> {
            user.firstName = "علی";
            user.lastName = "رضایی";
            user.nationalCode = "0012345679";
            user.personalInfoState = "VERIFIED";
            user.nationalCardState = "VERIFIED";
            user.acceptChecked = true;
            user.membershipPaid = true;
        });
    }

    /** Signed up earlier on this device: logged in, with the splash of the server's state cached. */
    public static BdoodServer.User signedUp(BdoodServer server, String mobile, Consumer<BdoodServer.User> state)
            throws IOException {
        String token = login(server, mobile);
        BdoodServer.User user = server.users.get(mobile);
        state.accept(user);
        SharedPreference pref = new SharedPreference(RuntimeEnvironment.getApplication());
        pref.setUserToken(token);
        pref.setUserId(user.id);
        pref.setPassword(user.password);
        pref.setPhoneNumber(mobile);
        cacheSplash();
        return user;
    }

    /** A login (code by SMS, then confirmed) of this mobile; returns its token. */
    public static String login(BdoodServer server, String mobile) throws IOException {
        ApiService api = ApiProvider.getInstance().getApiService();
        ModelRegister register = new ModelRegister();
        register.setMobileNumber(mobile);
        api.RegisterUser(register).execute();
        ModelConfirm confirm = new ModelConfirm();
        confirm.setMobileNumber(mobile);
        confirm.setVerificationCode(server.lastCode(mobile));
        return api.ConfirmUser(confirm).execute().body().getToken();
    }

    /** What the next start's config/splash caches for the logged-in user. */
    public static void cacheSplash() throws IOException {
        SharedPreference pref = new SharedPreference(RuntimeEnvironment.getApplication());
        ModelSplash splash = new ModelSplash();
        splash.setUserId(pref.getUserId());
        splash.setPassword(pref.getPassword());
        pref.setSplash(ApiProvider.getInstance().getApiService().Splash(splash).execute().body().getResult());
    }

    /** A trip the server runs for the logged-in rider on that bike, cached as the next splash gives it. */
    public static _ModelTrip runningTrip(String lockSerial) throws IOException {
        ApiService api = ApiProvider.getInstance().getApiService();
        SharedPreference pref = new SharedPreference(RuntimeEnvironment.getApplication());
        ModelGetBleMac bike = new ModelGetBleMac();
        bike.setBikeNo(lockSerial);
        ModelStartTrip start = new ModelStartTrip();
        start.setTripId(api.GetBLEMac(pref.getUserToken(), bike).execute().body().getResult().getTripId());
        start.setOpenLockResult(true);
        api.startTrip(pref.getUserToken(), start).execute();
        cacheSplash();
        return pref.getSplash().getStartedTrips().get(0);
    }
}
