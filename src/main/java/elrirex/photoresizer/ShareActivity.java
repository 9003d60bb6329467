/*
 * Holds no state of its own: the image, path and size text all come from static fields that
 * ResizeActivity sets when it saves, read once in onCreate. The share button wraps an ACTION_SEND
 * of that same URI in a system chooser.
 */
package elrirex.photoresizer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the image that ResizeActivity.save_image has just written, with its path and size, and
 * shares it.
 */
public class ShareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((ImageView) findViewById(R.id.imageViewShare)).setImageURI(ResizeActivity.savedUri);
        ((TextView) findViewById(R.id.textViewSharePath)).setText(ResizeActivity.savedPath);
        ((TextView) findViewById(R.id.textViewShareSize)).setText(ResizeActivity.fileSize);
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                // The type is fixed as PNG, matching the PNG files the saves write.
                share.setType("image/png");
                share.putExtra(Intent.EXTRA_STREAM, ResizeActivity.savedUri);
                // The chooser makes the system show the list of apps every time instead of going
                // to a default handler.
                startActivity(Intent.createChooser(share, getString(R.string.Share)));
            }
        });
    }
}
