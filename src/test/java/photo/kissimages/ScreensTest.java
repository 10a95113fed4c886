/*
 * Robolectric tests of the app's screens: the photo list, the full-screen viewer, and the exit
 * grid fed by an apps list over HTTP. Before the class, a child JVM runs stubs/AppsServer on port
 * 18737, serving a temp folder. The http proxy properties send every plain-HTTP request to it, so
 * the list and the image URLs all resolve to files in that folder. Before each test, the list JSON
 * and two copies of home.png in the Pictures folder are written again, so a test that deletes them
 * does not affect the next one.
 */
package photo.kissimages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.*;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.*;

import hotkiss.freekissimages.R;

import java.io.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.function.Predicate;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static Path list;
    private static Process server;
    private final Context context = RuntimeEnvironment.getApplication();
    private static final Path HOME = Paths.get("src/main/res/drawable/home.png");
    private final String[] paths = new String[2];

    @BeforeClass
    public static void startServer() throws Exception {
        Path folder = Files.createTempDirectory("apps");
        // The exit screen's list is served from this path, since the server maps each request path
        // onto the folder and ignores the host.
        list = Files.createDirectories(folder.resolve("android/demo/album/groupapi")).resolve("h_p_s_1.php");
        // These are the two images the list written before each test points to.
        Files.copy(HOME, folder.resolve("a.png"));
        Files.copy(HOME, folder.resolve("b.png"));
        // Runs the single-file server with the java source launcher. That needs a JDK that accepts
        // source files and a working directory at the project root, for the relative path.
        server = new ProcessBuilder("java", "stubs/AppsServer.java", "18737", folder.toString()).start();
        // Blocks until the server prints its line, which happens only after start, so no request
        // arrives before the port is bound.
        new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Java's HTTP client honours these properties for plain HTTP, so a request to any host
        // goes to the local server, and the server uses just the path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "18737");
    }

    @AfterClass
    public static void stopServer() {
        // Ends the child JVM so the port is freed after the run.
        server.destroy();
    }

    @Before
    public void writeFiles() throws Exception {
        // Android's org.json accepts single-quoted strings, so this parses as two apps, Alpha and
        // Beta. It is written again each test because one test deletes it.
        Files.write(list, ("[{'image':'http://apps.example/a.png','name':'Alpha','placeholder':'#FF0000','link':'market://a'},"
                + "{'image':'http://apps.example/b.png','name':'Beta','placeholder':'#00FF00','link':'market://b'}]").getBytes());
        for (int k = 0; k < 2; k++) {
            // Files 0.png and 1.png in the external Pictures folder that MainActivity lists.
            paths[k] = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), k + ".png").getPath();
            Files.copy(HOME, Paths.get(paths[k]), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private FullScreenActivity open() {
        // Opens the viewer on the second photo, paths[1].
        return start(FullScreenActivity.class, new Intent().putExtra("filepath", paths).putExtra("position", 1));
    }

    private static ImageView image(GridView grid, int position) {
        // getChildAt counts visible cells, which matches position while every cell fits on screen.
        return (ImageView) grid.getChildAt(position).findViewById(R.id.ivAppImage);
    }

    private static GridView exit(Predicate<GridView> done) throws Exception {
        GridView grid = (GridView) start(ExitActivity.class, null).findViewById(R.id.gridexitapp);
        // Polls up to 100 times. Each round sleeps 25 ms and moves the paused main looper ahead by
        // the same time, so Volley deliveries and toasts can run.
        for (int k = 0; k < 100 && !done.test(grid); k++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        return grid;
    }

    @Test
    public void launcherListsPhotosOpensOneAndBackOpensExit() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = start(MainActivity.class, launch);
        ListView photos = (ListView) activity.findViewById(R.id.lvPhotos);
        // The list shows exactly the two files written before the test.
        assertEquals(2, photos.getCount());
        photos.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Class name and position are joined into one string so one assert checks both.
        assertEquals(FullScreenActivity.class.getName() + 1, opened.getComponent().getClassName() + opened.getIntExtra("position", -1));
        assertArrayEquals(paths, opened.getStringArrayExtra("filepath"));
        activity.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Back both starts ExitActivity and finishes the list screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitShowsTheAppsAndATapOpensTheLinkOrTellsThereIsNoStore() throws Exception {
        // Waits until both cells exist and both images have arrived through the local server.
        GridView grid = exit(g -> g.getChildCount() == 2 && image(g, 0).getDrawable() != null && image(g, 1).getDrawable() != null);
        assertEquals("Beta", ((TextView) grid.getChildAt(1).findViewById(R.id.tvAppName)).getText().toString());
        grid.performItemClick(null, 1, 1);
        // Position 1 is Beta, so the started activity's data is Beta's link.
        assertEquals("market://b", shadowOf((Application) context).getNextStartedActivity().getDataString());
        // From here Robolectric makes startActivity throw when nothing resolves the intent; no
        // store app is installed, so the next tap must fall back to a toast.
        shadowOf((Application) context).checkActivities(true);
        grid.performItemClick(null, 0, 0);
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitToastsAFailedRequestAndMakesNoneWithoutNetwork() throws Exception {
        // With the list file gone, the server answers 404; the failed request shows a toast and
        // leaves the grid without an adapter.
        Files.delete(list);
        assertNull(exit(g -> ShadowToast.shownToastCount() > 0).getAdapter());
        // With no active network, the exit screen is expected to make no request.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The predicate never holds, so this waits all 100 rounds, giving any stray request time
        // to fail.
        exit(g -> false);
        // Still only the toast from the first exit, so the second one showed none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void exitYesFinishesAndNoOpensMain() {
        ExitActivity yes = start(ExitActivity.class, null);
        yes.findViewById(R.id.yes).performClick();
        ExitActivity no = start(ExitActivity.class, null);
        no.findViewById(R.id.no).performClick();
        Intent main = shadowOf(no).getNextStartedActivity();
        // Class and flags are joined so one assert checks that No opens MainActivity with
        // CLEAR_TOP.
        assertEquals(MainActivity.class.getName() + Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getComponent().getClassName() + main.getFlags());
        assertTrue(yes.isFinishing() && no.isFinishing());
    }

    @Test
    public void fullScreenShowsThePhotoAndBackFinishesAndHomeOpensMainInANewTask() {
        // Three viewers, one for each way of leaving.
        FullScreenActivity back = open(), backKey = open(), home = open();
        BitmapDrawable photo = (BitmapDrawable) ((ImageView) back.findViewById(R.id.ivEditPhoto)).getDrawable();
        // The shadow bitmap records the file it was decoded from, which shows position 1 chose
        // paths[1].
        assertEquals(paths[1], shadowOf(photo.getBitmap()).getCreatedFromPath());
        back.findViewById(R.id.ivBack).performClick();
        backKey.onBackPressed();
        home.findViewById(R.id.ivHome).performClick();
        Intent main = shadowOf(home).getNextStartedActivity();
        // Home starts MainActivity in a new task that clears the old one, and sets ToHome to true.
        assertEquals(MainActivity.class.getName() + (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) + true,
                main.getComponent().getClassName() + main.getFlags() + main.getBooleanExtra("ToHome", false));
        assertTrue(back.isFinishing() && backKey.isFinishing() && home.isFinishing());
    }

    @Test
    public void fullScreenSharesTheInsertedImageAndTheAppUrl() {
        FullScreenActivity activity = open();
        activity.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Chooser title, action, MIME type and text are joined so one assert checks all four; the
        // text must be AppConstants.appUrl.
        assertEquals("Share Image using " + Intent.ACTION_SEND + " image/* " + AppConstants.appUrl, chooser.getStringExtra(Intent.EXTRA_TITLE)
                + " " + send.getAction() + " " + send.getType() + " " + send.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is a media-store content Uri, so the image is shared through the media store
        // rather than by file path.
        assertEquals("media", send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getAuthority());
        new File(paths[1]).delete();
        // With the file gone and invalid image data no longer accepted by Robolectric, the photo
        // cannot be decoded and Share starts no activity.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        (activity = open()).findViewById(R.id.ivShare).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fullScreenDeleteAsksThenNoKeepsAndYesDeletes() {
        FullScreenActivity activity = open();
        // No comes first and then Yes, on the same screen, so the check at the top of the second
        // round proves No kept the file and the screen open.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            assertTrue(new File(paths[1]).exists() && !activity.isFinishing());
            activity.findViewById(R.id.ivDelete).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Delete this Photo?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(button).performClick();
            // Runs the work the click posted, so the deletion and finish happen before the next
            // check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the shown photo is deleted; the other file stays.
        assertTrue(!new File(paths[1]).exists() && new File(paths[0]).exists() && activity.isFinishing());
    }
}
