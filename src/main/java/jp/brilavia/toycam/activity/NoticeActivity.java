/*
 * Turns notice markup into displayable text and lists notices. parseNotices pulls title and
 * content pairs out of an XML-like string into a flat list. convertStyledHtml rewrites span tags
 * with an inline style into font tags so that Html.fromHtml can render them. Both use the lenient
 * parser from createParser and keep whatever they built if parsing stops on an error. showNotice
 * binds the notice link for other activities, and onCreate lists the CharSequence array passed in
 * the intent.
 */
package jp.brilavia.toycam.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.MovementMethod;
import android.util.Xml;
import android.widget.ListView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NoticeActivity extends BaseActivity {
    static final Logger logger = new Logger(NoticeActivity.class);
    /**
     * Matches one name: value pair of a style declaration and captures the name and value without
     * the surrounding whitespace; a value with spaces keeps only its first word, so "font-family:
     * Arial Black" yields font-family and Arial.
     */
    private static final Pattern stylePattern = Pattern.compile("\\s*(\\S*)\\s*:\\s*(\\S*)\\s*");

    /**
     * True when the print brand is 2; it is package-visible, like movementMethod, so other classes
     * in this package can read it.
     */
    boolean sharpBrand;
    final MovementMethod movementMethod = new SafeLinkMovementMethod(this);

    static void showNotice(final BaseActivity activity) {
        activity.bindLinkText(R.id.notice, R.string.notice, new NetPrintNoticeClickListener(activity));
    }

    /**
     * Returns a flat list that alternates title, content, title, content, with an empty string
     * where a partner is missing: <title>A</title><title>B</title><content>C</content> gives A,
     * "", B, C. Text outside title and content is gathered but cleared at the next title or
     * content tag, and if no parser can be made the list is empty.
     */
    static ArrayList<CharSequence> parseNotices(final String text) {
        final ArrayList<CharSequence> contents = new ArrayList<CharSequence>();
        XmlPullParser parser;
        try {
            parser = createParser();
        } catch (XmlPullParserException e) {
            return new ArrayList<CharSequence>();
        }

        try {
            parser.setInput(new StringReader(text));

            // Tells whether the next expected item is a title; a closing title sets it false and a
            // closing content sets it true.
            boolean isTitle = true;
            final StringBuilder builder = new StringBuilder();
            while (true) {
                final int eventType = parser.getEventType();

                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                logger.debug("eventType: " + eventType);

                if (eventType == XmlPullParser.START_TAG) {
                    final String tagName = parser.getName();
                    if ("title".equalsIgnoreCase(tagName)) {
                        // A second title in a row first adds an empty content, which keeps every
                        // title at an even index.
                        if (!isTitle) {
                            contents.add("");
                            isTitle = true;
                        }
                        builder.delete(0, builder.length());
                    } else if ("content".equalsIgnoreCase(tagName)) {
                        // Content with no title before it first gets an empty title.
                        if (isTitle) {
                            contents.add("");
                            isTitle = false;
                        }
                        builder.delete(0, builder.length());
                    } else {
                        // Other tags are written back into the buffer so that Html.fromHtml can
                        // interpret them inside the item.
                        builder.append("<").append(tagName);
                        for (int i = 0, I = parser.getAttributeCount(); i < I; i++) {
                            builder.append(" ").append(parser.getAttributeName(i)).append("=").append(parser.getAttributeValue(i));
                        }
                        builder.append(">");
                    }
                    logger.debug("start " + tagName);
                } else if (eventType == XmlPullParser.END_TAG) {
                    final String tagName = parser.getName();
                    if ("title".equalsIgnoreCase(tagName)) {
                        contents.add(Html.fromHtml(builder.toString()));
                        builder.delete(0, builder.length());
                        isTitle = false;
                    } else if ("content".equalsIgnoreCase(tagName)) {
                        contents.add(Html.fromHtml(builder.toString()));
                        builder.delete(0, builder.length());
                        isTitle = true;
                    } else {
                        builder.append("</").append(tagName).append(">");
                    }
                    logger.debug("end " + tagName);
                } else if (eventType == XmlPullParser.TEXT) {
                    builder.append(parser.getText());
                }

                try {
                    parser.next();
                } catch (XmlPullParserException e) {
                    logger.logException(e);
                }
            }
        } catch (XmlPullParserException e) {
            logger.logException(e);
        } catch (IOException e) {
            logger.logException(e);
        }
        // After a parse or read error the finished items are returned, and the text of an unclosed
        // title or content is dropped.
        return contents;
    }

    /**
     * Copies the markup through unchanged except for span tags whose only attribute is style,
     * which become font tags with each style property as an attribute. For example, <span
     * style="color: #f00; font-size: 12px"> becomes <font  color="#f00" font-size="12px">, and its
     * closing span becomes </font>. The original text is returned uninterpreted if no parser can
     * be made.
     */
    static CharSequence convertStyledHtml(final String text) {
        CharSequence notice = text;

        final StringBuilder builder = new StringBuilder();
        XmlPullParser parser;
        try {
            parser = createParser();
        } catch (XmlPullParserException e) {
            return notice;
        }

        try {
            // The input is wrapped in one root element so that text with several top-level tags,
            // or with none, parses as a single document.
            parser.setInput(new StringReader("<xml>" + text + "</xml>"));

            int fontCount = 0;
            while (true) {
                final int eventType = parser.getEventType();

                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }

                logger.debug("eventType: " + eventType);

                if (eventType == XmlPullParser.START_TAG) {
                    boolean isStyledFont = false;
                    final String tagName = parser.getName();
                    if ("span".equalsIgnoreCase(tagName)) {
                        // Only a span with exactly one attribute, named style, is a candidate;
                        // other spans are copied as they are.
                        if (parser.getAttributeCount() == 1) {
                            if ("style".equals(parser.getAttributeName(0))) {
                                isStyledFont = true;
                            }
                        }
                    }
                    if (isStyledFont) {
                        final String styleText = parser.getAttributeValue(0);
                        // Splitting on ";" leaves an empty piece after a trailing semicolon, and
                        // the pattern skips it because it has no colon.
                        final String[] styles = styleText.split(";");
                        // スタイルが1つでも読めた場合だけfontタグにする
                        isStyledFont = false;
                        for (String style : styles) {
                            final Matcher matcher = stylePattern.matcher(style);
                            if (matcher.find()) {
                                if (!isStyledFont) {
                                    builder.append("<font ");
                                    isStyledFont = true;
                                    // Counts open font tags so that the matching closing spans can
                                    // be rewritten to </font>.
                                    fontCount++;
                                }
                                builder.append(" ").append(matcher.group(1)).append("=\"").append(matcher.group(2)).append("\"");
                            }
                        }
                    }
                    if (!isStyledFont) {
                        builder.append("<").append(tagName);
                        for (int i = 0, I = parser.getAttributeCount(); i < I; i++) {
                            builder.append(" ").append(parser.getAttributeName(i)).append("=").append(parser.getAttributeValue(i));
                        }
                        builder.append(">");
                    } else {
                        builder.append(">");
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    final String tagName = parser.getName();
                    // A closing span becomes </font> while any font tag is open and otherwise
                    // stays a span.
                    if ("span".equalsIgnoreCase(tagName) && (fontCount > 0)) {
                        builder.append("</font>");
                        fontCount--;
                    } else {
                        builder.append("</").append(tagName).append(">");
                    }
                    logger.debug("end " + tagName);
                } else if (eventType == XmlPullParser.TEXT) {
                    builder.append(parser.getText());
                }

                try {
                    parser.next();
                } catch (XmlPullParserException e) {
                    // If even the first step fails, the input is not usable markup, so the
                    // original text is returned without HTML interpretation.
                    if (eventType == XmlPullParser.START_DOCUMENT)
                        return notice;
                    logger.logException(e);
                }
            }
        } catch (XmlPullParserException e) {
            logger.logException(e);
        } catch (IOException e) {
            logger.logException(e);
        }

        // After an error partway through, whatever was built so far is still rendered.
        notice = Html.fromHtml(builder.toString());

        return notice;
    }

    /**
     * XmlPullParserを生成する
     * @return XmlPullParser
     * @throws XmlPullParserException
     */
    private static XmlPullParser createParser() throws XmlPullParserException {
        final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setValidating(false);
        // The relaxed feature lets the Android parser accept markup that is not strictly
        // well-formed XML.
        factory.setFeature(Xml.FEATURE_RELAXED, true);
        factory.setNamespaceAware(true);
        final XmlPullParser parser = factory.newPullParser();
        return parser;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice);
        applyBackgroundSkin(this);

        final CharSequence[] contents = (CharSequence[]) getIntent().getCharSequenceArrayExtra("contents");

        // Brand 2 selects the alternate presentation; any other value, including the default 0,
        // does not.
        sharpBrand = ReserveNetPrintActivity.getPrintBrand(this) == 2;

        final ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(new NoticeItemAdapter(this, contents));
    }
}
