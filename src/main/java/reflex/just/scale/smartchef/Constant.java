/*
 * Gathers the app's shared values as static fields: UI text, lookup-key strings, handler and
 * request codes, unit codes with conversion factors, and theme colours. Nothing here computes
 * anything; other code reads the fields directly. Fields without final are ordinary static
 * variables that any code may reassign. Each integer code group is its own namespace, so a value
 * only means something within its group.
 */
package reflex.just.scale.smartchef;

import java.util.UUID;

public class Constant {

  /**
   * A static final String set from a literal is a compile-time constant, so the compiler copies
   * its text into every class that reads it.
   */
  public static final String PACKAGE_NAME = "com.reflex.ww.smartfoodscale";
  /**
   * These are boxed Boolean rather than boolean, so they are not compile-time constants. They are
   * set by autoboxing during class initialisation and are unboxed wherever they are used in a
   * condition.
   */
  public static final Boolean isChinaBuild = false;
  public static final Boolean FORCE_UPDATE_APP = true;
  /**
   * Not final, so this is a plain static variable. MyApplication reads it once to build the
   * logging configuration, so reassigning it later leaves the tag XLog already holds unchanged.
   */
  public static String TAG = "JustScale";

  /**
   * Lookup keys: the text is what matches, not the field name, so editing a value stops it
   * matching anything saved under the old text. Many values differ from their field names; for
   * example, PREF_LOGIN holds smartChefCompanyLoginSel.
   */
  public static String SMARTCHEF_PREF = "smartchefPref";
  public static String AUTO_ICON_SORT = "Auto_Icon_Sort";
  public static String PREF_ADCOUNT = "AdCount";
  public static String PREF_COUNTRY = "CountrySel";
  public static String PREF_PREVENTAUTOLOCK = "PreventAutoLock";
  public static String WW_Region = "ww_Region";
  public static String PREF_LOGIN = "smartChefCompanyLoginSel";
  public static String NUTRI123_FOOD_DATABASE = "nutri123_food_database";
  public static String NUTRI123_FOOD_MODE = "nutri123_food_mode";
  public static String SmartChef_EnergyUnit = "SmartChef_EnergyUnit";
  public static String SmartChef_DefaultUnit = "SmartChef_DefaultUnit";
  public static String VOICE_SPEED = "VOICE_SPEED";
  public static String VOICE_GENDER = "VOICE_GENDER";
  public static String VOICE_GENDER_IDENTIFIER = "VOICE_GENDER_IDENTIFIER";
  public static String PREF_LANG = "LanguageSel";
  public static String PREF_LANG_CODE = "LanguageSel_Code";
  public static String SMARTLOG_LOGIN = "smartLog_login";
  public static String isSmartLog = "isSmartLog";
  public static String SMARTLOG_MASS = "smartLog_mass";
  public static String SMARTLOG_UNIT = "smartLog_unit";
  public static String AUTH_GOOGLEFIT = "Auth_googlefit";
  public static String SEL_SORTFUNCTION = "dictSelSortFunc";
  public static String TEXT_COMING_SOON = "coming soon!";
  public static String TEXT_LOG = "IDLog!";

  public static String EXTRA_DEVICE_ADDRESS = "device_address";

  /**
   * UUID.fromString runs during class initialisation. A malformed string would throw
   * IllegalArgumentException there, the Constant class would fail to load, and every field in it
   * would become unusable.
   */
  public static final UUID MY_UUID_SECURE =
      UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

  public static String MSG_ATTENTION = "Attention!";
  public static String MSG_WARNING = "Warning!";
  public static String MSG_ERROR = "Error!";
  public static String MSG_SUCCESS = "Success!";
  public static String MSG_REQUIREMENT = "Requirement";

  public static String MSG_INTERNET = "We need Internet connection for the App";
  public static String MSG_PUTFOODITEMFIRST = "Please input food item(s) first";
  public static String MSG_TELLFOODITEMISFIRST = "Please tell us what is the food item";
  public static String MSG_MEALTIME = "Meal Time";
  public static String MSG_CHOOSEMEALTIME = "Please choose a meal time";
  public static String MSG_BREAKFAST = "Breakfast";
  public static String MSG_MORNING = "Morning Snack";
  public static String MSG_LUNCH = "Lunch";
  public static String MSG_AFTERNOON = "Afternoon Snack";
  public static String MSG_DINNER = "Dinner";
  public static String MSG_AFTERDINNER = "After Dinner";
  public static String MSG_ANYTIME = "Anytime";
  public static String MSG_SNACKS = "snacks";

  public static String Alert_TRACKINGOK = "Tracking Successful";
  public static String Alert_FOODITEMLOGINTOFitbit =
      "The food item(s) is now logged into your Fitbit account";
  public static String Alert_FOODITEMLOGINTOWW =
      "The food item(s) is now logged into your WW account";

  public static String COOKIE_WW = "ww";
  public static String WW_TOKEN = "ww_auth";

  // Handler message types
  public static final int MESSAGE_STATE_CHANGE = 0;
  public static final int MESSAGE_READ = 1;
  public static final int MESSAGE_WRITE = 2;
  public static final int MESSAGE_DEVICE_NAME = 3;
  public static final int MESSAGE_TOAST = 4;

  // Handler message data keys
  public static final String DEVICE_NAME = "device_name";
  public static final String TOAST = "toast";

  // adapter activity result request types
  public static final int REQUEST_CONNECT_DEVICE_SECURE = 20;
  public static final int REQUEST_ENABLE_BT = 21;
  public static final int REQUEST_DISCOVERY = 30;

  /**
   * Unit codes run without gaps from UNIT_GRAM = 0 to UnitTypeJin_HongKong = 19, and each value is
   * used once. A new unit should take 20 so that no existing code changes meaning.
   */
  public static final int UNIT_GRAM = 0;
  public static final int UNIT_KG = 1;
  public static final int UNIT_LB = 2;
  public static final int UNIT_OZ = 3;
  public static final int Unit_FLOZ = 4;

  public static final int UnitTypeML_Water = 5;
  public static final int UnitTypeML_Milk = 6;
  public static final int UnitTypeGN = 7;
  public static final int UnitTypeCT = 8;
  public static final int UnitTypeDWT = 9;
  public static final int UnitTypeOZT = 10;
  public static final int UnitTypeMoney_Continental = 11;
  public static final int UnitTypeMoney_Taiwan = 12;
  public static final int UnitTypeMoney_HongKong = 13;
  public static final int UnitTypeTwo_Continental = 14;
  public static final int UnitTypeTwo_Taiwan = 15;
  public static final int UnitTypeTwo_HongKong = 16;
  public static final int UnitTypeJin_Continental = 17;
  public static final int UnitTypeJin_Taiwan = 18;
  public static final int UnitTypeJin_HongKong = 19;

  /**
   * Stored as float, so the factor keeps only about seven significant digits; 100 times it gives
   * 103.5, within float rounding.
   */
  public static final float UnitValueML_Milk = 1.035f;

  /**
   * Per-region factors for Two, Money and Jin. In the Continental set, 500 / 50 = 10 and 50 / 5 =
   * 10. In the Taiwan set, 600 / 37.5 = 16. The Hong Kong values give 604.7898 / 37.8, just under
   * 16.
   */
  public static final float UnitValueTwo_Continental = 50.0f;
  public static final float UnitValueTwo_Taiwan = 37.5f;
  public static final float UnitValueTwo_HongKong = 37.8f;
  public static final float UnitValueMoney_Continental = 5.0f;
  public static final float UnitValueMoney_Taiwan = 3.5f;
  public static final float UnitValueMoney_HongKong = 3.78f;
  public static final float UnitValueJin_Continental = 500.0f;
  public static final float UnitValueJin_Taiwan = 600.0f;
  public static final float UnitValueJin_HongKong = 604.7898f;

  /**
   * Yard factors for eleven yarn categories. The Meter group below lists the same eleven
   * categories in the same order, so adding or removing a category means changing both groups.
   */
  public static final float UnitValueYard_Lace = 8.8f;
  public static final float UnitValueYard_Fingering = 4.4f;
  public static final float UnitValueYard_DK = 2.5f;
  public static final float UnitValueYard_Sport = 2.75f;
  public static final float UnitValueYard_Bulky = 1.1f;
  public static final float UnitValueYard_Super_Bulky = 0.8f;
  public static final float UnitValueYard_Worsted = 2.2f;
  public static final float UnitValueYard_Heavy_Worsted = 1.65f;
  public static final float UnitValueYard_RED_HEART = 1.8383838f;
  public static final float UnitValueYard_MIRA_HANDCRAFT = 2.2172205f;
  public static final float UnitValueYard_TYH = 2.2f;

  /**
   * Meter factors are not a fixed scaling of the yard factors: DK gives 2.5 / 2.25 ≈ 1.11, while
   * Lace gives 8.8 / 9.0 ≈ 0.98.
   */
  public static final float UnitValueMeter_Lace = 9.0f;
  public static final float UnitValueMeter_Fingering = 4.0f;
  public static final float UnitValueMeter_DK = 2.25f;
  public static final float UnitValueMeter_Sport = 2.5f;
  public static final float UnitValueMeter_Bulky = 1.0f;
  public static final float UnitValueMeter_Super_Bulky = 0.75f;
  public static final float UnitValueMeter_Worsted = 2.0f;
  public static final float UnitValueMeter_Heavy_Worsted = 1.5f;
  public static final float UnitValueMeter_RED_HEART = 1.6818181f;
  public static final float UnitValueMeter_MIRA_HANDCRAFT = 2.0274265f;
  public static final float UnitValueMeter_TYH = 2.01168f;

  public static String SELECT_FOOD_ITEM_KEYWORDSEARCH = "SELECT_FOOD_ITEM_KEYWORDSEARCH";
  public static String SELECT_SAMPLE_MASS = "SELECT_SAMPLE_MASS";
  public static String SELECT_RECIPE = "SELECT_RECIPE";
  public static String SELECT_FOOD_ITEM_PB = "SELECT_FOOD_ITEM_PB";

  /**
   * Colours are #RRGGBB hex text; for example, #3A89CC splits into red 0x3A = 58, green 0x89 = 137
   * and blue 0xCC = 204.
   */
  public static String App_ColorTheme = "#3A89CC";
  public static String ColorTheme_SmartChef = "#a8ca78";
  public static String ColorTheme_Fitbit = "#1cb0b9";
  public static String ColorTheme_HowMuchPHE = "#f15e32";
  public static String ColorTheme_WeightWatchers = "#00a0da";
  public static String ColorTheme_SuperTracker = "#bed62f";
  public static String ColorTheme_BakingRatios = "#E46624";
  public static String ColorTheme_SmartCafe = "#451F0C";
  public static String ColorTheme_Nutri123 = "#4aa34c";

  //Fitbit
  public static String FITBIT_ACCESS_TOKEN = "fitbit_access_token";
  public static String FITBIT_EXPIRES_IN = "fitbit_expires_in";
  //Tracker
  public static String Nutrition_Goals = "Nutrition_Goals";
  public static String Nutrition_Goals_SnackBar =
      "Nutrition_Goals_SnackBar";
  public static String Nutrition_Goals_Nutri123 =
      "Nutrition_Goals_Nutri123";

  public static String UA_ACCESS_TOKEN = "ua_access_token";
  public static String UA_DATA = "ua_data";
  public static String UA_USER_DATA = "ua_user_data";

  public static final int MANUAL_WEIGHT_Count = 0;
  public static final String MANUAL_WEIGHT_ENTRY = "Manual_Weight_Entry";
  /**
   * Connection-state strings. The BT_ and BTLE_ groups use different prefixes, so their values
   * never collide, and only the BTLE_ group has a failure state.
   */
  public static final String BT_WAIT = "bt_wait";
  public static final String BT_CONNECTED = "bt_connected";
  public static final String BT_CONNECTING = "bt_connecting";
  public static final String BT_READYTOCONNECT = "bt_readytoconnect";
  public static final String BT_READYTOFINDDEVICE = "bt_readytofinddevice";
  public static final String App_isDarkMode = "App_isDarkMode";

  public static final String APP_VERSION_NAME = "APP_VERSION_NAME";

  public static final String BTLE_WAIT = "btle_wait";
  public static final String BTLE_CONNECTED = "btle_connected";
  public static final String BTLE_CONNECTING = "btle_connecting";
  public static final String BTLE_READYTOCONNECT = "btle_readytoconnect";
  public static final String BTLE_READYTOFINDDEVICE = "btle_readytofinddevice";
  public static final String BTLE_CONNECTFAIL = "btle_connectfail";

  public static final String Surface_Scale_Alert = "Surface_Scale_Alert";
  public static final String is_Location_Info_Alert_Show = "is_Location_Info_Alert_Show";

  /**
   * Hex 0x10 to 0x13 are 16 to 19 in decimal, the same numbers as UnitType codes 16 to 19, so
   * never compare a state with a unit code.
   */
  public static final int STATE_NONE = 0x10; // we're doing nothing
  public static final int STATE_LISTEN = 0x11; // now listening for incoming connections
  public static final int STATE_CONNECTING = 0x12; // now initiating an outgoing connection
  public static final int STATE_CONNECTED = 0x13; // now connected to a remote device
  /**
   * Written in decimal, these are 14 and 15, just below the hex STATE range that starts at 16.
   */
  public static final int MSG_READ = 14;
  public static final int MSG_READ_DONE = 15;
}
