/*
 * Stores the picked language code in the app's private preferences and looks up strings in that
 * language, whatever locale the device uses.
 */
package reflex.just.scale.smartchef.LanguagePicker;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import reflex.just.scale.smartchef.Constant;

public class LocalizationHelper {

  /**
   * The code stored under Constant.PREF_LANG_CODE, else the device's language.
   */
  public static String getLanguage(Context context) {
    return context.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE)
        .getString(Constant.PREF_LANG_CODE, Locale.getDefault().getLanguage());
  }

  public static void setLanguage(Context context, String languageCode) {
    context.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE).edit()
        .putString(Constant.PREF_LANG_CODE, languageCode).apply();
  }

  public static String getLocalizedString(Context context, int resId) {
    // Copies the configuration so that setting the locale leaves the context's own resources
    // unchanged; the string then comes from a separate context built from the copy.
    Configuration config = new Configuration(context.getResources().getConfiguration());
    config.setLocale(new Locale(getLanguage(context)));
    return context.createConfigurationContext(config).getString(resId);
  }
}
