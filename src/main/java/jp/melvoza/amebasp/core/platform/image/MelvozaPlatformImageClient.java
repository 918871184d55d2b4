/*
 * Uploads images to the platform server as multipart requests, to either a plain image endpoint or
 * a misc-image endpoint that also takes thumbnail width and height. Each upload has a stream form,
 * which attaches the caller's InputStream under the given file key, and a path form, which sends
 * the file path as an ordinary field. Every method first writes the Melvoza client id, secret and
 * scope into the OAuthManager held by the base class. It then builds the URL and fields and hands
 * them, with the listener and a JSON-to-result converter, to that manager.
 */
package jp.melvoza.amebasp.core.platform.image;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import lib.json.parser.JsonParser;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.common.oauth.OAuthManager;
import jp.melvoza.amebasp.common.oauth.ResponseConverter;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

public class MelvozaPlatformImageClient extends AbstractMelvozaPlatformClient {

    /**
     * Both base URLs end with a slash, so an action path is appended directly; every method here
     * appends the same registImage/json action, and only the base differs.
     */
    private static final String IMAGE_BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/image/user/";
    private static final String MISC_IMAGE_BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/miscImage/user/";

    public MelvozaPlatformImageClient(OAuthManager oauthManager) {
        super(oauthManager);
    }

    /**
     * 画像をアップロードします(InputStream)
     * 
     * @deprecated {@link #registImage(String, String, String, OAuthListener)} を利用してください。
     */
    @Deprecated
    public void registImage(String title, String fileKey, InputStream inputStream, OAuthListener listener) {
        // Runs before the request is built and sent, so the manager holds these credentials when
        // the send call runs; every method in this class repeats this step first.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
            MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = IMAGE_BASE_URL + "registImage/json";

        Map<String, Object> entity = new HashMap<String, Object>();
        entity.put("title", title);

        // Keyed by the caller's fileKey; the stream is handed over as is and is not closed
        // anywhere in this method.
        Map<String, InputStream> fileEntity = new HashMap<String, InputStream>();
        fileEntity.put(fileKey, inputStream);

        // The method itself returns nothing; the listener and the converter below are passed to
        // the manager along with the URL and both maps.
        oauthManager.sendMultipartRequestByInputStream(url, entity, fileEntity, listener, new ResponseConverter() {

            @Override
            public RegistImageResult convert(String response) {
                @SuppressWarnings("unchecked")
                Map<String, Object> responseMap = (Map<String, Object>) JsonParser.parse(response);
                // The whole top-level JSON object is mapped onto RegistImageResult; a reply whose
                // root is not a JSON object fails at the Map cast above with ClassCastException.
                return ClassUtil.adjustObjectType(responseMap, RegistImageResult.class);
            }
        });
    }

    /**
     * 画像をアップロードします(ファイルパス)
     */
    public void registImage(String title, String fileKey, String filePath, OAuthListener listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
            MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = IMAGE_BASE_URL + "registImage/json";

        Map<String, Object> entity = new HashMap<String, Object>();
        entity.put("title", title);
        // In the path form the file reaches the request only through this field.
        entity.put("MULTIPART_REQUEST_FILEPATH", filePath);

        // Left empty, so no stream is attached for this upload.
        Map<String, InputStream> fileEntity = new HashMap<String, InputStream>();

        oauthManager.sendMultipartRequestByInputStream(url, entity, fileEntity, listener, new ResponseConverter() {

            @Override
            public RegistImageResult convert(String response) {
                @SuppressWarnings("unchecked")
                Map<String, Object> responseMap = (Map<String, Object>) JsonParser.parse(response);
                return ClassUtil.adjustObjectType(responseMap, RegistImageResult.class);
            }
        });
    }

    /**
     * その他の画像をアップロードします(InputStream)
     * 
     * @deprecated {@link #registMiscImage(String, String, String, String, String, OAuthListener)} を利用してください。
     */
    @Deprecated
    public void registMiscImage(String title, String fileKey, InputStream inputStream, String thumbWidth,
        String thumbHeight, OAuthListener listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
            MelvozaOAuthConst.MELVOZA_SCOPE);

        // Same action name as the plain upload, but under the misc-image base URL.
        String url = MISC_IMAGE_BASE_URL + "registImage/json";

        Map<String, Object> entity = new HashMap<String, Object>();
        entity.put("title", title);
        // Thumbnail sizes are sent as strings exactly as given, with no range or format check
        // here.
        entity.put("thumbWidth", thumbWidth);
        entity.put("thumbHeight", thumbHeight);

        Map<String, InputStream> fileEntity = new HashMap<String, InputStream>();
        fileEntity.put(fileKey, inputStream);

        oauthManager.sendMultipartRequestByInputStream(url, entity, fileEntity, listener, new ResponseConverter() {

            @Override
            public RegistMiscImageResult convert(String response) {
                @SuppressWarnings("unchecked")
                Map<String, Object> responseMap = (Map<String, Object>) JsonParser.parse(response);
                return ClassUtil.adjustObjectType(responseMap, RegistMiscImageResult.class);
            }
        });
    }

    /**
     * その他の画像をアップロードします(ファイルパス)
     */
    public void registMiscImage(String title, String fileKey, String filePath, String thumbWidth, String thumbHeight,
        OAuthListener listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
            MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = MISC_IMAGE_BASE_URL + "registImage/json";

        Map<String, Object> entity = new HashMap<String, Object>();
        entity.put("title", title);
        entity.put("thumbWidth", thumbWidth);
        entity.put("thumbHeight", thumbHeight);
        entity.put("MULTIPART_REQUEST_FILEPATH", filePath);

        // Empty here too; the path field above is the only reference to the file.
        Map<String, InputStream> fileEntity = new HashMap<String, InputStream>();

        oauthManager.sendMultipartRequestByInputStream(url, entity, fileEntity, listener, new ResponseConverter() {

            @Override
            public RegistMiscImageResult convert(String response) {
                @SuppressWarnings("unchecked")
                Map<String, Object> responseMap = (Map<String, Object>) JsonParser.parse(response);
                // Maps onto RegistMiscImageResult instead of RegistImageResult, again from the
                // whole top-level object.
                return ClassUtil.adjustObjectType(responseMap, RegistMiscImageResult.class);
            }
        });
    }
}
