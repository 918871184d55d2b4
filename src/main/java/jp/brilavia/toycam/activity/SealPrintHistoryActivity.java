/*
 * Shows the seal print order history in a list whose adapter also handles item clicks, with
 * loading started in onCreate by a background task. Static helpers build an appeal line, made of
 * the string resource followed by face symbols each in its own color, and install it with a
 * history link on another activity's layout.
 */
package jp.brilavia.toycam.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;
import android.widget.TextView;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.Logger;

public class SealPrintHistoryActivity extends BaseActivity {

    OrderHistoryAdapter mAdapter = null;

    /**
     * Colors pair by index with faceSymbols; both arrays hold five entries and must stay the same
     * length.
     */
    private static final int[] faceColors = { 0xFF90F0FF, 0xFFFFC0FF, 0xFF90F0FF, 0xFFFF5FB3,
            0xFF90F0FF, };
    private static final String[] faceSymbols = { "(", "\u25cf", "\u30fb", "\u03c9", "\u30fb)\uff89" };

    static final Logger log = new Logger(SealPrintHistoryActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sealprint_history);

        applyBackgroundSkin(this);

        ListView listView = (ListView) findViewById(android.R.id.list);
        mAdapter = new OrderHistoryAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mAdapter);
        listView.setScrollingCacheEnabled(true);
        // The adapter is attached before loading starts, so the list exists while the background
        // task runs.
        new OrderHistoryLoadTask(this).execute();
    }

    private static CharSequence buildAppealText(Context context) {
        return buildColoredText(context, R.string.sealprint_appeal, faceSymbols, faceColors);
    }

    /**
     * @param context 属しているActivity
     * @param textId 着色したい文字列のリソースid
     * @param symbols 追加したい記号 
     * @param colors 記号の着色
     * @return 着色済み文字列
     */
    public static CharSequence buildColoredText(Context context, int textId, String[] symbols,
            int[] colors) {
        // Only the appended symbols get spans, and the resource text keeps its own styling. E.g.
        // with 10 characters of text and symbols "(" and "ab", the spans cover 10 to 11 and 11 to
        // 13. colors needs at least as many entries as symbols.
        SpannableStringBuilder sb = new SpannableStringBuilder(context.getText(textId));
        // 追加した記号ごとに個別の色を付ける
        int from = sb.length();
        for (int i = 0; i < symbols.length; ++i) {
            sb.append(symbols[i]);
            int to = sb.length();
            sb.setSpan(new ForegroundColorSpan(colors[i]), from, to, 0);
            from = to;
        }
        return sb;
    }

    static boolean isErrorStatus(int statusCode) {
        // True for 300 up to 899 inclusive: 200 gives false, 404 true and 900 false.
        return (300 <= statusCode && statusCode < 900);
    }

    public static void showAppeal(Activity containerActivity) {
        // The container's layout must include both the sealprint_appeal text view and the
        // to_sealprint_history view, or findViewById returns null.
        TextView appealView = (TextView) containerActivity.findViewById(R.id.sealprint_appeal);
        appealView.setText(buildAppealText(containerActivity));
        containerActivity.findViewById(R.id.to_sealprint_history).setOnClickListener(
                new HistoryClickListener(containerActivity));
    }
}
