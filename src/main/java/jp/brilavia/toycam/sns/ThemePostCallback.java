/*
 * Second step of the themed blog post. Once the "PriCam" theme exists, it posts the entry under
 * the new theme's id with the same arguments ThemeListCallback uses, and it passes any failure to
 * the final listener.
 */
package jp.brilavia.toycam.sns;

import java.util.Date;

import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.core.platform.blog.MelvozaPlatformBlogClient;
import jp.melvoza.amebasp.core.platform.blog.ThemeDto;

class ThemePostCallback implements OAuthListener {

    final ThemeListCallback owner;

    private final String title;
    private final String body;
    private final String imagePath;
    private final MelvozaPlatformBlogClient blogClient;
    private final OAuthListener listener;

    ThemePostCallback(ThemeListCallback owner, String title, String body, String imagePath, MelvozaPlatformBlogClient blogClient, OAuthListener listener) {
        this.owner = owner;
        this.title = title;
        this.body = body;
        this.imagePath = imagePath;
        this.blogClient = blogClient;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object object) {
        ThemeDto dto = (ThemeDto) object;
        onThemeCreated(dto);
    }

    public void onThemeCreated(ThemeDto dto) {
        String themeId = dto.getThemeId();
        // The message builder is reached through three owners in a chain, so each of them must be
        // set.
        String linkedUrl = owner.owner.owner.buildMessage(title, body, imagePath);
        blogClient.postEntry(linkedUrl, "0", themeId, "PriCam", "1", new Date(), listener);
    }

    @Override
    public void onFailure(Throwable error) {
        listener.onFailure(error);
    }
}
