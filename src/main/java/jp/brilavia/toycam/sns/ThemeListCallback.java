/*
 * First step of posting a blog entry under a theme named "PriCam". It receives the blog's theme
 * list and posts the entry under the first theme with exactly that name. If no theme matches, it
 * asks the client to create the theme and hands the rest to ThemePostCallback. The final listener
 * gets the result of the entry post and any failure from this step.
 */
package jp.brilavia.toycam.sns;

import java.util.Date;
import java.util.List;

import jp.melvoza.amebasp.common.oauth.OAuthListener;
import jp.melvoza.amebasp.core.platform.blog.MelvozaPlatformBlogClient;
import jp.melvoza.amebasp.core.platform.blog.ThemeDto;

class ThemeListCallback implements OAuthListener {

    final ImageRegistrationListener owner;

    private final String title;
    private final String body;
    private final String imagePath;
    private final MelvozaPlatformBlogClient blogClient;
    private final OAuthListener listener;

    ThemeListCallback(ImageRegistrationListener owner, String title, String body, String imagePath,  MelvozaPlatformBlogClient blogClient, OAuthListener listener) {
        this.owner = owner;
        this.title = title;
        this.body = body;
        this.imagePath = imagePath;
        this.blogClient = blogClient;
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(Object object) {
        // The cast is unchecked; a result that is not a list fails with ClassCastException here
        // rather than reaching onFailure.
        List<ThemeDto> themeDtoList = (List<ThemeDto>) object;
        onThemesLoaded(themeDtoList);
    }

    public void onThemesLoaded(List<ThemeDto> themeDtoList) {

        for (int i = 0; i < themeDtoList.size(); i++) {
            ThemeDto dto = themeDtoList.get(i);
            if (dto.getThemeName().equals("PriCam")) {
                String themeId = dto.getThemeId();
                String linkedUrl = owner.owner.buildMessage(title, body, imagePath);
                blogClient.postEntry(linkedUrl, "0", themeId, "PriCam", "1", new Date(), listener);
                return;
            }
        }
        // An empty list also ends here, so a blog with no themes gets the theme created.
        blogClient.postTheme("PriCam", new ThemePostCallback(this, title, body, imagePath, blogClient, listener));
    }

    @Override
    public void onFailure(Throwable error) {
        listener.onFailure(error);
    }
}
