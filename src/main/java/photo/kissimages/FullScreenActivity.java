/*
 * Shows one photo from a list of file paths full screen, with back, home, share and delete
 * actions. onCreate reads the path array and index from the launching intent and decodes that file
 * into the bitmap field, which share later uses. Delete works on the path instead. Back, home and
 * share go through the shared onClick switch, while delete has its own confirmation dialog
 * listener.
 */
package photo.kissimages;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hotkiss.freekissimages.R;

import java.io.File;

public class FullScreenActivity extends AppCompatActivity implements View.OnClickListener {

    private String[] filePaths;
    private int position;
    private Bitmap bitmap;
    TextView photoText;
    ImageView backButton;
    ImageView shareButton;
    ImageView deleteButton;
    ImageView homeButton;
    ImageView photoView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Button handle
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ivBack:
                finish();
                break;

            case R.id.ivHome:
                Intent i = new Intent(FullScreenActivity.this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task and discards the
                // existing back stack. The ToHome extra tells it the user came from here.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("ToHome", true);
                startActivity(i);
                finish();
                break;

            case R.id.ivShare:
                // Sharing first copies the bitmap into the media store to get a content URI. A
                // null result means the insert failed, and nothing is shared.
                String bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
                if (bitmapPath == null) {
                    break;
                }
                Uri bitmapUri = Uri.parse(bitmapPath);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                // The app URL is sent as text alongside the image stream.
                sendIntent.putExtra(Intent.EXTRA_TEXT, AppConstants.appUrl);
                sendIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                startActivity(Intent.createChooser(sendIntent, "Share Image using"));
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);

        photoText = findViewById(R.id.tvPhoto);
        backButton = findViewById(R.id.ivBack);
        shareButton = findViewById(R.id.ivShare);
        deleteButton = findViewById(R.id.ivDelete);
        homeButton = findViewById(R.id.ivHome);
        photoView = findViewById(R.id.ivEditPhoto);

        Intent i = getIntent();
        // The intent must carry both extras; position indexes the filepath array.
        position = i.getExtras().getInt("position");
        filePaths = i.getStringArrayExtra("filepath");

        // decodeFile returns null if the file cannot be decoded, leaving the view empty.
        bitmap = BitmapFactory.decodeFile(filePaths[position]);
        photoView.setImageBitmap(bitmap);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);

        // Delete asks for confirmation first; only the positive button removes the file and closes
        // the screen.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                File file = new File(filePaths[position]);
                                if (file.exists()) {
                                    file.delete();
                                }
                                // Closes the screen whether or not the file existed or the delete
                                // succeeded, since the result of delete is not checked.
                                finish();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(FullScreenActivity.this);
                builder.setMessage("Delete this Photo?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }

        });
    }
}
