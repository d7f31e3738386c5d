/*
 * Holds a tariff reply read by Gson: a rules text, a payment link and a paid flag. All three only
 * have getters, so Gson deserialization is what sets them.
 */
package ir.belremex.bdood.model.entity.networkSend;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _ModelTariff
{
	@SerializedName("textRules")
	@Expose
	private String textRules;
	@SerializedName("linkPayment")
	@Expose
	private String linkPayment;
	/**
	 * A boxed Boolean, so it is null when the key is missing from the JSON.
	 */
	@SerializedName("paid")
	@Expose
	private Boolean paid;

	public String getTextRules() {
		return textRules;
	}

	public String getLinkPayment() {
		return linkPayment;
	}

	public Boolean getPaid() {
		return paid;
	}

}
