/*
 * Shows a single image full screen in a TouchImageView: the "url" extra is loaded into it when the
 * "previewtype" extra is "image", and any other type leaves the view as laid out.
 */
package com.obnenia.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obnenia.R;
import com.obnenia.helper.ImageLoader;
import com.obnenia.helper.TouchImageView;

public class PreviewActivity extends Activity {
	private TouchImageView previews=null;
	private String url =null;
	
	private String previewtype=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preview);
		
		initViews();
		// Both extras must be present, since getExtras() and the equals call below are used
		// directly on the results.
		url = getIntent().getExtras().getString("url");
		previewtype = getIntent().getExtras().getString("previewtype");
		
		
		if(previewtype.equals("image")){
			previews.setVisibility(View.VISIBLE);
			ImageLoader imageLoader = new ImageLoader(getApplicationContext());
			imageLoader.DisplayImage(url, previews, "", null);
		
		}
		
	}

	private void initViews() {
		previews =(TouchImageView) findViewById(R.id.previews);
	}

	

}
