/*
 * Stages that Protocol reports as successful replies to its PduCallback.
 */
package ir.belremex.locklibrary.protocol;

/**
 * 通信步骤
 */
public enum TransportStep {
	Auth1, Auth2, Content

}
