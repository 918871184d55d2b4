/*
 * Calls the platform's message API: sending a message by POST, and by GET reading a page of
 * received messages, one received message's detail, and whether new messages exist. Each method
 * sets the Melvoza client credentials on the OAuthManager from the base class, builds the URL and
 * request fields, and passes a converter with the listener to the manager. Every converter parses
 * the reply as a JSON object and reads a wrapper entry, message or messageResult, rather than the
 * root; only the received list is assembled field by field into GetReceivedListResult.
 */
package jp.melvoza.amebasp.core.platform.message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.json.parser.JsonParser;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.common.oauth.ResponseConverter;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

public class MelvozaPlatformMessageClient extends AbstractMelvozaPlatformClient {

    /**
     * sendMessage uses the top-level sendMessage path, while the three reading calls sit under
     * user/.
     */
    private final static String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/message/";

    public MelvozaPlatformMessageClient(OAuthManager oauthManager) {
        super(oauthManager);
    }

    /**
     * メッセージを送信します。
     */
    public void sendMessage(String melvozaId, String title, String body, OAuthListener listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
            MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "sendMessage/json";

        // The caller's melvozaId is sent under the key toMelvozaId, alongside title and body.
        Map<String, Object> entity = new HashMap<String, Object>();
        entity.put("toMelvozaId", melvozaId);
        entity.put("title", title);
        entity.put("body", body);

        oauthManager.sendPostRequest(url, entity, listener, new ResponseConverter() {

            @Override
            public SendMessageResult convert(String response) {
                @SuppressWarnings("unchecked")
                Map<String, Object> responseMap = (Map<String, Object>) JsonParser.parse(response);

                // Only the message entry is mapped; if it is absent, get returns null and that
                // null is what adjustObjectType receives.
                return ClassUtil.adjustObjectType(responseMap.get("message"), SendMessageResult.class);
            }
        });
    }

    /**
     * 受信一覧を取得します。
     */
    public void getReceivedList(String pageNo, OAuthListener listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
            MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "user/getReceivedList/json";

        // pageNo is passed through as text with no check; HashMap accepts a null value, so a null
        // pageNo is still put into the map.
        Map<String, String> entity = new HashMap<String, String>();
        entity.put("pageNo", pageNo);

        oauthManager.sendGetRequest(url, entity, listener, new ResponseConverter() {

            @SuppressWarnings("unchecked")
            @Override
            public GetReceivedListResult convert(String response) {
                // The single suppression on this method covers this cast and the later Map and
                // List casts.
                Map<String, Object> responseMap = (Map<String, Object>) JsonParser.parse(response);

                GetReceivedListResult dto = new GetReceivedListResult();

                // A reply without messageResult leaves this null, and the next line then throws
                // NullPointerException.
                Map<String, Object> messageResultMap = (Map<String, Object>) responseMap.get("messageResult");
                // Each scalar is converted with String.class and cast, so the DTO keeps page data
                // as strings whatever JSON type the server used.
                dto.setPageNo((String) ClassUtil.adjustObjectType(messageResultMap.get("pageNo"), String.class));
                dto.setExistsPrevPage((String) ClassUtil.adjustObjectType(messageResultMap.get("existsPrevPage"),
                    String.class));
                dto.setExistsNextPage((String) ClassUtil.adjustObjectType(messageResultMap.get("existsNextPage"),
                    String.class));
                // The list entry must hold a list of JSON objects; it is handed with
                // ReceivedMessageDto to convertMapListToFlatList and the returned list is stored
                // as is.
                dto.setList(ClassUtil.convertMapListToFlatList((List<Map<String, Object>>) messageResultMap.get("list"),
                    ReceivedMessageDto.class));

                return dto;
            }
        });
    }

    /**
     * 受信メッセージ詳細を取得します。
     */
    public void getReceivedDetail(String messageCode, OAuthListener listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
            MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "user/getReceivedDetail/json";

        Map<String, String> entity = new HashMap<String, String>();
        entity.put("messageCode", messageCode);

        oauthManager.sendGetRequest(url, entity, listener, new ResponseConverter() {

            @Override
            public GetReceivedDetailResult convert(String response) {
                @SuppressWarnings("unchecked")
                Map<String, Object> responseMap = (Map<String, Object>) JsonParser.parse(response);

                // Unlike the list call, the whole messageResult object is mapped in one step.
                return ClassUtil.adjustObjectType(responseMap.get("messageResult"), GetReceivedDetailResult.class);
            }
        });
    }

    /**
     * 自分宛の新着メッセージがあるかどうかを返します。
     */
    public void hasNewMessage(OAuthListener listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
            MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "user/hasNewMessage/json";

        // This call takes no parameters, but an empty map is still passed.
        Map<String, String> entity = new HashMap<String, String>();

        oauthManager.sendGetRequest(url, entity, listener, new ResponseConverter() {

            @Override
            public HasNewMessageResult convert(String response) {
                @SuppressWarnings("unchecked")
                Map<String, Object> responseMap = (Map<String, Object>) JsonParser.parse(response);

                // Reads the message entry, as sendMessage does, rather than messageResult.
                return ClassUtil.adjustObjectType(responseMap.get("message"), HasNewMessageResult.class);
            }
        });
    }
}
