/*
 * Shows the list of reserved net prints, with an empty-state text when there are none, and the
 * notice link. populateTexts is a static helper for any activity whose layout has the appeal and
 * limit text views and the two brand parts. It fills those texts with colored labels built by
 * SealPrintHistoryActivity.buildColoredText, and it gives each brand part's history button a brand
 * ID tag and one shared listener.
 */
package jp.brilavia.toycam.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.Logger;

/**
 * ネットプリントの予約状況と履歴を表示する
 *
 */
public class NetPrintHistoryActivity extends BaseActivity {

    static final String[] blankLabels = {""};
    static final String[] sLabels = {"S"};
    static final String[] emptyLabels = new String[0];

    /**
     * Five label strings that are always passed together with labelColors, which has the same
     * length.
     */
    private static final String[] labelTexts = {
            "(\u4eba\u2019", "3", "`", "*", ")"
    };
    /**
     * Opaque ARGB colors (alpha byte FF), one for each entry of labelTexts in the same order.
     */
    private static final int[] labelColors = {
            0xFF90F0FF, 0xFFFF5FB3, 0xFF90F0FF, 0xFFFFC0FF, 0xFF90F0FF
    };

    private static final String[] noteLabels = {
            "\u266a"
    };
    private static final String[] doubleNoteLabels = {
            "\u266a\u266a"
    };
    /**
     * A single color shared by noteLabels and doubleNoteLabels, each of which has one entry.
     */
    private static final int[] noteColors = {
            0xFFFF5FB3
    };

    /** ロガー */
    private static final Logger logger = new Logger(NetPrintHistoryActivity.class);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netprint_history);
        applyBackgroundSkin(this);

        final ListView listView = (ListView) findViewById(android.R.id.list);
        // The adapter is also the item click listener, so it both builds the rows and handles taps
        // on them.
        final ReservedPrintAdapter adapter = new ReservedPrintAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setScrollingCacheEnabled(true);
        // ListView shows this view instead of the list whenever the adapter has no items.
        listView.setEmptyView(findViewById(R.id.empty_text));

        // The layout must contain the notice view that showNotice binds.
        NoticeActivity.showNotice(this);
    }

    /**
     * テキスト項目を設定する
     * @param activity 呼出元
     */
    public static void populateTexts(final Activity activity) {
        ((TextView) activity.findViewById(R.id.netprint_appeal)).setText(
                SealPrintHistoryActivity.buildColoredText(activity, R.string.netprint_appeal, labelTexts, labelColors));
        ((TextView) activity.findViewById(R.id.netprint_appeal_2)).setText(
                SealPrintHistoryActivity.buildColoredText(activity, R.string.netprint_appeal_2, doubleNoteLabels, noteColors));
        ((TextView) activity.findViewById(R.id.netprint_limit_fujixerox)).setText(
                SealPrintHistoryActivity.buildColoredText(activity, R.string.netprint_limit_fujixerox, noteLabels, noteColors));
        ((TextView) activity.findViewById(R.id.netprint_limit_sharp)).setText(
                SealPrintHistoryActivity.buildColoredText(activity, R.string.netprint_limit_sharp, noteLabels, noteColors));

        final OpenNetPrintHistoryListener listener = new OpenNetPrintHistoryListener(activity);
        // The two arrays are parallel: fx_print_part gets brand ID 1 and sh_print_part gets 2, the
        // same values that getPrintBrand returns.
        final int[] brandPartIds = {R.id.fx_print_part, R.id.sh_print_part};
        final int[] brandIds = {1, 2};
        for (int i = brandPartIds.length - 1; i >= 0; i--) {
            final View addonPart = activity.findViewById(brandPartIds[i]);
            final View button = addonPart.findViewById(R.id.to_history);
            // Both buttons share one listener instance and differ only by this tag.
            button.setTag(brandIds[i]);
            button.setOnClickListener(listener);
        }
    }
}
