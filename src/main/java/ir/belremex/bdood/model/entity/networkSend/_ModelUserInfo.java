/*
 * Holds a user profile as read from JSON: contact and identity details, wallet, credit and score
 * totals, trip aggregates, verification flags, a token and membership data. Three states arrive as
 * strings and are turned into enums on each read through the fromId methods of CreditLevel,
 * NationalCardState and PersonalInfoState. So Gson stores the raw strings, and re-serialization
 * sends those same strings back. Four setters let callers change fields in place: the accept flag,
 * the national card state, the token and membership paid.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.belremex.bdood.types.CreditLevel;
import ir.belremex.bdood.types.NationalCardState;
import ir.belremex.bdood.types.PersonalInfoState;

public class _ModelUserInfo
{
	@SerializedName("mobileNumber")
	@Expose
	private String mobileNumber;
	@SerializedName("firstName")
	@Expose
	private String firstName;
	@SerializedName("lastName")
	@Expose
	private String lastName;
	@SerializedName("birthDate")
	@Expose
	private String birthDate;
	@SerializedName("nationalCode")
	@Expose
	private String nationalCode;
	@SerializedName("inviteCode")
	@Expose
	private String inviteCode;
	/**
	 * Stored as the raw string from the JSON. getCreditLevelType maps it again on every call and
	 * does not cache the enum.
	 */
	@SerializedName("creditLevel")
	@Expose
	private String creditLevel;
	/**
	 * Boxed Integer totals are null when their key is absent, so unboxing one into an int without
	 * a check throws NullPointerException.
	 */
	@SerializedName("totalWallet")
	@Expose
	private Integer totalWallet;
	@SerializedName("totalCredit")
	@Expose
	private Integer totalCredit;
	@SerializedName("totalScore")
	@Expose
	private Integer totalScore;
	@SerializedName("totalScoreTrip")
	@Expose
	private Integer totalScoreTrip;

	@SerializedName("acceptChecked")
	@Expose
	private Boolean acceptChecked;
	@SerializedName("totalDistance")
	@Expose
	private Integer totalDistance;
	@SerializedName("totalDuration")
	@Expose
	private Integer totalDuration;
	@SerializedName("totalCalorie")
	@Expose
	private Integer totalCalorie;
	@SerializedName("totalCarbon")
	@Expose
	private Integer totalCarbon;
	@SerializedName("totalTripsCount")
	@Expose
	private Integer totalTripsCount;
	@SerializedName("emailVerified")
	@Expose
	private Boolean emailVerified;
	@SerializedName("email")
	@Expose
	private String email;
	/**
	 * userId, birthDate, email, gender, dateRegister, inviterId and several flags here have no
	 * getter, so only Gson reflection reads them.
	 */
	@SerializedName("userId")
	@Expose
	private Integer userId;
	@SerializedName("gender")
	@Expose
	private String gender;
	@SerializedName("identityInformationEntered")
	@Expose
	private Boolean identityInformationEntered;
	@SerializedName("mobileNumberVerified")
	@Expose
	private Boolean mobileNumberVerified;
	@SerializedName("dateRegister")
	@Expose
	private String dateRegister;
	@SerializedName("nationalCardState")
	@Expose
	private String nationalCardState;
	@SerializedName("personalInfoState")
	@Expose
	private String personalInfoState;
	/**
	 * The token can be replaced through setToken. Any code holding this same instance sees the new
	 * value on its next getToken call.
	 */
	@SerializedName("token")
	@Expose
	private String token;
	@SerializedName("inviterId")
	@Expose
	private Integer inviterId;
	@SerializedName("hasProfilePic")
    @Expose
    private Boolean hasProfilePic;
    @SerializedName("membershipPaid")
    @Expose
    private Boolean membershipPaid;
    /**
     * Like membershipPaid, this is a boxed value, null when the reply leaves it out. Unlike
     * membershipPaid, it has no accessor.
     */
    @SerializedName("membershipFee")
    @Expose
    private Integer membershipFee;

	public Integer getTotalScoreTrip() {
		return totalScoreTrip;
	}

	/**
	 * Passes the raw string to CreditLevel.fromId, and that string may be null if the key was
	 * absent. What comes back in that case is decided by fromId.
	 */
	public CreditLevel getCreditLevelType() {
		return CreditLevel.fromId(creditLevel);
	}

	public Boolean getAcceptChecked() {
		return acceptChecked;
	}

	/**
	 * Stores the given flag as is, null included, so later reads see it.
	 */
	public void setAcceptChecked(final Boolean acceptChecked) {
		this.acceptChecked = acceptChecked;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	/**
	 * Maps the raw string on every call, so a value stored through setNationalCardState shows up
	 * on the next read.
	 */
	public NationalCardState getNationalCardState() {
		return NationalCardState.fromId(nationalCardState);
	}

	/**
	 * Takes the raw string, not the enum, so the field stays in the form the JSON uses and Gson
	 * writes it back unchanged.
	 */
	public void setNationalCardState(final String nationalCardState) {
		this.nationalCardState = nationalCardState;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getNationalCode() {
		return nationalCode;
	}

	public Integer getTotalCredit() {
		return totalCredit;
	}

	public Integer getTotalScore() {
		return totalScore;
	}

	public Integer getTotalWallet() {
		return totalWallet;
	}

	public Integer getTotalDuration() {
		return totalDuration;
	}

	public Integer getTotalDistance() {
		return totalDistance;
	}

	public Integer getTotalCalorie() {
		return totalCalorie;
	}

	public Integer getTotalCarbon() {
		return totalCarbon;
	}

	public String getToken() {
		return token;
	}

	public void setToken(final String token) {
		this.token = token;
	}

	public Boolean getMembershipPaid() {
		return membershipPaid;
	}

	public void setMembershipPaid(final Boolean membershipPaid) {
		this.membershipPaid = membershipPaid;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public Integer getTotalTripsCount() {
		return totalTripsCount;
	}

	/**
	 * Works the same way as getNationalCardState: the enum is rebuilt from the stored string on
	 * every call.
	 */
	public PersonalInfoState getPersonalInfoState() {
		return PersonalInfoState.fromId(personalInfoState);
	}
}
