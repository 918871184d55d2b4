package jp.melvoza.amebasp.common.oauth;

/**
 * {@link OAuthManager} under the short name that the app's callers use; the SDK's managers implement it.
 */
public interface a_2 extends OAuthManager {
}
