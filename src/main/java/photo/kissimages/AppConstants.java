/*
 * Holds the store link that the full-screen share puts in its text, as ScreensTest checks.
 */
package photo.kissimages;

/**
 * Constants of the app
 */
public class AppConstants {
    public static final String appUrl = "https://play.google.com/store/apps/details?id=hotkiss.freekissimages";
}
