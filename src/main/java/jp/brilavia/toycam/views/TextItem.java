/*
 * Text decoration item on the canvas. Its bitmap is drawn from the text, style and font by
 * CanvasView.renderText, and its saved description puts the URL-encoded text, style and font
 * before the base item's info. The style is kept in the inherited order field.
 */
package jp.brilavia.toycam.views;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class TextItem extends DecorationItem {
    final CanvasView view;
    protected String text;
    protected String font;

    /**
     * The style is stored in the inherited order field, which extraInfo and renderItem read back
     * as the style.
     */
    protected void setTextStyle(String text, int style, String font) {
        this.text = text;
        order = style;
        this.font = font;
    }

    private TextItem(CanvasView context, int id, String tag, Bitmap bitmap,
            int alpha, int layer, String text, int style, String font) {
        super(context, "T", id, tag, bitmap, alpha, layer, 1.0f);
        view = context;

        setTextStyle(text, style, font);
    }

    TextItem(CanvasView context, int alpha, String tag, float rotate,
            boolean reverse, Rect frame, String text, int style) {
        // This constructor passes the tag as the font, both to renderText and to setTextStyle.
        super(context, "T", alpha, context.renderText(text, style, tag), frame, tag);
        view = context;

        applyTransform(rotate, reverse);
        setTextStyle(text, style, tag);
    }

    @Override
    protected String extraInfo() {
        final StringBuilder encodableInfo = new StringBuilder();
        try {
            // URL encoding keeps the text as one space-separated token; for example, "hi there"
            // becomes "hi+there".
            encodableInfo.append(" " + URLEncoder.encode(text, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            CanvasView.logger.error(e);
            encodableInfo.append(" " + text);
        }

        encodableInfo.append(" " + order)
                .append(" " + font)
                .append(super.extraInfo());

        return encodableInfo.toString();
    }

    @Override
    protected void clearState() {
        // Loads this item's text, style and font back into the canvas's text input, then selects
        // tab 4.
        view.setTextObject(text, order, font);
        view.selectTab(4);
    }

    @Override
    protected String getType() {
        return "T";
    }

    @Override
    protected Bitmap renderItem() {
        return view.renderText(text, order, font);
    }
}
