package jp.melvoza.amebasp.common.oauth;

/**
 * {@link OAuthListener} under the short name that the app's callers use.
 */
public interface d extends OAuthListener {
}
