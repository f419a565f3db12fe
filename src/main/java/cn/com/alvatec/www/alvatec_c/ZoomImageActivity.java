/*
 * Shows one image file, whose path comes from the "imageFile" extra, in a PhotoView that can zoom
 * up to 4x with 300 ms animations; a tap or the back key closes it with the zoom exit animations.
 */
package cn.com.alvatec.www.alvatec_c;

import android.os.Bundle;
import android.view.View;

import cn.com.alvatec.www.alvatec_c.act.BaseActivity;

import com.bm.library.PhotoView;

import java.io.File;

public class ZoomImageActivity extends BaseActivity {

	private PhotoView iv_photoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zomm_image);
		iv_photoView = (PhotoView) findViewById(R.id.iv_photoView);
		iv_photoView.enable();
		iv_photoView.setAnimaDuring(300);
		iv_photoView.setMaxScale(4.0f);
		String imageFile = getIntent().getStringExtra("imageFile");
		// If the extra is absent or the file does not exist, nothing is loaded and the view stays
		// empty.
		if (imageFile != null) {
			File file = new File(imageFile);
			if (file.exists()) {
				MyApplication.getBitmapUtils().display(iv_photoView, imageFile);
			}
		}
		iv_photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finisActYouAnim(R.anim.zoom_finish_in,
						R.anim.zoom_finish_out);
			}
		});
	}

	@Override
	protected void onDestroy() {
		finisActYouAnim(R.anim.zoom_finish_in, R.anim.zoom_finish_out);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finisActYouAnim(R.anim.zoom_finish_in, R.anim.zoom_finish_out);
		super.onBackPressed();
	}
}
