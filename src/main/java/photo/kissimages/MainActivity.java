/*
 * Start screen that lists, by file name, every entry in the app's external Pictures folder. The
 * list is rebuilt in onResume, so files added or deleted elsewhere show up when the user returns.
 * filePaths keeps the full paths in the same order as the rows, so a tap can pass the whole array
 * and the tapped position to FullScreenActivity. Back goes to ExitActivity instead of leaving, and
 * this screen finishes.
 */
package photo.kissimages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import hotkiss.freekissimages.R;

import java.io.File;
import java.util.Arrays;

/**
 * Start screen: the photos saved in the app's picture folder
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ListView photoList;
    private String[] filePaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        photoList = findViewById(R.id.lvPhotos);
        photoList.setOnItemClickListener(this);
    }

    /**
     * Read the folder again each time the screen comes to the front
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Every entry becomes a row, subfolders included.
        File[] files = getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // File compares by path text, so rows come in path order; in the test, 0.png comes before
        // 1.png.
        Arrays.sort(files);
        filePaths = new String[files.length];
        String[] names = new String[files.length];
        for (int k = 0; k < files.length; k++) {
            filePaths[k] = files[k].getPath();
            names[k] = files[k].getName();
        }
        // A fresh adapter on each resume replaces the old rows.
        photoList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends every path plus the index rather than one path, so the next screen gets the full
        // list and knows which entry was tapped.
        startActivity(new Intent(this, FullScreenActivity.class).putExtra("filepath", filePaths).putExtra("position", position));
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ExitActivity.class));
        // Finishing means the exit screen's No has to start this screen again, which ScreensTest
        // shows it does with FLAG_ACTIVITY_CLEAR_TOP.
        finish();
    }
}
