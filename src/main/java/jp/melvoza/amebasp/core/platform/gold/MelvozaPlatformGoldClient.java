/*
 * Wraps the gold point HTTP API around one shared OAuthManager. Each public call first sets a
 * client ID, secret and scope on that manager, then sends a GET or POST whose JSON reply a
 * ResponseConverter decodes, adapting its "data" member to a result type. drawPoint chains several
 * calls after a login: it fetches a history ID, posts the draw with it, and if the draw fails it
 * cancels the history and sends a cancel log, blocking on a CountDownLatch after each asynchronous
 * step. The static listener classes hold the result or exception that those waits read. Because
 * the client info lives in the shared manager, whichever call set it last decides the credentials
 * for the next request.
 */
package jp.melvoza.amebasp.core.platform.gold;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import net.arnx.jsonic.JSON;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.common.oauth.ResponseConverter;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * アメゴールド機能のアクセスクライアント。
 */
public class MelvozaPlatformGoldClient extends AbstractMelvozaPlatformClient {

    /**
     * Used only for debug-level messages when a latch wait is interrupted.
     */
    static final Log log = LogFactory.getLog(MelvozaPlatformGoldClient.class);

    /**
     * Each gold endpoint path is appended to this prefix; for example, "user/getTotalPoint/json"
     * becomes the platform server URL followed by "api/gold/user/getTotalPoint/json".
     */
    static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/gold/";

    /**
     * コンストラクタ。
     * 
     * @param oauthManager OAuthマネージャ
     */
    public MelvozaPlatformGoldClient(final OAuthManager oauthManager) {
        // The parent keeps the manager as oauthManager, and every method here changes its client
        // info, so clients sharing one manager also share those settings.
        super(oauthManager);
    }

    /**
     * アメゴールド累計ポイントを取得する。 
     * 
     * @param listener Melvoza OAuthのコールバック
     */
    public void getTotalPoint(final OAuthListener listener) {
        // This method uses the Melvoza client info, not the gold one. It must be set here because
        // the other methods switch the shared manager to the gold client info.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        String url = BASE_URL + "user/getTotalPoint/json";
        // The endpoint takes no parameters, so an empty map is passed rather than null.
        Map<String, String> requestParameters = new HashMap<String, String>();
        oauthManager.sendGetRequest(url, requestParameters, listener, new ResponseConverter() {
            @SuppressWarnings("unchecked")
            @Override
            public GetTotalPointResult convert(final String responseBody) {
                // The body is read as a JSON object whose "data" member holds the fields;
                // ClassUtil.adjustObjectType maps that value onto GetTotalPointResult, which is
                // handed back to the manager.
                Map<String, Object> map = (Map<String, Object>) JSON.decode(responseBody);
                Object data = map.get("data");
                GetTotalPointResult result = (GetTotalPointResult) ClassUtil.adjustObjectType(data,
                        GetTotalPointResult.class);
                return result;
            }
        });
    }
    
    /**
     * アメゴールドのドロー処理を行う。
     * 
     * @param point アメG 消費/獲得ポイント
     * @param description 加算/消費条件
     * @param pointMasterId アメゴールドポイントマスタID
     * @param listener Melvoza OAuthのコールバック
     */
    public void drawPoint(final String point, final String description, final String pointMasterId,
            final OAuthListener listener) {

        // Gold credentials are set before the login task starts, so the requests inside it use
        // them unless a step switches them; cancelLog does switch to the Melvoza info.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.AMEGOLD_CLIENT_ID, MelvozaOAuthConst.AMEGOLD_CLIENT_SECRET,
                MelvozaOAuthConst.AMEGOLD_SCOPE);

        // The draw sequence runs only inside the login success callback and blocks whichever
        // thread runs it on a latch after each request until that request reports back.
        runNeedLoginTask(listener, new Runnable() {

            @Override
            public void run() {
                // A count of one is enough because the listener counts down once, from either
                // onSuccess or onFailure.
                final CountDownLatch getLatch = new CountDownLatch(1);
                final GetHistoryIdResultListener getListener = new GetHistoryIdResultListener(getLatch);
                getHistoryId(getListener);
                try {
                    // An interrupt is only logged; the checks below then act on whatever the
                    // listener has recorded so far.
                    getLatch.await();
                } catch (InterruptedException e) {
                    if (log.isDebugEnabled()) {
                        log.debug("アメゴールドの取引ID取得を待っている間に、割り込みが発生しました", e);
                    }
                }

                // A failure to obtain a history ID goes straight to the caller's listener.
                if (getListener.exception != null) {
                    listener.onFailure(getListener.exception);
                }

                // The draw is sent only when a history ID result arrived, since that ID ties the
                // draw, and any cancellation, to one transaction.
                if (getListener.result != null) {
                    String historyId = getListener.result.getHistoryId();
                    String url = BASE_URL + "drawPoint/json";
                    Map<String, String> requestParameters = new HashMap<String, String>();
                    // The draw request names its parameters historyId, point, description and
                    // pointMasterId; point is sent exactly as the caller's string.
                    requestParameters.put("historyId", historyId);
                    requestParameters.put("point", point);
                    requestParameters.put("description", description);
                    requestParameters.put("pointMasterId", pointMasterId);
                    final CountDownLatch drawLatch = new CountDownLatch(1);
                    final DrawPointResultListener drawListener = new DrawPointResultListener(drawLatch);
                    // The draw reply is decoded the same way as the other calls, with "data"
                    // adapted to DrawPointResult.
                    oauthManager.sendPostRequest(url, requestParameters, drawListener, new ResponseConverter() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public DrawPointResult convert(final String responseBody) {
                            Map<String, Object> map = (Map<String, Object>) JSON.decode(responseBody);
                            Object data = map.get("data");
                            DrawPointResult result = (DrawPointResult) ClassUtil.adjustObjectType(data,
                                    DrawPointResult.class);
                            return result;
                        }
                    });

                    try {
                        // An interrupted wait for the draw is treated as a failure: the history is
                        // cancelled before anything is reported.
                        drawLatch.await();
                    } catch (InterruptedException e) {
                        if (log.isDebugEnabled()) {
                            log.debug("アメゴールドの減算処理を待っている間に、割り込みが発生しました", e);
                        }

                        // アメゴールドの取引キャンセル処理を実行
                        final CountDownLatch cancelGoldLatch = new CountDownLatch(1);
                        final CancelHistoryResultListener cancelGoldListener = new CancelHistoryResultListener(
                                cancelGoldLatch);
                        // String.valueOf on a String returns the same text, or "null" when
                        // historyId is null.
                        cancelHistory(String.valueOf(historyId), pointMasterId, cancelGoldListener);
                        try {
                            cancelGoldLatch.await();
                        } catch (InterruptedException e1) {
                            if (log.isDebugEnabled()) {
                                log.debug("アメゴールドの取引キャンセル処理を待っている間に、割り込みが発生しました", e1);
                            }
                        }
                        if (cancelGoldListener.exception != null) {
                            listener.onFailure(cancelGoldListener.exception);
                        }

                        // If the draw itself has reported no error, the InterruptedException is
                        // passed on; otherwise the draw's own exception is preferred.
                        if (drawListener.exception == null) {
                            listener.onFailure(e);
                        } else {
                            listener.onFailure(drawListener.exception);
                        }
                        // Returning here keeps the result handling below from running, so no
                        // cancel log is sent on the interrupt path.
                        return;
                    }

                    // A draw error triggers two compensating steps in a fixed order: cancel the
                    // gold history, then send the cancel log, and only then report the draw's
                    // exception.
                    if (drawListener.exception != null) {

                        // アメゴールドの取引キャンセル処理を実行
                        final CountDownLatch cancelGoldLatch = new CountDownLatch(1);
                        final CancelHistoryResultListener cancelGoldListener = new CancelHistoryResultListener(
                                cancelGoldLatch);
                        cancelHistory(String.valueOf(historyId), pointMasterId, cancelGoldListener);
                        try {
                            cancelGoldLatch.await();
                        } catch (InterruptedException e) {
                            if (log.isDebugEnabled()) {
                                log.debug("アメゴールドの取引キャンセル処理を待っている間に、割り込みが発生しました", e);
                            }
                        }
                        if (cancelGoldListener.exception != null) {
                            // A cancel-history failure is reported on its own, ahead of the draw
                            // failure reported below.
                            listener.onFailure(cancelGoldListener.exception);
                        }

                        // アメーバのポイントキャンセルログ処理を実行
                        final CountDownLatch cancelLatch = new CountDownLatch(1);
                        final CancelLogResultListener cancelListener = new CancelLogResultListener(
                                cancelLatch);
                        // point must be a decimal integer string: "-10" parses to -10 and is sent
                        // back as "-10". A non-numeric value throws NumberFormatException on this
                        // thread before the cancel log is sent.
                        cancelLog(historyId, Integer.parseInt(point), pointMasterId, cancelListener);
                        try {
                            // The cancel log's outcome is waited for but never passed to the
                            // caller; any exception stays in cancelListener.
                            cancelLatch.await();
                        } catch (InterruptedException e) {
                            if (log.isDebugEnabled()) {
                                log.debug("アメGキャンセルログ収集処理を待っている間に、割り込みが発生しました", e);
                            }
                        }

                        // onFailureではドロー処理Exceptionを渡す
                        listener.onFailure(drawListener.exception);

                    } else if (drawListener.result != null) {
                        // Success is reported only when the draw returned a result and no
                        // exception.
                        listener.onSuccess(drawListener.result);
                    }
                }
            }
        });
    }

    /**
     * アメゴールドの取引ID取得をする。
     * 
     * @param listener Melvoza OAuthのコールバック
     */
    public void getHistoryId(final OAuthListener listener) {

        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.AMEGOLD_CLIENT_ID, MelvozaOAuthConst.AMEGOLD_CLIENT_SECRET,
                MelvozaOAuthConst.AMEGOLD_SCOPE);

        // The history ID request is a POST with no parameters; the getHistoryId value of its
        // result is what drawPoint sends and later cancels.
        String url = BASE_URL + "draw/getHistoryId/json";
        Map<String, String> requestParameters = new HashMap<String, String>();
        // The reply's "data" member is adapted to GetHistoryIdResult, which a
        // GetHistoryIdResultListener receives when called from drawPoint.
        oauthManager.sendPostRequest(url, requestParameters, listener, new ResponseConverter() {
            @SuppressWarnings("unchecked")
            @Override
            public GetHistoryIdResult convert(final String responseBody) {
                Map<String, Object> map = (Map<String, Object>) JSON.decode(responseBody);
                Object data = map.get("data");
                GetHistoryIdResult result = (GetHistoryIdResult) ClassUtil.adjustObjectType(data,
                        GetHistoryIdResult.class);
                return result;
            }
        });
    }

    /**
     * アメゴールドのキャンセル処理をする。
     * 
     * @param historyId 取引ID
     * @param pointMasterId アメゴールドポイントマスタID
     * @param listener Melvoza OAuthのコールバック
     */
    public void cancelHistory(final String historyId, final String pointMasterId, final OAuthListener listener) {

        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.AMEGOLD_CLIENT_ID, MelvozaOAuthConst.AMEGOLD_CLIENT_SECRET,
                MelvozaOAuthConst.AMEGOLD_SCOPE);

        String url = BASE_URL + "draw/cancelHistory/json";
        Map<String, String> requestParameters = new HashMap<String, String>();
        // Both values are sent as given; drawPoint passes the same pointMasterId it used for the
        // draw.
        requestParameters.put("historyId", historyId);
        requestParameters.put("pointMasterId", pointMasterId);
        oauthManager.sendPostRequest(url, requestParameters, listener, new ResponseConverter() {
            @SuppressWarnings("unchecked")
            @Override
            public CancelHistoryResult convert(final String responseBody) {
                Map<String, Object> map = (Map<String, Object>) JSON.decode(responseBody);
                Object data = map.get("data");
                CancelHistoryResult result = (CancelHistoryResult) ClassUtil.adjustObjectType(data,
                        CancelHistoryResult.class);
                return result;
            }
        });
    }

    /**
     * Runs the task only after oauthManager.login succeeds. A login failure goes to the listener
     * when it is not null; with a null listener it is dropped and the task never runs.
     */
    private void runNeedLoginTask(final OAuthListener listener, final Runnable runnable) {
        oauthManager.login(new OAuthListener<Void>() {

            @Override
            public void onSuccess(final Void v) {
                runnable.run();
            }

            @Override
            public void onFailure(final Throwable e) {
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }

    /**
     * アメーバ@ポイントログのキャンセル(Melvoza OAuth ではなく GET Request)
     * 
     * @param historyId 取引ID
     * @param point 獲得/消費のアメGポイント
     * @param pointMasterId アメゴールドポイントマスタID
     * @param listener Melvoza OAuthのコールバック
     */
    final void cancelLog(final String historyId, final int point, final String pointMasterId,
            final OAuthListener listener) {

        // The Melvoza client info is set here even though the request goes out without authority.
        // Any later gold call must set its own client info again.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // Unlike the other calls, this one targets the log server rather than BASE_URL.
        String url = MelvozaPlatformConst.LOG_SERVER_URL + "api/cancelLog";
        Map<String, String> requestParameters = new HashMap<String, String>();
        // The login user's Melvoza ID is read at call time, so this must run after login.
        requestParameters.put("id", oauthManager.getLoginUserMelvozaId());
        requestParameters.put("hid", historyId);
        // The short keys id, hid, point and pmid are the parameter names this log endpoint
        // receives.
        requestParameters.put("point", String.valueOf(point));
        requestParameters.put("pmid", pointMasterId);
        // No converter is given, and the listener is typed for Void, so only completion or failure
        // is observed.
        oauthManager.sendGetRequestWithoutAuthority(url, requestParameters, listener, null);
    }

    /**
     * The public fields are read by the waiting thread after the latch opens. Each callback writes
     * its field before countDown, and CountDownLatch guarantees that writes made before countDown
     * are visible after await returns.
     */
    static public class GetHistoryIdResultListener implements OAuthListener<GetHistoryIdResult> {

        /**
         * Stays null when the call failed or the wait ended before any callback.
         */
        public GetHistoryIdResult result = null;

        public Throwable exception = null;

        private final CountDownLatch latch;

        public GetHistoryIdResultListener(final CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onSuccess(final GetHistoryIdResult result) {
            this.result = result;
            latch.countDown();
        }

        @Override
        public void onFailure(final Throwable exception) {
            this.exception = exception;
            latch.countDown();
        }
    }

    /**
     * Same pattern as GetHistoryIdResultListener, but for the draw reply; drawPoint inspects
     * exception before result.
     */
    static public class DrawPointResultListener implements OAuthListener<DrawPointResult> {

        public DrawPointResult result = null;

        public Throwable exception = null;

        private final CountDownLatch latch;

        public DrawPointResultListener(final CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onSuccess(final DrawPointResult result) {
            this.result = result;
            latch.countDown();
        }

        @Override
        public void onFailure(final Throwable exception) {
            this.exception = exception;
            latch.countDown();
        }
    }

    /**
     * Used only for the compensating cancellation; drawPoint reads exception and ignores result.
     */
    static public class CancelHistoryResultListener implements OAuthListener<CancelHistoryResult> {

        public CancelHistoryResult result = null;

        public Throwable exception = null;

        private final CountDownLatch latch;

        public CancelHistoryResultListener(final CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onSuccess(final CancelHistoryResult result) {
            this.result = result;
            latch.countDown();
        }

        @Override
        public void onFailure(final Throwable exception) {
            this.exception = exception;
            latch.countDown();
        }
    }

    /**
     * Has no result field because the cancel log is sent with a null converter; only an exception
     * can be recorded.
     */
    static public class CancelLogResultListener implements OAuthListener<Void> {
        public Throwable exception = null;

        private final CountDownLatch latch;

        public CancelLogResultListener(final CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onSuccess(final Void v) {
            // Success carries no value, so it only releases the waiting thread.
            latch.countDown();
        }

        @Override
        public void onFailure(final Throwable exception) {
            this.exception = exception;
            latch.countDown();
        }
    }
}
