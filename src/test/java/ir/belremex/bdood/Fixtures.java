package ir.belremex.bdood;

import ir.belremex.bdood.model.entity.networkRecive.ModelConfirm;
import ir.belremex.bdood.model.entity.networkRecive.ModelGetBleMac;
import ir.belremex.bdood.model.entity.networkRecive.ModelRegister;
import ir.belremex.bdood.model.entity.networkRecive.ModelSplash;
import ir.belremex.bdood.model.entity.networkRecive.ModelStartTrip;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelConfirm;
import ir.belremex.bdood.model.entity.networkSend._ModelTrip;
import ir.belremex.bdood.model.network.ApiProvider;
import ir.belremex.bdood.model.network.ApiService;
import ir.belremex.bdood.model.utility.SharedPreference;
import ir.belremex.bdood.stub.BdoodServer;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

/**
 * A rider as the registration jobs leave one: known to the server with every step done, and
 * logged in on the device with the tour seen.
 */
public final class Fixtures {

    private Fixtures() {
    }

    public static BdoodServer.User registeredRider(BdoodServer server, String mobile) throws IOException {
        ApiService api = ApiProvider.getInstance().getApiService();
        ModelRegister register = new ModelRegister();
        register.setMobileNumber(mobile);
        api.RegisterUser(register).execute();
        ModelConfirm confirm = new ModelConfirm();
        confirm.setMobileNumber(mobile);
        confirm.setVerificationCode(server.lastCode(mobile));
        OperationResult<_ModelConfirm> confirmed = api.ConfirmUser(confirm).execute().body();

        BdoodServer.User user = server.users.get(mobile);
        user.firstName = "علی";
        user.lastName = "رضایی";
        user.nationalCode = "0012345679";
        user.personalInfoState = "VERIFIED";
        user.nationalCardState = "VERIFIED";
        user.acceptChecked = true;
        user.membershipPaid = true;

        SharedPreference pref = new SharedPreference(RuntimeEnvironment.getApplication());
        pref.setUserToken(confirmed.getToken());
        pref.setUserId(user.id);
        pref.setPassword(user.password);
        pref.setPhoneNumber(mobile);
        pref.setRespCode("0000");
        if (pref.getTourCount() == 0)
            pref.increaseTourCounter();
        ModelSplash splash = new ModelSplash();
        splash.setUserId(user.id);
        splash.setPassword(user.password);
        pref.setSplash(api.Splash(splash).execute().body().getResult());
        return user;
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
        ModelSplash splash = new ModelSplash();
        splash.setUserId(pref.getUserId());
        splash.setPassword(pref.getPassword());
        pref.setSplash(api.Splash(splash).execute().body().getResult());
        return pref.getSplash().getStartedTrips().get(0);
    }
}
