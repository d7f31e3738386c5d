/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, which ApiProvider turns into a
 * working proxy. Each method only builds a Call, so nothing is sent until the caller executes or
 * enqueues it, and a Call can run only once. Gson reads every response into an OperationResult
 * that wraps the endpoint's own payload type. Most methods take the Authorization header value as
 * a plain string and send it exactly as passed, so the caller supplies any scheme prefix.
 */
package ir.belremex.bdood.model.network;

import ir.belremex.bdood.model.entity.networkRecive.ModelCompleteRegister;
import ir.belremex.bdood.model.entity.networkRecive.ModelConfirm;
import ir.belremex.bdood.model.entity.networkRecive.ModelConvertToTrip;
import ir.belremex.bdood.model.entity.networkRecive.ModelData;
import ir.belremex.bdood.model.entity.networkRecive.ModelEndTrip;
import ir.belremex.bdood.model.entity.networkRecive.ModelGetBleMac;
import ir.belremex.bdood.model.entity.networkRecive.ModelGetTripDetail;
import ir.belremex.bdood.model.entity.networkRecive.ModelInviteCode;
import ir.belremex.bdood.model.entity.networkRecive.ModelLatLng;
import ir.belremex.bdood.model.entity.networkRecive.ModelPager;
import ir.belremex.bdood.model.entity.networkRecive.ModelPayWithScores;
import ir.belremex.bdood.model.entity.networkRecive.ModelPaymentWallet;
import ir.belremex.bdood.model.entity.networkRecive.ModelRefund;
import ir.belremex.bdood.model.entity.networkRecive.ModelRegister;
import ir.belremex.bdood.model.entity.networkRecive.ModelSplash;
import ir.belremex.bdood.model.entity.networkRecive.ModelStartTrip;
import ir.belremex.bdood.model.entity.networkSend.ModelMembershipUpdate;
import ir.belremex.bdood.model.entity.networkSend.OperationResult;
import ir.belremex.bdood.model.entity.networkSend._ModelCompleteRegister;
import ir.belremex.bdood.model.entity.networkSend._ModelConfigSplash;
import ir.belremex.bdood.model.entity.networkSend._ModelConfirm;
import ir.belremex.bdood.model.entity.networkSend._ModelConvertToTrip;
import ir.belremex.bdood.model.entity.networkSend._ModelFailureReport;
import ir.belremex.bdood.model.entity.networkSend._ModelFindMapDetails;
import ir.belremex.bdood.model.entity.networkSend._ModelFindParking;
import ir.belremex.bdood.model.entity.networkSend._ModelFindVehicle;
import ir.belremex.bdood.model.entity.networkSend._ModelMac;
import ir.belremex.bdood.model.entity.networkSend._ModelPaymentOrder;
import ir.belremex.bdood.model.entity.networkSend._ModelPeyRentAmount;
import ir.belremex.bdood.model.entity.networkSend._ModelRefundableAmount;
import ir.belremex.bdood.model.entity.networkSend._ModelScoreResult;
import ir.belremex.bdood.model.entity.networkSend._ModelSuccessResult;
import ir.belremex.bdood.model.entity.networkSend._ModelTariff;
import ir.belremex.bdood.model.entity.networkSend._ModelTransaction;
import ir.belremex.bdood.model.entity.networkSend._ModelTrip;
import ir.belremex.bdood.model.entity.networkSend._ModelTripHistory;
import ir.belremex.bdood.model.entity.networkSend._ModelTripLocationData;
import ir.belremex.bdood.model.entity.networkSend._ModelTripPayment;
import ir.belremex.bdood.model.entity.networkSend._ModelUploadNationalCard;
import ir.belremex.bdood.model.entity.networkSend._ModelVerification;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiService {
    @Multipart
    @POST("user/upload-national-card-pic")
    Call<OperationResult<_ModelUploadNationalCard>> UploadNationalCard(@Header("Authorization") String token, @Part MultipartBody.Part file);

    /**
     * Sends the photo together with three text parts named types, lockSerial and description, each
     * sent with the content and media type the caller built its RequestBody with.
     */
    @Multipart
    @POST("maintenance/report-vehicle-problem")
    Call<OperationResult<_ModelFailureReport>> reportVehicleProblem(@Header("Authorization") String token, @Part MultipartBody.Part file, @Part("types") RequestBody types, @Part("lockSerial") RequestBody lockSerial, @Part("description") RequestBody description);

    /**
     * Uses the same form fields as the vehicle report but posts to the parking-problem path.
     */
    @Multipart
    @POST("maintenance/report-park-problem")
    Call<OperationResult<_ModelFailureReport>> reportParkProblem(@Header("Authorization") String token, @Part MultipartBody.Part file, @Part("types") RequestBody types, @Part("lockSerial") RequestBody lockSerial, @Part("description") RequestBody description);

    /**
     * The lock report has no types part, only the photo, lockSerial and description.
     */
    @Multipart
    @POST("maintenance/report-log-problem")
    Call<OperationResult<_ModelFailureReport>> reportLockProblem(@Header("Authorization") String token, @Part MultipartBody.Part file, @Part("lockSerial") RequestBody lockSerial, @Part("description") RequestBody description);

    /**
     * Runs without an Authorization header, so it can be called before the user has a token.
     */
    @POST("config/splash")
    Call<OperationResult<_ModelConfigSplash>> Splash(@Body ModelSplash modelSplash);

    /**
     * This and confirm-mobile-number are the only user/ paths sent without a token.
     */
    @POST("user/register")
    Call<OperationResult<_ModelVerification>> RegisterUser(@Body ModelRegister modelRegister);

    @POST("user/confirm-mobile-number")
    Call<OperationResult<_ModelConfirm>> ConfirmUser(@Body ModelConfirm modelConfirm);

    /**
     * The keys Gson serializes from ModelCompleteRegister become the JSON request body.
     */
    @POST("user/edit-info")
    Call<OperationResult<_ModelCompleteRegister>> UserEditInfo(@Header("Authorization") String token, @Body ModelCompleteRegister modelCompleteRegister);

    /**
     * Shares the ModelRefund body type with submitRefund but posts to the IBAN edit path and gets
     * a _ModelSuccessResult payload back.
     */
    @POST("membership/edit-iban")
    Call<OperationResult<_ModelSuccessResult>> editIban(@Header("Authorization") String token, @Body ModelRefund modelRefund);

    @POST("score/convert-to-trip")
    Call<OperationResult<_ModelConvertToTrip>> convertToTrip(@Header("Authorization") String token, @Body ModelConvertToTrip modelConvertToTrip);

    /**
     * payRentAmount, getTripDetails and tripPayment all post the same ModelGetTripDetail body and
     * differ only in path and payload type.
     */
    @POST("payment/pay-rent-amount")
    Call<OperationResult<_ModelPeyRentAmount>> payRentAmount(@Header("Authorization") String token, @Body ModelGetTripDetail modelGetTripDetail);

    /**
     * Returns the same _ModelTripPayment payload type as tripPayment, but under the payment path
     * instead of the trip path.
     */
    @POST("payment/pay-with-scores")
    Call<OperationResult<_ModelTripPayment>> payWithScores(@Header("Authorization") String token, @Body ModelPayWithScores modelPayWithScores);

    @POST("trip/get-details")
    Call<OperationResult<_ModelTrip>> getTripDetails(@Header("Authorization") String token, @Body ModelGetTripDetail modelGetTripDetail);

    @POST("trip/trip-payment")
    Call<OperationResult<_ModelTripPayment>> tripPayment(@Header("Authorization") String token, @Body ModelGetTripDetail modelGetTripDetail);

    @POST("trip/get-trips")
    Call<OperationResult<_ModelTripHistory>> tripHistory(@Header("Authorization") String token, @Body ModelPager modelPager);

    /**
     * GET endpoints take no body, so the token header is their only input.
     */
    @GET("payment/get-payment-transaction")
    Call<OperationResult<_ModelTransaction>> payPaymentTransaction(@Header("Authorization") String token);

    @GET("score/get-score-transaction")
    Call<OperationResult<_ModelScoreResult>> getScoreTransaction(@Header("Authorization") String token);

    @GET("membership/get-refundable-amount")
    Call<OperationResult<_ModelRefundableAmount>> getRefundableAmount(@Header("Authorization") String token);

    /**
     * Starting and ending a trip use separate body types, but both return a _ModelSuccessResult
     * payload.
     */
    @POST("trip/start")
    Call<OperationResult<_ModelSuccessResult>> startTrip(@Header("Authorization") String token, @Body ModelStartTrip modelStartTrip);

    @POST("trip/end")
    Call<OperationResult<_ModelSuccessResult>> endTrip(@Header("Authorization") String token, @Body ModelEndTrip modelEndTrip);

    /**
     * The method name aside, this posts a ModelPaymentWallet to the path that returns a payment
     * order id, with a _ModelPaymentOrder payload.
     */
    @POST("payment/get-payment-order-id")
    Call<OperationResult<_ModelPaymentOrder>> payPaymentWallet(@Header("Authorization") String token, @Body ModelPaymentWallet modelPaymentWallet);

    @GET("vehicle/findparking")
    Call<OperationResult<_ModelFindParking>> findParkings(@Header("Authorization") String token);

    /**
     * Retrofit appends the path getblemact to the base URL exactly as written, so the spelling
     * must match the server.
     */
    @POST("lock/getblemact")
    Call<OperationResult<_ModelMac>> GetBLEMac(@Header("Authorization") String token, @Body ModelGetBleMac modelGetBleMac);

    /**
     * Declares Void as the payload inside OperationResult; cancelRefund is the only other endpoint
     * that does so.
     */
    @POST("trip/save-trip-locations")
    Call<OperationResult<Void>> saveTripLocations(@Header("Authorization") String token, @Body _ModelTripLocationData modelTripLocationData);

    /**
     * findVehicles and findeMapDetails both post a ModelLatLng position but hit different paths
     * and return different payload types.
     */
    @POST("vehicle/findvehicle")
    Call<OperationResult<_ModelFindVehicle>> findVehicles(@Header("Authorization") String token, @Body ModelLatLng modelLatLng);

    @POST("vehicle/find")
    Call<OperationResult<_ModelFindMapDetails>> findeMapDetails(@Header("Authorization") String token, @Body ModelLatLng modelLatLng);

    /**
     * Returns a _ModelTariff payload, the same type that requestRefund returns.
     */
    @GET("membership/tariff")
    Call<OperationResult<_ModelTariff>> tariff(@Header("Authorization") String token);

    @GET("membership/cancel-refund")
    Call<OperationResult<Void>> cancelRefund(@Header("Authorization") String token);

    /**
     * submitRefund carries a ModelRefund body, while cancel-refund and request-refund are bodyless
     * GETs that use only the token.
     */
    @POST("membership/submit-refund")
    Call<OperationResult<_ModelSuccessResult>> submitRefund(@Header("Authorization") String token, @Body ModelRefund modelRefund);

    @GET("user/acceptChecked")
    Call<OperationResult<_ModelSuccessResult>> acceptChecked(@Header("Authorization") String token);

    /**
     * The only call that sends a ModelInviteCode body; its outcome comes back as a
     * _ModelSuccessResult payload.
     */
    @POST("user/check-invite-code")
    Call<OperationResult<_ModelSuccessResult>> checkInviteCode(@Header("Authorization") String token, @Body ModelInviteCode modelInviteCode);

    @GET("membership/request-refund")
    Call<OperationResult<_ModelTariff>> requestRefund(@Header("Authorization") String token);

    /**
     * Sends a ModelMembershipUpdate from the networkSend package, whereas most other request
     * bodies come from networkRecive.
     */
    @POST("membership/change-membership-type")
    Call<OperationResult<_ModelSuccessResult>> setMembershipType(@Header("Authorization") String token, @Body ModelMembershipUpdate modelMembershipUpdate);

    /**
     * The only endpoint whose payload type is ModelData.
     */
    @GET("membership/types")
    Call<OperationResult<ModelData>> getMembershipTypes(@Header("Authorization") String token);
}
