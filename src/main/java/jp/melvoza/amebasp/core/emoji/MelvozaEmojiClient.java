/*
 * Fetches the logged-in user's favourite emoji list from the emoji server and turns its JSONP
 * reply into EmojiDto objects. favoriteList sets the Melvoza client settings on the OAuth manager,
 * builds the query from the user ID and paging values, and hands a GET request plus a converter to
 * that manager. The converter unwraps the reply, decodes it and maps the data array.
 */
package jp.melvoza.amebasp.core.emoji;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.arnx.jsonic.JSON;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.common.oauth.ResponseConverter;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;
import jp.melvoza.amebasp.common.util.StringUtil;

/**
 * Ameba絵文字用のAPIクライアント.
 *
 */
public class MelvozaEmojiClient extends AbstractMelvozaPlatformClient {

    /** Ameba絵文字サーバーのベースURL */
    private static final String BASE_URL = MelvozaPlatformConst.EMOJI_SERVER_URL + "api/";

    /**
     * コンストラクタ.
     *
     * @param oauthManager OAuthマネージャクラス
     */
    public MelvozaEmojiClient(OAuthManager oauthManager) {
        super(oauthManager);
    }


    /**
     * お気に入り絵文字一覧.
     *
     * @param page ページ番号
     * @param size ページングサイズ
     * @param listener 結果を通知するリスナー
     */
    public void favoriteList(String page, String size, OAuthListener listener) {

        oauthManager.setOAuthClientInfo(
            MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

        final String url = BASE_URL + "favorite2/list/jsonp";

        Map<String, String> requestParams = new HashMap<String, String>();
        // The user ID comes from the manager's login state, not from a parameter, so only the
        // current user's favourites can be asked for.
        requestParams.put("melvozaId", oauthManager.getLoginUserMelvozaId());
        requestParams.put("page", page);
        requestParams.put("size", size);
        oauthManager.sendGetRequest(url, requestParams, listener, new ResponseConverter() {
           @Override
            public List convert(String responseString) {

                List<EmojiDto> result;

                // A null response yields Collections.emptyList(), which is immutable, while a
                // parsed response yields a new ArrayList, so callers should not rely on adding to
                // the result.
                if (responseString != null) {
                    // JSONPの場合はcallback()の部分を取り除く
                    String json = StringUtil.replace(responseString, "callback(", "");
                    // Cutting the final character assumes the text ends with the callback's
                    // closing parenthesis. For example, callback({"data":[]}) becomes {"data":[]})
                    // once the prefix is gone, then {"data":[]}. A reply without that trailing
                    // parenthesis would lose a real JSON character instead.
                    Map<String, List> map = (Map<String, List>) JSON.decode(json.substring(0, json.length() - 1));
                    result = new ArrayList<EmojiDto>();
                    List<Map> list = map.get("data");
                    // A reply with no data key leaves the list empty instead of failing.
                    if (list != null) {
                        for (Map<String, String> m : list) {
                            result.add((EmojiDto) ClassUtil.adjustObjectType(m, EmojiDto.class));
                        }
                    }

                } else {
                    result = Collections.emptyList();
                }

                return result;
            }
        });
    }
}
