/*
 * Print category top screen. It wires up the seal print and net print links, then receives picked
 * or cropped photos in onActivityResult. It forwards them, together with the current printBrand,
 * to SealPrintActivity or NetPrintActivity. Codes 31 and 331 first send the image to
 * cropUriToFile, with follow-up codes 32 and 332.
 */
package jp.brilavia.toycam.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import jp.brilavia.toycam.R;
import jp.brilavia.toycam.util.MaterialCache;

/**
 * プリントカテゴリトップ
 */
public class ToNetPrintActivity extends BaseActivity {

	private static final File photoFile = MaterialCache.getCacheFile("TNSP.jpg");

	int printBrand;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		printBrand = savedInstanceState.getInt("printBrand");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("printBrand", printBrand);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.netprint);

		applyBackgroundSkin(this);
		bindSealprintLink();
		bindNetprintLink();
		bindToGalleryOrPrint(new NetPrintSelectClickListener(this));
		SealPrintHistoryActivity.showAppeal(this);
		NetPrintHistoryActivity.populateTexts(this);
		findViewById(R.id.to_sealprint).setOnClickListener(new NetPrintOrderClickListener(this));

		// Set after setup. When state is restored, onRestoreInstanceState runs after onCreate and
		// replaces this 0 with the saved value.
		printBrand = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}

		if (data != null && requestCode == 31) {
			cropUriToFile(data.getData(), 32, photoFile);
		} else if (data != null) {
			if (requestCode == 331) {
				cropUriToFile(data.getData(), 332, photoFile);
			} else {
				// Codes 330 and 332 go to SealPrintActivity and all others to NetPrintActivity.
				// For crop results (32 and 332), the shared photoFile is renamed to a unique file,
				// and that file's URI replaces the intent data.
				data.setClass(this, requestCode == 332
						|| requestCode == 330 ? SealPrintActivity.class
						: NetPrintActivity.class);
				if (requestCode == 32
						|| requestCode == 332) {
					File sealPhotoFile = SealPrintPhotoSelectActivity.newPhotoFile();
					photoFile.renameTo(sealPhotoFile);
					data.setData(Uri.fromFile(sealPhotoFile));
				}
				data.putExtra("printBrand", printBrand);
				startActivity(data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
