/*
 * Adapts the parsed app arrays to the exit grid. ArrayAdapter fills each cell's name TextView from
 * appNames, and getView adds the app image: it paints the placeholder colour behind the image and
 * fetches the picture with Volley. One RequestQueue is shared by every instance.
 */
package photo.kissimages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import hotkiss.freekissimages.R;

/**
 * Grid cells of the apps: the name, and the image over its placeholder colour
 */
public class ExitItemAdapter extends ArrayAdapter<String> {

    private final String[] appImages, appPlaceholders;
    /**
     * Static and created lazily by the first adapter, from the application context rather than the
     * context passed in.
     */
    private static RequestQueue queue;

    public ExitItemAdapter(Context context, String[] appImages, String[] appNames, String[] appPlaceholders, String[] appLinks) {
        // The superclass binds only the name; appImages and appPlaceholders are indexed by the
        // same position, so they must be at least as long as appNames.
        super(context, R.layout.exit_item, R.id.tvAppName, appNames);
        this.appImages = appImages;
        this.appPlaceholders = appPlaceholders;
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final ImageView image = view.findViewById(R.id.ivAppImage);
        // Cleared because convertView may be a reused cell that still shows another app's image.
        image.setImageBitmap(null);
        // Color.parseColor throws IllegalArgumentException for text that is not a colour it knows.
        // Accepted examples are #FF0000, as in the test list, or a form with an alpha byte such as
        // #80FF0000.
        image.setBackgroundColor(Color.parseColor(appPlaceholders[position]));
        // A new request is made on every getView. Max width and height of 0 tell Volley not to
        // scale the image down. With a null error listener, a failed fetch leaves only the
        // placeholder colour.
        queue.add(new ImageRequest(appImages[position], new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // Volley delivers responses on the main thread, so the view can be set directly.
                image.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null));
        return view;
    }
}
