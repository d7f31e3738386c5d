// Stand-in for the AdTrace SDK's event (io.adtrace.sdk.AdTraceEvent): a token and an optional value.
package io.adtrace.sdk;

public class AdTraceEvent {

    final String token;
    String eventValue;

    public AdTraceEvent(String token) {
        this.token = token;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }
}
