/*
 * Displays one image whose Uri arrives in the "IMAGE_FILE" extra, loaded through
 * BitmapLoader.loadScaled with 1080 by 1920 bounds. The header's right action hands back the
 * "INDEX" extra as "deletePos" with RESULT_OK. Back finishes with no result, so the caller sees
 * RESULT_CANCELED. The bitmap is recycled in onDestroy.
 */
package com.solmelor.house.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melnolix.android.common.util.BitmapLoader;
import com.solmelor.house.R;

public class ShowImageActivity extends BasicActivity {

    private Bitmap bitmap = null;

    /**
     * Position from the "INDEX" extra, or -1 when absent; it is returned unchanged as "deletePos".
     */
    private int imageIndex;

    @Override
    public void actionRightLabel(View v) {
        // The launching intent is reused as the result data, so the caller gets its own extras
        // back plus "deletePos".
        Intent data = this.getIntent();
        data.putExtra("deletePos",imageIndex);
        setResult(RESULT_OK,data);
        finish();
    }

    public void back(View v){
        finish();
    }

    private ImageView showImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_show_image_activity);
        setBackIcon(R.mipmap.common_head_back_icon);
        setRightIcon(R.mipmap.common_head_cancel_icon);
        setHeadTitle(getResources().getString(R.string.order_list_image_show));

        showImageView = (ImageView) findViewById(R.id.show_image);

        Intent intent = this.getIntent();
        imageIndex = intent.getIntExtra("INDEX",-1);
        Uri imageUri = intent.getParcelableExtra("IMAGE_FILE");
        bitmap = BitmapLoader.loadScaled(getApplicationContext(), imageUri, 1080, 1920);
        showImageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onDestroy() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        super.onDestroy();
    }
}
