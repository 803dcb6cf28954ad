/*
 * Shows full screen a local image file whose path arrives in the "ImageURL" extra, with a back
 * button that closes the viewer.
 */
package com.garmevan.express.bondiexpressdriver;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class PhotoView extends Activity {

	private ImageView ivPVImage;
	private ImageButton ibtnPVBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoview);
		
		String url = this.getIntent().getStringExtra("ImageURL");
		
		ivPVImage = (ImageView)findViewById(R.id.ivPVImage);
		ibtnPVBack = (ImageButton) findViewById(R.id.ibtnPVBack);
		ibtnPVBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotoView.this.finish();
			}
		});
		
		this.setImageUrl(url);
	}

	public void setImageUrl(String path)
	{
		// A missing or empty extra leaves the image view as laid out.
		if(path == null || path.length() <= 0)
		{
			return;
		}
		
		// decodeFile returns null for a file it cannot read or decode, and passing null to
		// setImageBitmap leaves the view empty.
		Bitmap bm = BitmapFactory.decodeFile(path);
		
		ivPVImage.setImageBitmap(bm);
	}
	
}
