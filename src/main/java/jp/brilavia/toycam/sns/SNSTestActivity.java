/*
 * Runs a screen for sharing a photo or comment and for signing in to each service. onCreate picks
 * the layout from the launch extras. Comment mode (EXTRA_TEXT or PHOTO_COMMENT) shows the comment
 * box, share icons and print links; otherwise the skin tabs show. EXTRA_PRINT_ID swaps the share
 * and seal parts for a mail section. refreshAuthButtons runs on each resume and after sign-in,
 * writing each service's login state into the buttons, and the click listeners read that state
 * back to choose sign-out or sign-in. Successful sign-in results go from onActivityResult to
 * AfterAuthTask.
 */
package jp.brilavia.toycam.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.Date;
import java.util.List;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.activity.NetPrintHistoryActivity;
import jp.brilavia.toycam.activity.PhotoPickActivity;
import jp.brilavia.toycam.activity.SealPrintHistoryActivity;
import jp.brilavia.toycam.util.AppPrefs;
import jp.brilavia.toycam.util.Logger;
import jp.brilavia.toycam.views.DialogHelper;

public class SNSTestActivity extends PhotoPickActivity {

	/**
	 * Shared logger: the listeners and tasks in this package log through it, and its debug flag
	 * decides whether the test menu appears.
	 */
	static final Logger LOG = new Logger(SNSTestActivity.class);

	/**
	 * Launches this screen with the text, print ID and file in the extras that onCreate reads. A
	 * non-null text turns on comment mode, and the file goes in as a Serializable under FILE_PATH.
	 */
	public static void start(Context context, String printId, String text,
			File newFile) {
		Intent intent = new Intent(context, SNSTestActivity.class);
		intent.putExtra("EXTRA_PRINT_ID", printId);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra("FILE_PATH", newFile);
		context.startActivity(intent);
	}

	TextView letterCountView;

	/** The longest comment that can be posted. */
	int maxLength = 140;

	int pendingCount;

	View doCommentButton;

	/**
	 * Toggles that choose where a post goes. Each gets toggleListener in onCreate, and
	 * refreshAuthButtons shows only those whose service is signed in.
	 */
	private static final int[] postButtonIds = new int[] {
			R.id.post_to_facebook, R.id.post_to_mixi, R.id.post_to_twitter, R.id.post_to_weibo,
			R.id.post_to_renren, R.id.post_to_melvoza
	};

	/**
	 * Fixed in onCreate. refreshAuthButtons uses it to choose between showing post toggles and
	 * setting sign-in button levels.
	 */
	private boolean commentMode;

	private final CompoundButton.OnCheckedChangeListener toggleListener = new SnsCheckedListener(
			this);

	/**
	 * Set in onCreate: 115 when the intent has EXTRA_PRINT_ID, otherwise 80.
	 */
	int layoutHeight;

    private final View.OnClickListener iconClickListener = new ActivityIconClickListener(this);

    private final View.OnClickListener skinClickListener = new TabSelectListener(this);

    /**
     * ACTION_SEND intent built only in comment mode, so it stays null otherwise. It carries the
     * photo as image/jpeg or, without a photo, the comment as text/plain.
     */
    Intent shareIntent;

	int flags = 0;

	/** 認証用 */
    SnsAction service = null;

	/**
	 * 認証の結果を受け取る
	 */
	final AuthCallback authListener = new SnsLoginCallback(this);

	/**
	 * Appends the current time in milliseconds, so messages made in different milliseconds never
	 * match. For example, at time 1000 the result ends with a space and 1000.
	 */
	final String createMessage() {
		String biont = Long.toString(new Date().getTime());
		String message = "toycam test. Please ignore me. " + biont;
		return message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_test);
		applyBackgroundSkin(this);

        // Highlights the saved skin's tab by painting it opaque black. The index must be a valid
        // child index of skin_choice, because getChildAt returns null otherwise.
        int skinIndex = AppPrefs.getSkinIndex();
        ViewGroup tabs = (ViewGroup)findViewById(R.id.skin_choice);
        View tabChild = tabs.getChildAt(skinIndex);
        tabChild.setBackgroundColor(0xff000000);

        initSocialServices();

		Intent intent = getIntent();
		String customStrings = intent.getStringExtra(Intent.EXTRA_TEXT);

		boolean isCameraButton = intent.getBooleanExtra("PHOTO_COMMENT", false);
		// Either flag turns on comment mode. An empty EXTRA_TEXT also counts, because only null is
		// tested.
		commentMode = isCameraButton || customStrings != null;

		// hasExtra tests only the key, so even a null print ID sets postComplete.
		boolean postComplete = intent.hasExtra("EXTRA_PRINT_ID");
		layoutHeight = postComplete ? 115 : 80;

		int commentMode0 = commentMode ? View.VISIBLE : View.GONE;
		int commentMode1 = commentMode ? View.GONE: View.VISIBLE;

		findViewById(R.id.comment_part    ).setVisibility(commentMode0);
		findViewById(R.id.btn_back        ).setVisibility(commentMode0);

		// These parts show only in comment mode without a print ID. With one, the mail section set
		// up at the end of onCreate takes their place.
		findViewById(R.id.share_bar_title ).setVisibility((commentMode && !postComplete) ? View.VISIBLE : View.GONE);
		findViewById(R.id.share_bar       ).setVisibility((commentMode && !postComplete) ? View.VISIBLE : View.GONE);
		findViewById(R.id.seal_title      ).setVisibility((commentMode && !postComplete) ? View.VISIBLE : View.GONE);
		findViewById(R.id.seal_part       ).setVisibility((commentMode && !postComplete) ? View.VISIBLE : View.GONE);
		findViewById(R.id.selection_print ).setVisibility((commentMode && !postComplete) ? View.VISIBLE : View.GONE);

		findViewById(R.id.skin_setting_title).setVisibility(commentMode1);
		findViewById(R.id.skin_choice).setVisibility(commentMode1);

		ImageView snsSettingTitle = (ImageView) findViewById(R.id.sns_setting_title);
		// Title level is 2 for PHOTO_COMMENT, 1 for a text-only comment launch and 0 in settings
		// mode.
		snsSettingTitle.setImageLevel(commentMode ? (isCameraButton ? 2 : 1) : 0);
		
		// May be null. In comment mode a null file hides the seal and print parts and makes the
		// share carry the comment as text.
		File photoFile = (File) getIntent().getSerializableExtra("FILE_PATH");
		if (commentMode) {
			if (isCameraButton) {
				findViewById(R.id.whats_new).setVisibility(View.VISIBLE);
				findViewById(R.id.whats_new).setOnClickListener(new ScrollToSelectionListener(this));
				SealPrintHistoryActivity.showAppeal(this);
				NetPrintHistoryActivity.populateTexts(this);
			}
			if (photoFile != null) {
				DialogHelper.showToastText(this, getString(R.string.photo_saved,
						photoFile.getAbsolutePath()));
			}
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
							);

			// 文字数カウント
			letterCountView = (TextView) findViewById(R.id.letter_count);
			// 投稿
			doCommentButton = findViewById(R.id.do_comment);
			doCommentButton.setOnClickListener(new PostButtonListener(this, photoFile));

			// コメントの復元
			EditText comment = (EditText) findViewById(R.id.comment);
			// Added before setText, so the restored text also passes through CommentLengthWatcher.
			comment.addTextChangedListener(new CommentLengthWatcher(this));
			if (customStrings == null) {
				customStrings = "";
			}
			comment.setText(customStrings);

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			// Without a photo, the seal and print parts are hidden and the comment is shared as
			// plain text. With a photo, the file's URI is shared as image/jpeg and the comment is
			// not attached.
			if (photoFile == null) {
            	findViewById(R.id.seal_title).setVisibility(View.GONE);
            	findViewById(R.id.seal_part).setVisibility(View.GONE);
            	findViewById(R.id.print_title).setVisibility(View.GONE);
            	findViewById(R.id.fx_print_part).setVisibility(View.GONE);
            	findViewById(R.id.sh_print_part).setVisibility(View.GONE);

				shareIntent.putExtra(Intent.EXTRA_TEXT, customStrings);
				shareIntent.setType("text/plain");
			}
			else {
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photoFile));
				shareIntent.setType("image/jpeg");

			}
            // Must be stored in the field before populateShareIcons runs, because it queries share
            // targets with this.shareIntent.
            this.shareIntent = shareIntent;
            populateShareIcons();
			View share = findViewById(R.id.share);
			share.setOnClickListener(new StartIntentClickListener(this));

			bindSealprintLink();

			// ネットプリント
			bindNetprintLink();

			// シールプリントへ
			ImageButton sealprint = (ImageButton) findViewById(R.id.to_sealprint);
			sealprint.setImageLevel(1);
			sealprint.setOnClickListener(new SealPrintClickListener(this, photoFile));

			ImageButton toGallery = (ImageButton)findViewById(R.id.to_gallery_or_print);
			toGallery.setImageLevel(1);
			bindToGalleryOrPrint(new NetPrintClickListener(this, photoFile));
		} // if
		// The sign-in buttons are bound in both modes. Each listener reads its button's drawable
		// level, set by refreshAuthButtons in settings mode, to choose sign-out or sign-in.
		findViewById(R.id.auth_mixi).setOnClickListener(new MixiAuthClickListener(this));

		// Twitter
		View twitterAuthButton = findViewById(R.id.auth_twitter);
		twitterAuthButton.setOnClickListener(new TwitterAuthClickListener(this));

		// Facebook
		findViewById(R.id.auth_facebook).setOnClickListener(new FacebookAuthClickListener(this));

		// Weibo
		findViewById(R.id.auth_weibo).setOnClickListener(new WeiboAuthClickListener(this));

		// Renren
		findViewById(R.id.auth_renren).setOnClickListener(new RenrenAuthClickListener(this));

		// Melvoza
		findViewById(R.id.auth_melvoza).setOnClickListener(new MelvozaAuthClickListener(this));

		// 前の画面へ
		findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));

		// タイトル画面へ
		findViewById(R.id.btn_back_to_top).setOnClickListener(new BackToTopClickListener(this));

		// 切り替わるボタン
		for(int i : postButtonIds)
			((ToggleButton) findViewById(i)).setOnCheckedChangeListener(toggleListener);

		// スキン変更ボタン
        ViewGroup skinChoice = (ViewGroup)findViewById(R.id.skin_choice);
        for (int i = skinChoice.getChildCount() - 1; i >= 0; --i) {
            ViewGroup container = (ViewGroup)skinChoice.getChildAt(i);
            container.getChildAt(0).setOnClickListener(skinClickListener);
        }

        // メール送信
        if (commentMode && postComplete) {
        	// In comment mode with a print ID, the statements give way to the mail section, whose
        	// button mails the photo.
        	findViewById(R.id.statements).setVisibility(View.GONE);
        	findViewById(R.id.mail_title).setVisibility(View.VISIBLE);
        	findViewById(R.id.send_mail_part).setVisibility(View.VISIBLE);
        	findViewById(R.id.send_mail).setOnClickListener(new SendMailClickListener(this));
        }
        else {
    		bindCommerceStatements();
        }

	} // onCreate

	@Override
	protected void onResume() {
		super.onResume();
		// Sign-in state may change while another activity is in front, so the buttons are redrawn
		// on each resume.
		refreshAuthButtons();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful sign-in results are handled here. Failed or cancelled ones go to the
		// superclass, whose SDK base reports the login screen's cancel to its listener.
		if (Activity.RESULT_OK == resultCode) {
			// Each known request code picks the manager for its service; for example, 111 selects
			// MixiSetup. Unknown codes, like failed results, go to the superclass unchanged.
			if (requestCode == 101) {
				service = new TwitterManager();
			} else if (requestCode == 111) {
				service = new MixiSetup();
            } else if (requestCode == 117) {
                service = new FacebookManager();
            } else if (requestCode == 107) {
                service = new WeiboManager();
            } else {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
		    // The chosen manager is kept in service, where AfterAuthTask reads it to handle the
		    // returned data before the buttons are refreshed.
		    AfterAuthTask task = new AfterAuthTask(this, this, service, true, new Handler(), data);
	        task.execute();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 動作確認用メニュー
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (LOG.isDebugEnabled()) {
			getMenuInflater().inflate(R.menu.sns_menu_debug, menu);
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (LOG.isDebugEnabled()) {
			// Each post item is enabled only while its service is signed in. The Renren item
			// follows FacebookSetup, which RenrenPostTask is given.
			menu.findItem(R.id.facebook_tweet).setEnabled(FacebookManager.getInstance().isLoggedIn());
			menu.findItem(R.id.mixi_tweet).setEnabled(MixiSetup.getInstance().isLoggedIn());
			menu.findItem(R.id.twitter_tweet).setEnabled(TwitterManager.getInstance().isLoggedIn());
			menu.findItem(R.id.weibo_tweet).setEnabled(WeiboManager.getInstance().isLoggedIn());
            menu.findItem(R.id.renren_tweet).setEnabled(FacebookSetup.getInstance().isLoggedIn());
        }
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Each item runs a posting task with the matching shared manager. Unknown items return
		// false so the system can handle them.
		switch (item.getItemId()) {
		case R.id.facebook_tweet: {
	        SnsAsyncTask task = new TweetFacebookTask(this, this, FacebookManager.getInstance()); task.execute();
			break;
		}
		case R.id.mixi_tweet: {
		    SnsAsyncTask task = new TweetMixiTask(this, this, MixiSetup.getInstance()); task.execute();
			break;
		}
		case R.id.twitter_tweet: {
	        SnsAsyncTask task = new TwitterPostTask(this, this, TwitterManager.getInstance()); task.execute();
			break;
		}
		case R.id.weibo_tweet: {
            SnsAsyncTask task = new WeiboPostTask(this, this, WeiboManager.getInstance()); task.execute();
			break;
		}
		case R.id.renren_tweet: {
            SnsAsyncTask task = new RenrenPostTask(this, this, FacebookSetup.getInstance()); task.execute();
			break;
		}
		default:
			return false;
		}
		return true;
    }

    private void populateShareIcons() {
        final PackageManager pm = getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only targets in the default category, which are the ones
        // startActivity can reach with this intent.
        List<ResolveInfo> shares = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        int size = ((ImageView)findViewById(R.id.share)).getDrawable().getIntrinsicHeight();
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, size);
        LinearLayout iconTray = (LinearLayout)findViewById(R.id.activity_icons);
        for (ResolveInfo res : shares) {
            ImageView i = new ImageView(this);
            i.setMaxHeight(size);
            i.setLayoutParams(lParams);
            // An icon that runs out of memory while loading is left blank but is still added and
            // clickable.
            try {
            	i.setImageDrawable(res.loadIcon(pm));
            } catch (OutOfMemoryError e) {
            	// nop
            }
            i.setOnClickListener(iconClickListener);
            i.setTag(res);
            iconTray.addView(i);
        }
    }

    /**
	 * 認証ボタンの表示を更新(認証済み/未認証)
	 */
	final void refreshAuthButtons() {
		Boolean facebookAuthorized = FacebookManager.getInstance().isLoggedIn();
		Boolean mixiAuthorized = MixiSetup.getInstance().isLoggedIn();
		Boolean twitterAuthorized = TwitterManager.getInstance().isLoggedIn();
		Boolean weiboAuthorized = WeiboManager.getInstance().isLoggedIn();
		Boolean renrenAuthorized = FacebookSetup.getInstance().isLoggedIn();
		Boolean melvozaAuthorized = MelvozaLoginManager.getInstance().isAuthorized(this);

		// In comment mode, a signed-in service shows its post toggle and hides its sign-in button
		// with INVISIBLE, keeping its space. A signed-out service hides the toggle with GONE, so
		// isSelected reports it unselected. Outside comment mode only drawable levels change, with
		// 1 meaning signed in.
		if (commentMode) {
			findViewById(R.id.post_to_facebook).setVisibility(facebookAuthorized ? View.VISIBLE : View.GONE);
			findViewById(R.id.auth_facebook   ).setVisibility(facebookAuthorized ? View.INVISIBLE : View.VISIBLE);

			findViewById(R.id.post_to_mixi   ).setVisibility(mixiAuthorized ? View.VISIBLE : View.GONE);
			findViewById(R.id.auth_mixi      ).setVisibility(mixiAuthorized ? View.INVISIBLE : View.VISIBLE);
			findViewById(R.id.post_to_twitter).setVisibility(twitterAuthorized ? View.VISIBLE : View.GONE);
			findViewById(R.id.auth_twitter   ).setVisibility(twitterAuthorized ? View.INVISIBLE : View.VISIBLE);
			findViewById(R.id.post_to_weibo  ).setVisibility(weiboAuthorized ? View.VISIBLE : View.GONE);
			findViewById(R.id.auth_weibo     ).setVisibility(weiboAuthorized ? View.INVISIBLE : View.VISIBLE);
			findViewById(R.id.post_to_renren ).setVisibility(renrenAuthorized ? View.VISIBLE : View.GONE);
			findViewById(R.id.auth_renren    ).setVisibility(renrenAuthorized ? View.INVISIBLE : View.VISIBLE);
			findViewById(R.id.post_to_melvoza  ).setVisibility(melvozaAuthorized ? View.VISIBLE : View.GONE);
			findViewById(R.id.auth_melvoza     ).setVisibility(melvozaAuthorized ? View.INVISIBLE : View.VISIBLE);
		}
		else {
			((ImageView)findViewById(R.id.auth_facebook)).setImageLevel(facebookAuthorized ? 1 : 0);
			((ImageView)findViewById(R.id.auth_mixi)).setImageLevel(mixiAuthorized ? 1 : 0);
			((ImageView)findViewById(R.id.auth_twitter)).setImageLevel(twitterAuthorized ? 1 : 0);
			((ImageView)findViewById(R.id.auth_weibo)).setImageLevel(weiboAuthorized ? 1 : 0);
			((ImageView)findViewById(R.id.auth_renren)).setImageLevel(renrenAuthorized ? 1 : 0);
			((ImageView)findViewById(R.id.auth_melvoza)).setImageLevel(melvozaAuthorized ? 1 : 0);
		}
	}

	String getComment() {
		return ((TextView) findViewById(R.id.comment)).getText().toString();
	}

	/**
	 * After a sign-in ends, in any way: hides the progress and shows the sign-in state.
	 */
	void restoreUi() {
		onCancel();
		refreshAuthButtons();
	}

	/**
	 * A toggle counts as selected only while it is VISIBLE and checked, so a checked toggle left
	 * from a signed-out service is ignored.
	 */
	final boolean isFacebookSelected() {
		View v = findViewById(R.id.post_to_facebook);
		return View.VISIBLE == v.getVisibility() && ((ToggleButton) v).isChecked();
	}

	final boolean isTwitterSelected() {
		View v = findViewById(R.id.post_to_twitter);
		return View.VISIBLE == v.getVisibility() && ((ToggleButton) v).isChecked();
	}

	final boolean isMixiSelected() {
		View v = findViewById(R.id.post_to_mixi);
		return View.VISIBLE == v.getVisibility() && ((ToggleButton) v).isChecked();
	}

	/**
	 * Applies the same rule to any toggle ID. The ID must name a ToggleButton in this layout,
	 * because the view is cast to one.
	 */
	boolean isSelected(int id) {
		View v = findViewById(id);
		return View.VISIBLE == v.getVisibility() && ((ToggleButton) v).isChecked();
	}
}
