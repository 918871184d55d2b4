package jp.melvoza.amebasp.common.oauth;

/**
 * オフライン時のリクエストに関する処理を定義する.<br/>
 *
 */
public interface OfflineRetryHandler {

	/**
	 * リクエストを登録する.<br/>
	 *
	 * @param info
	 *            MelvozaOAuthRequestInfo
	 */
	public void registRequestInfo(MelvozaOAuthRequestInfo info);

	/**
	 * リクエストの完了を待つ.<br/>
	 */
	public void waitForRetryComplete();

	/**
	 * リクエストを再送する.<br/>
	 *
	 * @param oauthManager
	 *            OAuthManager
	 */
	public void retryOfflineRequest(OAuthManager oauthManager);
}
