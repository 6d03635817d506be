/*
 * Static helpers used across the app: the log folder's path, a guess from build values at whether
 * the app runs on an emulator, whether device location is on, and a one-button alert. None of them
 * keep state.
 */
package reflex.just.scale.smartchef.IDUtils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.location.LocationManagerCompat;

import java.io.File;

public class IDUtilityManager {

  /**
   * The app's folder on external storage, where the log file goes.
   */
  public static String getJustScaleFolderPath() {
    return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
        + "JustScale";
  }

  /**
   * True on the Android emulator, judged from the build values it reports.
   */
  public static boolean isEmulator() {
    // Any one of the five matches is enough. The tests make it true by setting Build.FINGERPRINT
    // to a value that starts with generic.
    return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
        || Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.contains("ranchu")
        || Build.PRODUCT.startsWith("sdk");
  }

  public static boolean isLocationEnabled(Context context) {
    LocationManager locationManager =
        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // A missing location service counts as location off instead of failing.
    return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
  }

  public static void showOKAlert(Context context, String title, String message) {
    new AlertDialog.Builder(context).setTitle(title).setMessage(message)
        .setPositiveButton(android.R.string.ok, null).show();
  }
}
