/*
 * Exit confirmation screen: the yes button finishes, and the no button returns to MainActivity.
 * When a network is present, a grid of other apps is fetched over HTTP with Volley. AppListParser
 * parses the response string, and its static arrays feed both the grid adapter and the click
 * handler. Because both read the same arrays, a clicked position indexes the link that the adapter
 * shows. The request queue is created in loadApps and stopped in onDestroy.
 */
package photo.kissimages;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import hotkiss.freekissimages.R;

/**
 * Exit confirmation screen with a grid of other apps
 */
public class ExitActivity extends AppCompatActivity {

    private TextView yesButton, noButton;
    private GridView gridView;
    boolean pending = false;
    private RequestQueue queue;

    /**
     * Show list of apps in the grid
     */
    private void showApps (String jsonString){
        // parse fills AppListParser's static arrays, so they must be read only after this call.
        AppListParser appListParser = new AppListParser(jsonString);
        appListParser.parse();
        final ExitItemAdapter exitItemAdapter = new ExitItemAdapter(ExitActivity.this, AppListParser.appImages,
                AppListParser.appNames, AppListParser.appPlaceholders, AppListParser.appLinks);
        // Setting the adapter is posted to the UI thread because view changes must happen there.
        runOnUiThread(new Runnable() {
            public void run() {
                gridView.setAdapter(exitItemAdapter);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                try {
                    // Opens the app's link with whatever activity handles it; if none does, a
                    // short toast is shown instead of crashing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppListParser.appLinks[position]));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * check the internet connection
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any non-null active network is treated as available.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * request for the list of apps using Volley Library
     */
    private void loadApps() {
        // Get a RequestQueue
        queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(
                "http://apps.example/android/demo/album/groupapi/h_p_s_1.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showApps(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the error message is shown, and the grid stays empty.
                        Toast.makeText(ExitActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // queue is null if loadApps never ran because no network was found.
            queue.stop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit);

        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);
        gridView = findViewById(R.id.gridexitapp);

        // Without a network the grid stays empty, while both buttons still work.
        if(isNetworkAvailable(this)) {
            loadApps();
        }

        //Handle check YES
        yesButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

        //Handle check NO
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent upIntent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and removes the activities
                // above it; finish then drops this screen.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
                finish();
            }
        });
    }
}
