/*
 * Drives a landscape weighing screen. The hosting MainActivity pushes each scale reading into
 * notificationWeightReadingUpdate, which picks one scale by MAC address, stores the gram value and
 * passes it to handleWeightEntry or handleWeightEntryChinese, depending on
 * activity.isChinaSpecific(). Those methods subtract a locally kept tare for scales that are not
 * tared by command, convert grams into the unit chosen by index and check an overload limit. They
 * then update the main readout, optionally speak the value, and refresh both dual-mode panes
 * through changeUnitDualMode or changeUnitDualModeChinese. The selected unit lives in two places:
 * activity.currentUnitType for the main readout, and the Integer tags of the left and right unit
 * labels for the panes. onCreateView must run first, since it builds the unit lists, binds every
 * view, starts the speech engine and battery timer and registers the fragment as the activity's
 * listener; onDestroyView stops the timer and the engine.
 */
package reflex.just.scale.smartchef.JustScale;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;

import com.elvishew.xlog.XLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import reflex.just.scale.smartchef.ActivityListener;
import reflex.just.scale.smartchef.Constant;
import reflex.just.scale.smartchef.IDUtils.HexUtil;
import reflex.just.scale.smartchef.IDUtils.IDUtilityManager;
import reflex.just.scale.smartchef.LanguagePicker.LocalizationHelper;
import reflex.just.scale.smartchef.MainActivity;
import reflex.just.scale.smartchef.R;

/**
 * Acts as the activity's ActivityListener, so battery icons, readings, language changes and
 * Bluetooth state arrive through the overridden callbacks. It is also the TextToSpeech init
 * listener for the engine created in onCreateView. Most fields are package-private view references
 * bound once in onCreateView; the numeric fields further down carry the weighing state from one
 * callback to the next.
 */
public class JustScaleFragment extends Fragment  implements TextToSpeech.OnInitListener, ActivityListener{
    //region VAR
    Button btnTare_landscape;
    ImageButton btnMenu;
    ImageButton btnBatteryStatus;
    ImageButton btnColorModeToggle;
    ImageView img_blue_status;
    ImageButton btnSpeaker;
    TextView tvWeightReading_right_mode;
    TextView tv_Top_right_mode;
    TextView tv_unit_right_mode;
    LinearLayout view_unit_rightMode;
    Button btnDualMode;
    TextView tvBuyScaleLink;
    /**
     * Root background of the screen, repainted black or white by changeColorSchemeDarkMode.
     */
    View mainView;
    /**
     * Single editor shared by every preference write in this fragment: dark mode and the popup
     * flag.
     */
    SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    /**
     * Index into whichever unit list is active. handleWeightEntry and handleWeightEntryChinese
     * copy it from activity.currentUnitType on every reading, so the 0 written by doLocalizeUI
     * lasts only until the next reading.
     */
    public int currentUnitType;
    /**
     * Label of the unit at currentUnitType, shown beside the main readout and spoken when a unit
     * has no speech string. It keeps its previous value when the index is past the end of the
     * list.
     */
    public String currentUnitString;
    /**
     * Forty-three labels whose positions 0 to 42 are the unit codes handled by the switch in
     * changeUnitDualMode and handleWeightEntry. Inserting or reordering an entry shifts every
     * later code, so the switches and this list must change together.
     */
    ArrayList<String> unitTypes;
    /**
     * Sixteen labels for the regional list, positions 0 to 15 matching the switch in
     * changeUnitDualModeChinese and handleWeightEntryChinese. The first seven agree with
     * unitTypes; the rest are the money, two and jin entries.
     */
    ArrayList<String> unitTypes_chinese;
    /**
     * Last accepted reading in grams, before tare. The overload checks and the top gram line use
     * this raw value rather than the tared one.
     */
    float weightInGram;
    /**
     * Converted value of the last main-readout update, in the selected unit, written on the UI
     * thread in handleWeightEntry.
     */
    float itemWeight;
    /**
     * Gram offset subtracted from weightInGram for scales that are not sent the tare command. It
     * stays 0 until the tare button is pressed at a positive reading.
     */
    float tareValue;
    /**
     * Tared gram value from the last speech check; the next reading is compared with it to decide
     * whether an announcement is due.
     */
    float prev_WeightInGram;
    TextView tv_unit_left_dual;
    TextView tv_weight_left_dual;
    TextView tv_unit_right_dual;
    TextView tv_weight_right_dual;
    LinearLayout view_unit_left_dual;
    LinearLayout view_unit_right_dual;
    /**
     * Speech engine created in onCreateView with this fragment as its init listener, reused by
     * textToSpeech and shut down in onDestroyView.
     */
    TextToSpeech tts;
    /**
     * Battery polling timer started in onCreateView. Its task runs on the timer's own thread every
     * 8000 ms and is cancelled in onDestroyView.
     */
    Timer myTimer;
    /**
     * Time of the last speech check that passed the throttle, or of view creation before any such
     * check; secondsBetween measures from here.
     */
    Date previousTime;
    /**
     * Host activity, cast once in onCreateView. It is used as the context and as the source of
     * connection, unit, decimal and speaker state.
     */
    MainActivity activity;
    /**
     * Distinct non-empty MAC addresses, in the order their first reading arrived since the view
     * was created or the status icon was tapped.
     */
    ArrayList<String> arrMac_Address;
    /**
     * MAC address whose readings drive the display for scales identified by MAC. While empty, the
     * earliest recorded MAC is adopted on the next reading.
     */
    String current_Connectd_Device;
    /**
     * Capacity in grams delivered with the latest reading. One device type uses it as its overload
     * limit and reports it through performMacPosting.
     */
    int scale_capacity;
    LayoutInflater inflater;
    NavController navController;
    View rootView;
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_just_scale, container, false);
        // The host must be a MainActivity. The cast is unchecked, and its public fields
        // (deviceConnected, currentUnitType, readingDecimal, isSpeakerEnabled and others) are read
        // throughout the fragment.
        activity = (MainActivity) getActivity();
        // Locks the hosting activity to landscape while this screen is created.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
         // Every write through the editor below is followed by commit, which saves synchronously
         // on the calling thread.
         preferences = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
         editor = preferences.edit();
        // Most of these views are used below without null checks, so each id must exist in
        // fragment_just_scale.
        mainView = rootView.findViewById(R.id.mainView);
         tvBuyScaleLink = rootView.findViewById(R.id.tvBuyScale);
        tvWeightReading_right_mode = rootView.findViewById(R.id.tvWeightReading_right_justscale);
        tv_unit_right_mode = rootView.findViewById(R.id.tv_unit_right_mode_justscale);
        tv_unit_left_dual = rootView.findViewById(R.id.tv_unit_left_dual_justscale);
        tv_unit_right_dual = rootView.findViewById(R.id.tv_unit_right_dual_justscale);
        tv_Top_right_mode = rootView.findViewById(R.id.tv_Top_right_justscale);
        tv_weight_left_dual = rootView.findViewById(R.id.tv_weight_left_dual_justscale);
        tv_weight_right_dual = rootView.findViewById(R.id.tv_weight_right_dual_justscale);
        view_unit_rightMode = rootView.findViewById(R.id.viewUnit_Landscape_justscale);
        view_unit_left_dual = rootView.findViewById(R.id.view_unit_left_dual_justscale);
        view_unit_right_dual = rootView.findViewById(R.id.view_unit_right_dual_justscale);
        btnDualMode = rootView.findViewById(R.id.btn_bright_display_justscale);
        img_blue_status = rootView.findViewById(R.id.img_blue_status_justscale);
        btnMenu = rootView.findViewById(R.id.btnMenu_justscale);
        btnTare_landscape = rootView.findViewById(R.id.btnTare_Landscape_justscale);
        btnBatteryStatus = rootView.findViewById(R.id.btn_batterystatus_justscale);
        btnSpeaker = rootView.findViewById(R.id.btnSpeakerMode_justscale);
        btnColorModeToggle = rootView.findViewById(R.id.btnColorModeToggle);
        // These two are locals because only the dual-mode click handler needs them; that anonymous
        // class captures them.
        LinearLayout view_dualModeCentre = rootView.findViewById(R.id.view_dualModeCentre_justscale);
        TextView tv_Line = rootView.findViewById(R.id.tv_Line_justscale);
        // First fill of both unit lists. doLocalizeUI, called near the end of this method, clears
        // and refills them in the same order, so any change to the entries must be made in both
        // places.
        unitTypes = new ArrayList<>();
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_GRAM));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_KG));//0.001
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_LB));//0.0022046
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZ));//0.035274
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_FLOZ));//0.033814
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_WATER));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_MILK));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_GN));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_DWT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BUTTER));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_ALL_PURPOSE_FLOUR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_CONFECTIONAR_SUGAR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BREAD_FLOUR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_ROLLED_OATS));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_WHITE_SUGAR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BROWN_SUGAR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TBSP_HONEY_MOLASSES_SYRUP));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_HONEY_MOLASSES_SYRUP));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_MASH_POTATO));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_LACE));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_FINGERING));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_SPORT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_DK));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_WORSTED));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_HEAVY_WORSTED));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_BULKY));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_SUPER_BULKY));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_LACE));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_FINGERING));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_SPORT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_DK));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_WORSTED));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_HEAVY_WORSTED));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_BULKY));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_SUPER_BULKY));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_MIRA_HANDCRAFT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_MIRA_HANDCRAFT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_RED_HEART));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_RED_HEART));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_TYH));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_TYH));

        // The regional list. Positions 7 to 9 are money entries in continental, Hong Kong, Taiwan
        // order, while the two and jin groups list Taiwan before Hong Kong; the regional switches
        // follow that order case by case.
        unitTypes_chinese = new ArrayList<>();
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_GRAM));
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_KG));//0.001
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_LB));//0.0022046
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZ));//0.035274
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_FLOZ));//0.033814
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_WATER));
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_MILK));
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_CONTINENTAL));
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_HONG_KONG));
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_TAIWAN));

        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_CONTINENTAL));
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_TAIWAN));//37.5
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_HONG_KONG));//37.8
        //JIN
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_CONTINENTAL));//500
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_TAIWAN));//600
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_HONG_KONG));//604.7898


        // The engine reports readiness through onInit on this fragment, and textToSpeech reuses
        // this instance for every announcement.
        tts = new TextToSpeech(activity, this);

        // Applies the saved colour scheme before any click can happen. Besides repainting,
        // changeColorSchemeDarkMode sets the toggle tag to "100" or "200", which the toggle
        // handler reads, and writes the flag back to preferences.
        changeColorSchemeDarkMode(preferences.getBoolean(Constant.App_isDarkMode, false));
        // China builds always start dark, persisting true over the saved choice, and hide the shop
        // link. The toggle can still switch to light, which persists again.
        if(Constant.isChinaBuild){
            btnColorModeToggle.setTag("200");
            changeColorSchemeDarkMode(true);

            tvBuyScaleLink.setVisibility(View.INVISIBLE);
        }


        // Scale selection starts empty for each new view, so the first reading with a MAC address
        // picks the scale for devices identified by MAC.
        arrMac_Address =new ArrayList<>();
        current_Connectd_Device="";

        // The speaker flag lives on the activity, so the icon is restored from it here when the
        // view is recreated.
        if(activity.isSpeakerEnabled) {
            if(btnSpeaker != null){
                btnSpeaker.setImageResource(R.drawable.speaker_active);
            }
        }

        // Opens the navigation drawer from the start edge when the activity has one.
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity.drawerLayout != null) {
                    activity.drawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        // Clears both the chosen MAC and the MAC history before asking the activity to reset its
        // own state. On an emulator it then feeds a fixed byte frame to the activity's parser with
        // an empty second argument, so the display path can run without hardware.
        img_blue_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    // The screen then follows the next scale that sends a reading.
                    current_Connectd_Device = "";
                    arrMac_Address.clear();
                    activity.resetMAC();
                    if (IDUtilityManager.isEmulator()) {
                        byte[] emulatorData = HexUtil.hexStringToBytes("CA100F020200EA605A00050050FB198AB0F6D5");

                        activity.sc02ScaleReadValueForCharacteristic(emulatorData,"");
                    }
                }
            }
        });

        // deviceConnected is normalised from null to "" so the contains calls cannot throw. Only
        // device names containing one of the two strings checked here get a "battery" command;
        // every other device gets an explanatory alert instead.
        btnBatteryStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activity.deviceConnected == null){
                    activity.deviceConnected = "";
                }
                if(activity.deviceConnected.contains("nutridisk") || activity.deviceConnected.contains("nutriscale") ) {
                    activity.sendBTCommand("battery");
                }
                else {
                    IDUtilityManager.showOKAlert(activity, Constant.MSG_ATTENTION, "Battery Status is not supported with this scale. Please check the battery indicator on display of the scale.");
                }
            }
        });

        // Flips the activity-wide speaker flag and its icon. Both weight handlers read the flag on
        // every reading, so the change takes effect with the next one.
        btnSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!activity.isSpeakerEnabled) {
                    activity.isSpeakerEnabled = true;
                    if(btnSpeaker != null){
                        btnSpeaker.setImageResource(R.drawable.speaker_active);
                    }
                }
                else {
                    activity.isSpeakerEnabled = false;
                    if(btnSpeaker != null){
                        btnSpeaker.setImageResource(R.drawable.speaker_noactive);
                    }
                }
            }
        });

        // Tares and refreshes the display at once through actionTareZero, then hides the shop
        // link. On an emulator a fixed frame is also fed to the activity's other parser.
        btnTare_landscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionTareZero();
                tvBuyScaleLink.setVisibility(View.INVISIBLE);
                if (IDUtilityManager.isEmulator()) {
                    byte[] emulatorData = HexUtil.hexStringToBytes("aa30e24000cccccc");

                    activity.smartchefScale01ReadValueForCharacteristic(emulatorData,"");
                }
            }
        });

        // The tag is the state: "100" means light and "200" dark, both written by
        // changeColorSchemeDarkMode. Any tag other than "100" switches to light.
        btnColorModeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getTag is never null by the time this runs, because changeColorSchemeDarkMode
                // set it during onCreateView before the listener could fire.
                String currentTag = btnColorModeToggle.getTag().toString();
                if(currentTag.equals("100")){
                    btnColorModeToggle.setTag("200");
                    changeColorSchemeDarkMode(true);
                }
                else {
                    btnColorModeToggle.setTag("100");
                    changeColorSchemeDarkMode(false);
                }
            }
        });

        //Auto Size text view
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvBuyScaleLink, 10, 50, 2, TypedValue.COMPLEX_UNIT_DIP);
        // Opens the shop page in a Custom Tab that slides in from the right, slides out to the
        // right on exit, and colours its toolbar with the app theme colour.
        tvBuyScaleLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();
                customTabsIntent.setStartAnimations(activity, R.anim.slide_in_right, R.anim.slide_out_left);
                customTabsIntent.setExitAnimations(activity, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                customTabsIntent.setToolbarColor(Color.parseColor(Constant.App_ColorTheme));
                CustomTabsIntent customIntent = customTabsIntent.build();
                customIntent.launchUrl(activity, Uri.parse("https://shop.example/offers/"));
            }
        });

        // The button tag, not its text, holds the mode. The exact strings "Dual Mode: Off" and
        // "Dual Mode: On" are also compared in doLocalizeUI, so they must change together. Any tag
        // other than the Off string switches dual mode off.
        btnDualMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No code in this class sets this tag before the first click, and doLocalizeUI
                // reads it during onCreateView. The layout must therefore give the button one of
                // the two mode strings as its initial tag.
                String  currentTag = btnDualMode.getTag().toString();
                if (currentTag.equals("Dual Mode: Off")) {

                    btnDualMode.setText(LocalizationHelper.getLocalizedString(activity, R.string.Button_DUAL_MODE_ON));

                    btnDualMode.setTag("Dual Mode: On");

                    // Dual mode hides the single readout and shows both panes and the centre
                    // divider. INVISIBLE keeps the hidden views' space, so switching modes does
                    // not shift the layout.
                    tvWeightReading_right_mode.setVisibility(View.INVISIBLE);
                    view_unit_rightMode.setVisibility(View.INVISIBLE);
                    view_dualModeCentre.setVisibility(View.VISIBLE);
                    view_unit_left_dual.setVisibility(View.VISIBLE);
                    view_unit_right_dual.setVisibility(View.VISIBLE);
                    tv_Line.setVisibility(View.VISIBLE);


                } else {

                        btnDualMode.setText(LocalizationHelper.getLocalizedString(activity, R.string.Button_DUAL_MODE_Off));
                    btnDualMode.setTag("Dual Mode: Off");
                    tvWeightReading_right_mode.setVisibility(View.VISIBLE);
                    view_unit_rightMode.setVisibility(View.VISIBLE);
                    view_dualModeCentre.setVisibility(View.INVISIBLE);
                    view_unit_left_dual.setVisibility(View.INVISIBLE);
                    view_unit_right_dual.setVisibility(View.INVISIBLE);
                    tv_Line.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The main unit picker builds a fresh dialog on each tap, so the adapters see the current
        // contents of the lists after a language change. The list shown depends on
        // activity.isChinaSpecific(), and the same check chooses the conversion method, so the
        // tapped position is converted against the list it came from.
        view_unit_rightMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // The dialog layout must contain a ListView with id listview and a button with id
                // buttoncancellist; both are used without null checks.
                final View formElementsView = activity.getLayoutInflater().inflate(R.layout.alert_select_unitlist, null, false);
                builder.setView(formElementsView);
                ListView listView = formElementsView.findViewById(R.id.listview);
                // Both adapters wrap the live lists and are built on every tap, though only one is
                // attached.
                ArrayAdapter arrayAdapter = new ArrayAdapter(activity,android.R.layout.simple_list_item_1, android.R.id.text1, unitTypes);
                ArrayAdapter arrayAdapter_chinese = new ArrayAdapter(activity,android.R.layout.simple_list_item_1, android.R.id.text1, unitTypes_chinese);
                if(activity.isChinaSpecific()) {
                    listView.setAdapter(arrayAdapter_chinese);
                }
                else {
                    listView.setAdapter(arrayAdapter);
                }
                final AlertDialog alertDialog = builder.create();
                final Window dialogWindow = alertDialog.getWindow();
                // The dialog window exists only after create, so its size and gravity are set
                // between create and show.
                dialogWindow.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dialogWindow.setGravity(Gravity.CENTER);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the main picker stores the choice on the activity, where the next
                        // reading's handler picks it up. The mode "dual" then rewrites the main
                        // readout at once from the current weight.
                        activity.currentUnitType = position;

                            if (activity.isChinaSpecific()) {
                                changeUnitDualModeChinese(position, "dual");
                            }
                            else

                            {
                                changeUnitDualMode(position, "dual");
                            }

                        alertDialog.dismiss();

                    }
                });
                // Cancel closes the dialog without touching any selection.
                final Button dialogButton = formElementsView.findViewById(R.id.buttoncancellist);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        });

        // Left-pane picker. The choice is kept only in the Integer tag of tv_unit_left_dual, which
        // the weight handlers read back on each reading; activity.currentUnitType is left
        // untouched.
        view_unit_left_dual.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    final View formElementsView = activity.getLayoutInflater().inflate(R.layout.alert_select_unitlist, null, false);
                    builder.setView(formElementsView);
                    ListView listView = formElementsView.findViewById(R.id.listview);
                    ArrayAdapter arrayAdapter = new ArrayAdapter(activity,android.R.layout.simple_list_item_1, android.R.id.text1, unitTypes);
                    ArrayAdapter arrayAdapter_chinese = new ArrayAdapter(activity,android.R.layout.simple_list_item_1, android.R.id.text1, unitTypes_chinese);
                    if(activity.isChinaSpecific()) {
                        listView.setAdapter(arrayAdapter_chinese);
                        }
                    else {
                        listView.setAdapter(arrayAdapter);
                            }


                    final AlertDialog alertDialog = builder.create();

                    final Window dialogWindow = alertDialog.getWindow();
                    dialogWindow.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    dialogWindow.setGravity(Gravity.CENTER);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                        @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            if (activity.isChinaSpecific()) {
                                changeUnitDualModeChinese(position, "left");


                            } else {
                                changeUnitDualMode(position, "left");
                            }

                            alertDialog.dismiss();
                            }

                    });
                    final Button dialogButton = formElementsView.findViewById(R.id.buttoncancellist);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                            alertDialog.dismiss();
                            }

                    });
                    alertDialog.show();
                }
        });

        // Right-pane picker, the mirror of the left one, storing its choice in the tag of
        // tv_unit_right_dual.
        view_unit_right_dual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                final View formElementsView = activity.getLayoutInflater().inflate(R.layout.alert_select_unitlist, null, false);
                builder.setView(formElementsView);
                ListView listView = formElementsView.findViewById(R.id.listview);
                ArrayAdapter arrayAdapter = new ArrayAdapter(activity,android.R.layout.simple_list_item_1, android.R.id.text1, unitTypes);
                ArrayAdapter arrayAdapter_chinese = new ArrayAdapter(activity,android.R.layout.simple_list_item_1, android.R.id.text1, unitTypes_chinese);

                if(activity.isChinaSpecific()) {
                    listView.setAdapter(arrayAdapter_chinese);
                }
                else {
                    listView.setAdapter(arrayAdapter);
                }


                final AlertDialog alertDialog = builder.create();
                final Window dialogWindow = alertDialog.getWindow();
                dialogWindow.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                dialogWindow.setGravity(Gravity.CENTER);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (activity.isChinaSpecific()) {
                            changeUnitDualModeChinese(position, "right");
                        } else {
                            changeUnitDualMode(position, "right");
                        }
                        alertDialog.dismiss();
                    }

                });
                final Button dialogButton = formElementsView.findViewById(R.id.buttoncancellist);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        alertDialog.dismiss();
                    }

                });
                alertDialog.show();
            }
        });

        // Refills the lists with localized labels and resets all three unit labels and their tags
        // to index 0, so every pane starts in grams.
        doLocalizeUI();

        // Polls battery status immediately and then every 8000 ms. TimerTask runs on the timer's
        // background thread, and only device names containing one of the two strings checked here
        // are asked.
        myTimer = new Timer();
        TimerTask myTask = new TimerTask() {
            @Override
            public void run() {
                if (activity.deviceConnected.contains("nutridisk") || activity.deviceConnected.contains("nutriscale") ) {
                    activity.sendBTCommand("battery");

                }
            }
        };
        myTimer.schedule(myTask, 0, 8000);
        // Seeds the speech throttle, so the first announcement needs at least three whole seconds
        // to pass after view creation.
        previousTime = new Date();

        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        // From here on the activity delivers readings, battery icons, language changes and
        // Bluetooth state to this fragment.
        if(activity != null) {
            activity.setActivityListener(this);
        }

        // Only logs the location permission state; no request is made in this method.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            XLog.d("ACCESS_FINE_LOCATION: permission is granted");
        }
        else{
            XLog.d("ACCESS_FINE_LOCATION: permission is not granted asking for permission");
        }

         // When location services are off, the activity shows its own explanatory alert.
         Boolean isLocationTurnedOn = IDUtilityManager.isLocationEnabled(activity);
        XLog.d("isLocationTurnedOn: "+isLocationTurnedOn);

        if(!isLocationTurnedOn) {
            activity.showLocationInfoAlert();
        }

        // The shop popup is shown on each view creation until one of its buttons stores
        // Surface_Scale_Alert as true. China builds never show it.
        boolean isPopShown = preferences.getBoolean(Constant.Surface_Scale_Alert, false);
        if (!isPopShown && !Constant.isChinaBuild) {
            showPopBuyScale();
        }

        return rootView;
    }

    /**
     * Rebuilds both unit lists in place from the current localization, refreshes the button texts
     * and resets the unit selection of all three panes to index 0. The dual-mode text is picked
     * from the tag, so a language change keeps the current mode. activity.currentUnitType is not
     * reset, so the main label shows grams only until the next reading rewrites it from the
     * activity's index.
     */
    void doLocalizeUI(){
        unitTypes.clear();
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_GRAM));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_KG));//0.001
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_LB));//0.0022046
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZ));//0.035274
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_FLOZ));//0.033814
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_WATER));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_MILK));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_GN));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_DWT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BUTTER));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_ALL_PURPOSE_FLOUR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_CONFECTIONAR_SUGAR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BREAD_FLOUR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_ROLLED_OATS));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_WHITE_SUGAR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BROWN_SUGAR));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TBSP_HONEY_MOLASSES_SYRUP));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_HONEY_MOLASSES_SYRUP));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_MASH_POTATO));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_LACE));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_FINGERING));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_SPORT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_DK));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_WORSTED));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_HEAVY_WORSTED));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_BULKY));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_SUPER_BULKY));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_LACE));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_FINGERING));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_SPORT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_DK));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_WORSTED));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_HEAVY_WORSTED));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_BULKY));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_SUPER_BULKY));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_MIRA_HANDCRAFT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_MIRA_HANDCRAFT));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_RED_HEART));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_RED_HEART));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_TYH));
        unitTypes.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_TYH));


        unitTypes_chinese.clear();
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_GRAM));
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_KG));//0.001
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_LB));//0.0022046
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZ));//0.035274
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_FLOZ));//0.033814
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_WATER));
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_MILK));
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_CONTINENTAL));
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_HONG_KONG));
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_TAIWAN));

        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_CONTINENTAL));
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_TAIWAN));//37.5
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_HONG_KONG));//37.8
        //JIN
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_CONTINENTAL));//500
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_TAIWAN));//600
        unitTypes_chinese.add(LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_HONG_KONG));//604.7898

        tvBuyScaleLink.setText(LocalizationHelper.getLocalizedString(activity, R.string.Title_BUY_SC_SCALE));
        // The dual-mode label follows the button tag.
        btnDualMode.setText(LocalizationHelper.getLocalizedString(activity, btnDualMode.getTag().equals("Dual Mode: On") ? R.string.Button_DUAL_MODE_ON : R.string.Button_DUAL_MODE_Off));
        currentUnitType = 0;
        // Both lists start with the gram label, so reading index 0 from the regional list gives
        // the same text in either mode. The Integer tags set below are what the weight handlers
        // later cast back to pick each pane's unit.
        tv_unit_right_mode.setText(unitTypes_chinese.get(0));
        tv_unit_right_dual.setText(unitTypes_chinese.get(0));
        tv_unit_left_dual.setText(unitTypes_chinese.get(0));
        tv_unit_right_mode.setTag(0);
        tv_unit_right_dual.setTag(0);
        tv_unit_left_dual.setTag(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view starts its own battery timer and speech engine.
        myTimer.cancel();
        tts.shutdown();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows the shop popup with a custom layout. Only the two buttons store Surface_Scale_Alert;
     * closing the dialog any other way stores nothing, so it returns on the next view creation.
     */
    void showPopBuyScale(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);

        // Add the buttons
        builder.setPositiveButton("Learn More", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/offers/"));
                startActivity(browserIntent);
                editor.putBoolean(Constant.Surface_Scale_Alert,true);
                editor.commit();

            }
        }).setNegativeButton("Maybe later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                editor.putBoolean(Constant.Surface_Scale_Alert,true);
                editor.commit();
            }
        });
        AlertDialog alert = builder.create();
        View view = getLayoutInflater().inflate(R.layout.pop_up_buy_scale, null);
        alert.setView(view);

        alert.show();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
    }

    /**
     * Repaints backgrounds and text for the single readout and the dual panes, sets the toggle
     * icon and tag, and commits the choice to preferences. tv_Top_right_mode and the buttons keep
     * their layout colours.
     */
    void changeColorSchemeDarkMode(Boolean isDarkMode){
        if (isDarkMode) {
            btnColorModeToggle.setImageResource(R.drawable.dark_mode_icon);
            btnColorModeToggle.setTag("200");
            mainView.setBackgroundColor(Color.BLACK);
            view_unit_rightMode.setBackgroundColor(Color.BLACK);
            view_unit_left_dual.setBackgroundColor(Color.BLACK);
            view_unit_right_dual.setBackgroundColor(Color.BLACK);
            tvWeightReading_right_mode.setTextColor(Color.WHITE);
            tv_unit_right_mode.setTextColor(Color.WHITE);
            tv_unit_left_dual.setTextColor(Color.WHITE);
            tv_unit_right_dual.setTextColor(Color.WHITE);
            tv_weight_left_dual.setTextColor(Color.WHITE);
            tv_weight_right_dual.setTextColor(Color.WHITE);

            editor.putBoolean(Constant.App_isDarkMode,true);
            editor.commit();
        }
        else {
            btnColorModeToggle.setImageResource(R.drawable.bright_mode_icon);
            btnColorModeToggle.setTag("100");
            mainView.setBackgroundColor(Color.WHITE);
            view_unit_rightMode.setBackgroundColor(Color.WHITE);
            view_unit_left_dual.setBackgroundColor(Color.WHITE);
            view_unit_right_dual.setBackgroundColor(Color.WHITE);
            tvWeightReading_right_mode.setTextColor(Color.BLACK);
            tv_unit_right_mode.setTextColor(Color.BLACK);
            tv_unit_left_dual.setTextColor(Color.BLACK);
            tv_unit_right_dual.setTextColor(Color.BLACK);
            tv_weight_left_dual.setTextColor(Color.BLACK);
            tv_weight_right_dual.setTextColor(Color.BLACK);

            editor.putBoolean(Constant.App_isDarkMode,false);
            editor.commit();
        }
    }

    /**
     * Converts the current weight into the unit at position in unitTypes and writes text, label
     * and tag to one target. "dual" is the main readout, "left" and "right" are the dual panes,
     * and any other mode changes nothing on screen. It is called from the pickers and, with each
     * pane's stored tag, at the end of every handleWeightEntry.
     */
    public void changeUnitDualMode(int position, final String mode) {
        // Only -1 and positions at or past the end of unitTypes fall back to 0, the gram entry;
        // other negative values reach get unchanged.
        if (position >= unitTypes.size() || (position == -1)) {
            position = 0;
        }
        String  strCurrentUnit = unitTypes.get(position);
        if(activity.deviceConnected == null){
            activity.deviceConnected = "";
        }
        // For scales that are not tared by command, the local tare is subtracted here: a 250 g
        // reading with tareValue 50 converts from 200 g. The two device names checked here use the
        // raw reading.
        float tempWeightInGram = weightInGram;
        if(!activity.deviceConnected.equals("nutridisk") && !activity.deviceConnected.equals("nutriscale")) {
            tempWeightInGram = weightInGram - tareValue;
        }
        // weight_text stays "0" for a position with no case.
        String weight_text = "0";
        int finalCurrentUnitTypeDM = position;
        // The cases repeat the handleWeightEntry conversions and formats, so a pane and the main
        // readout show the same text for the same unit index.
        switch (position) {
            // Grams show as many decimals as activity.readingDecimal gives, 1 to 3, and none for
            // any other value. For example, 200.46 with readingDecimal 1 becomes "200.5".
            case 0:
                finalCurrentUnitTypeDM = 0;
                if(activity.deviceConnected.equals("nutridisk") && activity.deviceConnected.equals("nutriscale") ) {
                    weight_text = String.format("%.0f", tempWeightInGram);
                }
                else {
                    if (activity.readingDecimal == 1) {
                        weight_text = String.format("%.1f", tempWeightInGram);
                    } else if (activity.readingDecimal == 2) {
                        weight_text = String.format("%.2f", tempWeightInGram);
                    } else if (activity.readingDecimal == 3) {
                        weight_text = String.format("%.3f", tempWeightInGram);
                    } else {
                        weight_text = String.format("%.0f", tempWeightInGram);
                    }
                }
                break;
            // Kilograms with three decimals: 200 g gives "0.200". The localized speech string
            // fetched in this and later cases is not stored, because panes are not spoken.
            case 1:
                finalCurrentUnitTypeDM = 1;
                weight_text = String.format("%.3f", tempWeightInGram / 1000);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_KG_TS);
                break;
            // 200 g × 0.0022046 = 0.44092, shown as "0.441".
            case 2:
                finalCurrentUnitTypeDM = 2;
                weight_text = String.format("%.3f", (float) (tempWeightInGram * 0.0022046));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_LB_TS);
                break;
            case 3:
                finalCurrentUnitTypeDM = 3;
                weight_text = String.format("%.3f", (float) (tempWeightInGram * 0.035274));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZ_TS);
                break;
            case 4:
                finalCurrentUnitTypeDM = 4;
                weight_text = String.format("%.3f", (float) (tempWeightInGram * 0.033814));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_FLOZ_TS);
                break;
            // The int cast truncates toward zero, so 199.9 shows "199" and -0.4 shows "0".
            case 5:
                finalCurrentUnitTypeDM = 5;
                weight_text = String.format("%d", (int) tempWeightInGram);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_W_TS);
                break;

            // Divides by Constant.UnitValueML_Milk and keeps two decimals.
            case 6:
                finalCurrentUnitTypeDM = 6;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueML_Milk);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_M_TS);
                break;

            // Cases 7 to 10 divide by a fixed gram factor and keep three decimals; in case 10,
            // 31.1035 g gives "1.000".
            case 7:
                finalCurrentUnitTypeDM = 7;
                weight_text = String.format("%.3f", (float) (tempWeightInGram / 0.0647989));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_GN_TS);
                break;

            case 8:
                finalCurrentUnitTypeDM = 8;
                weight_text = String.format("%.3f", (float) (tempWeightInGram / 0.2));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CT_TS);
                break;
            case 9:
                finalCurrentUnitTypeDM = 9;
                weight_text = String.format("%.3f", (float) (tempWeightInGram / 1.55517));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_DWT_TS);
                break;

            case 10:
                finalCurrentUnitTypeDM = 10;
                weight_text = String.format("%.3f", (float) (tempWeightInGram / 31.1035));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZT_TS);
                break;
            // The cup cases divide by a fixed gram figure per entry. Here 227 g gives "1.000";
            // from case 12 on two decimals are kept, so 256 g in case 12 gives "2.00".
            case 11:
                finalCurrentUnitTypeDM = 11;
                weight_text = String.format("%.3f", (float) (tempWeightInGram / 227.0));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BUTTER_TS);
                break;

            case 12:
                finalCurrentUnitTypeDM = 12;
                weight_text = String.format("%.2f", (float) (tempWeightInGram / 128.0));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_ALL_PURPOSE_FLOUR_TS);
                break;
            case 13:
                finalCurrentUnitTypeDM = 13;
                weight_text = String.format("%.2f", (float) (tempWeightInGram / 128.0));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_CONFECTIONAR_SUGAR_TS);
                break;
            case 14:
                finalCurrentUnitTypeDM = 14;
                weight_text = String.format("%.2f", (float) (tempWeightInGram / 136.0));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BREAD_FLOUR_TS);
                break;
            case 15:
                finalCurrentUnitTypeDM = 15;
                weight_text = String.format("%.2f", (float) (tempWeightInGram / 85.0));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_ROLLED_OATS_TS);
                break;
            case 16:
                finalCurrentUnitTypeDM = 16;
                weight_text = String.format("%.2f", (float) (tempWeightInGram / 150.0));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_WHITE_SUGAR_TS);
                break;
            case 17:
                finalCurrentUnitTypeDM = 17;
                weight_text = String.format("%.2f", (float) (tempWeightInGram / 220.0));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BROWN_SUGAR_TS);
                break;
            // Case 18 fetches no speech string; in handleWeightEntry the spoken text then falls
            // back to the list label.
            case 18:
                finalCurrentUnitTypeDM = 18;
                weight_text = String.format("%.2f", (float) (tempWeightInGram / 21.25));
                break;
            case 19:
                finalCurrentUnitTypeDM = 19;
                weight_text = String.format("%.2f", (float) (tempWeightInGram / 340.0));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_HONEY_MOLASSES_SYRUP_TS);
                break;
            case 20:
                finalCurrentUnitTypeDM = 20;
                weight_text = String.format("%.2f", (float) (tempWeightInGram / 264.0));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_MASH_POTATO_TS);
                break;
            // Cases 21 to 42 multiply grams by a per-gram factor from Constant and keep two
            // decimals, so 100 g with a factor of 2.5 would show "250.00".
            case 21:
                finalCurrentUnitTypeDM = 21;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueMeter_Lace);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_LACE_TS);
                break;
            case 22:
                finalCurrentUnitTypeDM = 22;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueMeter_Fingering);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_FINGERING_TS);
                break;
            case 23:
                finalCurrentUnitTypeDM = 23;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueMeter_Sport);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_SPORT_TS);
                break;
            case 24:
                finalCurrentUnitTypeDM = 24;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueMeter_DK);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_DK_TS);
                break;
            case 25:
                finalCurrentUnitTypeDM = 25;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueMeter_Worsted);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_WORSTED_TS);
                break;
            case 26:
                finalCurrentUnitTypeDM = 26;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueMeter_Heavy_Worsted);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_HEAVY_WORSTED_TS);
                break;
            case 27:
                finalCurrentUnitTypeDM = 27;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueMeter_Bulky);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_BULKY_TS);
                break;
            case 28:
                finalCurrentUnitTypeDM = 28;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueMeter_Super_Bulky);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_SUPER_BULKY_TS);
                break;
            case 29:
                finalCurrentUnitTypeDM = 29;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueYard_Lace);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_LACE_TS);
                break;
            case 30:
                finalCurrentUnitTypeDM = 30;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueYard_Fingering);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_FINGERING_TS);
                break;
            case 31:
                finalCurrentUnitTypeDM = 31;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueYard_Sport);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_SPORT_TS);
                break;
            case 32:
                finalCurrentUnitTypeDM = 32;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueYard_DK);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_DK_TS);
                break;
            case 33:
                finalCurrentUnitTypeDM = 33;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueYard_Worsted);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_WORSTED_TS);
                break;
            case 34:
                finalCurrentUnitTypeDM = 34;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueYard_Heavy_Worsted);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_HEAVY_WORSTED_TS);
                break;
            case 35:
                finalCurrentUnitTypeDM = 35;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueYard_Bulky);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_BULKY_TS);
                break;
            case 36:
                finalCurrentUnitTypeDM = 36;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueYard_Super_Bulky);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_SUPER_BULKY_TS);
                break;
            case 37:
                finalCurrentUnitTypeDM = 37;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueMeter_MIRA_HANDCRAFT);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_MIRA_HANDCRAFT_TS);
                break;
            case 38:
                finalCurrentUnitTypeDM = 38;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueYard_MIRA_HANDCRAFT);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_MIRA_HANDCRAFT_TS);
                break;
            case 39:
                finalCurrentUnitTypeDM = 39;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueMeter_RED_HEART);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_RED_HEART_TS);
                break;
            case 40:
                finalCurrentUnitTypeDM = 40;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueYard_RED_HEART);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_RED_HEART_TS);
                break;
            case 41:
                finalCurrentUnitTypeDM = 41;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueMeter_TYH);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_TYH_TS);
                break;
            case 42:
                finalCurrentUnitTypeDM = 42;
                weight_text = String.format("%.2f", tempWeightInGram * Constant.UnitValueYard_TYH);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_TYH_TS);
                break;
            // Cases 43 to 51 divide by the money, two and jin factors from Constant, in the same
            // order as handleWeightEntry.
            case 43:
                finalCurrentUnitTypeDM = 43;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueMoney_Continental);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_CONTINENTAL_TS);
                break;
            case 44:
                finalCurrentUnitTypeDM = 44;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueMoney_HongKong);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_HONG_KONG_TS);
                break;
            case 45:
                finalCurrentUnitTypeDM = 45;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueMoney_Taiwan);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_TAIWAN_TS);
                break;
            case 46:
                finalCurrentUnitTypeDM = 46;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueTwo_Continental);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_CONTINENTAL_TS);
                break;
            case 47:
                finalCurrentUnitTypeDM = 47;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueTwo_HongKong);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_HONG_KONG_TS);
                break;
            case 48:
                finalCurrentUnitTypeDM = 48;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueTwo_Taiwan);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_TAIWAN_TS);
                break;
            case 49:
                finalCurrentUnitTypeDM = 49;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueJin_Continental);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_CONTINENTAL_TS);
                break;
            case 50:
                finalCurrentUnitTypeDM = 50;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueJin_Taiwan);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_TAIWAN_TS);
                break;
            case 51:
                finalCurrentUnitTypeDM = 51;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueJin_HongKong);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_HONG_KONG_TS);
                break;
        }

        // Final copies let the Runnable below capture the results.
        final int finalCurrentUnitTypeDM1 = finalCurrentUnitTypeDM;
        final String finalWeightText = weight_text;


        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise. The Integer tag written here is what the weight handler casts back on the
        // next reading, so a pane keeps its unit until a picker or doLocalizeUI changes it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(mode.equals("dual")) {
                    tvWeightReading_right_mode.setText(finalWeightText);
                    tv_unit_right_mode.setText(strCurrentUnit);
                    tv_unit_right_mode.setTag(finalCurrentUnitTypeDM1);

                }
                else if(mode.equals("right")){
                    tv_weight_right_dual.setText(finalWeightText);
                    tv_unit_right_dual.setText(strCurrentUnit);
                    tv_unit_right_dual.setTag(finalCurrentUnitTypeDM1);
                }
                else if(mode.equals("left")){
                    tv_weight_left_dual.setText(finalWeightText);
                    tv_unit_left_dual.setText(strCurrentUnit);
                    tv_unit_left_dual.setTag(finalCurrentUnitTypeDM1);
                }

            }
        });
    }

    /**
     * Regional twin of changeUnitDualMode, with the same clamping, tare and target handling.
     * Positions index unitTypes_chinese, and only cases 0 to 15 exist.
     */
    public void changeUnitDualModeChinese(int position, final String mode) {
        if (position >= unitTypes_chinese.size() || (position == -1)) {
            position = 0;
        }
        String  strCurrentUnit = unitTypes_chinese.get(position);

        if(activity.deviceConnected == null){
            activity.deviceConnected = "";
        }
        float tempWeightInGram = weightInGram;
        if(!activity.deviceConnected.equals("nutridisk") && !activity.deviceConnected.equals("nutriscale")) {
            tempWeightInGram = weightInGram - tareValue;
        }
        String weight_text = "0";
        int finalCurrentUnitTypeDM = position;
        switch (position) {
            // Cases 0 to 6 match changeUnitDualMode exactly, since both lists share those first
            // seven entries.
            case 0:
                finalCurrentUnitTypeDM = 0;
                if(activity.deviceConnected.equals("nutridisk") && activity.deviceConnected.equals("nutriscale") ) {
                    weight_text = String.format("%.0f", tempWeightInGram);
                }
                else {
                    if (activity.readingDecimal == 1) {
                        weight_text = String.format("%.1f", tempWeightInGram);
                    } else if (activity.readingDecimal == 2) {
                        weight_text = String.format("%.2f", tempWeightInGram);
                    } else if (activity.readingDecimal == 3) {
                        weight_text = String.format("%.3f", tempWeightInGram);
                    } else {
                        weight_text = String.format("%.0f", tempWeightInGram);
                    }
                }
                break;
            case 1:
                finalCurrentUnitTypeDM = 1;
                weight_text = String.format("%.3f", tempWeightInGram / 1000);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_KG_TS);
                break;
            case 2:
                finalCurrentUnitTypeDM = 2;
                weight_text = String.format("%.3f", (float) (tempWeightInGram * 0.0022046));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_LB_TS);
                break;
            case 3:
                finalCurrentUnitTypeDM = 3;
                weight_text = String.format("%.3f", (float) (tempWeightInGram * 0.035274));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZ_TS);
                break;
            case 4:
                finalCurrentUnitTypeDM = 4;
                weight_text = String.format("%.3f", (float) (tempWeightInGram * 0.033814));
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_FLOZ_TS);
                break;
            case 5:
                finalCurrentUnitTypeDM = 5;
                weight_text = String.format("%d", (int) tempWeightInGram);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_W_TS);
                break;

            case 6:
                finalCurrentUnitTypeDM = 6;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueML_Milk);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_M_TS);
                break;
            // Cases 7 to 15 follow the regional list: money in continental, Hong Kong, Taiwan
            // order, then two and jin in continental, Taiwan, Hong Kong order. So case 11 is the
            // Taiwan two and case 14 the Taiwan jin.
            case 7:
                finalCurrentUnitTypeDM = 7;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueMoney_Continental);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_CONTINENTAL_TS);
                break;
            case 8:
                finalCurrentUnitTypeDM = 8;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueMoney_HongKong);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_HONG_KONG_TS);
                break;
            case 9:
                finalCurrentUnitTypeDM = 9;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueMoney_Taiwan);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_TAIWAN_TS);
                break;
            case 10:
                finalCurrentUnitTypeDM = 10;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueTwo_Continental);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_CONTINENTAL_TS);
                break;
            case 11:
                finalCurrentUnitTypeDM = 11;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueTwo_Taiwan);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_TAIWAN_TS);
                break;
            case 12:
                finalCurrentUnitTypeDM = 12;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueTwo_HongKong);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_HONG_KONG_TS);
                break;
            case 13:
                finalCurrentUnitTypeDM = 13;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueJin_Continental);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_CONTINENTAL_TS);
                break;
            case 14:
                finalCurrentUnitTypeDM = 14;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueJin_Taiwan);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_TAIWAN_TS);
                break;
            case 15:
                finalCurrentUnitTypeDM = 15;
                weight_text = String.format("%.2f", tempWeightInGram / Constant.UnitValueJin_HongKong);
                LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_HONG_KONG_TS);
                break;
        }

        final int finalCurrentUnitTypeDM1 = finalCurrentUnitTypeDM;
        final String finalWeightText = weight_text;


        // Same three targets as changeUnitDualMode; the tag stores an index into the regional
        // list.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(mode.equals("dual")) {
                    tvWeightReading_right_mode.setText(finalWeightText);
                    tv_unit_right_mode.setText(strCurrentUnit);
                    tv_unit_right_mode.setTag(finalCurrentUnitTypeDM1);

                }
                else if(mode.equals("right")){
                    tv_weight_right_dual.setText(finalWeightText);
                    tv_unit_right_dual.setText(strCurrentUnit);
                    tv_unit_right_dual.setTag(finalCurrentUnitTypeDM1);
                }
                else if(mode.equals("left")){
                    tv_weight_left_dual.setText(finalWeightText);
                    tv_unit_left_dual.setText(strCurrentUnit);
                    tv_unit_left_dual.setTag(finalCurrentUnitTypeDM1);
                }

            }
        });
    }

    /**
     * Tares in one of two ways. The two device names checked here receive a "tare" command through
     * sendBTCommand; other scales store the current reading as tareValue, or 0 when the reading is
     * zero or negative. For example, a 250 g reading sets tareValue to 250 and the display drops
     * to 0, while a -3 g reading clears the tare so the display shows -3.
     */
    public void actionTareZero() {
        if(activity.deviceConnected == null){
            activity.deviceConnected = "";
        }
        if( activity.deviceConnected.contains("nutridisk") || activity.deviceConnected.contains("nutriscale") ) {
            activity.sendBTCommand("tare");
        } else {
            if (weightInGram < 0 || weightInGram == 0) {
                tareValue = 0;
            } else {
                tareValue = weightInGram;
            }
        }

        // Refreshes through the same handler an incoming reading uses, so the tared value appears
        // without waiting for the next reading.
        if(activity.isChinaSpecific()) {
            handleWeightEntryChinese();
        }
        else {
            handleWeightEntry();
        }

    }

    /**
     * The activity passes a drawable resource id, which replaces the battery icon.
     */
    @Override
    public void notificationBatteryStatusUpdate(int resource_id) {
        if(btnBatteryStatus != null) {
            btnBatteryStatus.setImageResource(resource_id);
        }
    }

    /**
     * A language change rebuilds the unit labels, which also resets every pane's unit to index 0.
     */
    @Override
    public void languageDidChange() {
        doLocalizeUI();
    }

    /**
     * Chooses which readings to show. Readings from the two device names checked here are always
     * shown. For other scales, the first MAC recorded since the last reset becomes
     * current_Connectd_Device, and from then on only readings with that MAC are shown; readings
     * from A then B select A, record B and ignore it. A null or empty MAC is never recorded: an
     * empty one still matches the empty current_Connectd_Device before a scale is chosen and is
     * shown, while a null one is dropped.
     */
    @Override
    public void notificationWeightReadingUpdate(float weightInGram, String macAddress, int capacity) {
        if(activity != null) {
            if (currentUnitType < unitTypes.size()) if (unitTypes != null) {
                currentUnitType = activity.currentUnitType;
                currentUnitString = unitTypes.get(currentUnitType);

            }
            // Capacity is stored even for readings that are then ignored.
            this.scale_capacity = capacity;


            if(!(macAddress == null || macAddress.length() == 0) ) {
                if (!arrMac_Address.contains(macAddress)) {
                    arrMac_Address.add(macAddress);
                }
            }
            // Device names are compared exactly here, whereas the battery and tare handlers use
            // contains.
            if(activity.deviceConnected.equals("nutridisk") || activity.deviceConnected.equals("nutriscale") ) {

                this.weightInGram = weightInGram;
                if (activity.isChinaSpecific()) {
                    handleWeightEntryChinese();
                } else {
                    handleWeightEntry();
                }
            }
            else if((current_Connectd_Device.length() == 0) && (arrMac_Address.size() > 0)) {
                current_Connectd_Device = arrMac_Address.get(0);
                this.weightInGram = weightInGram;
                if (activity.isChinaSpecific()) {
                    handleWeightEntryChinese();
                } else {
                    handleWeightEntry();
                }
            }
            else if(current_Connectd_Device.equals(macAddress)) {
                this.weightInGram = weightInGram;
                if (activity.isChinaSpecific()) {
                    handleWeightEntryChinese();
                } else {
                    handleWeightEntry();
                }
            }
            // The Bluetooth icon refreshes on every reading, whether or not the reading was shown.
            updateBlueToothStatus(activity.isConnected);
        }
    }

    /**
     * Main display path for the full unit list. It syncs the unit index from the activity,
     * subtracts the tare, converts grams into the selected unit with a speech label, and applies
     * the device's overload limit. It then updates the main readout on the UI thread, reports the
     * capacity through performMacPosting, speaks when the throttle allows, and finally refreshes
     * both dual panes.
     */
    public void handleWeightEntry() {

        if(activity != null) {
            // An index past the end of unitTypes keeps the previous label in currentUnitString.
            currentUnitType = activity.currentUnitType;
            if (currentUnitType < unitTypes.size()) {
                currentUnitString = unitTypes.get(currentUnitType);
            }
        }

        String weightText = "0";
        String unitTextSound = "";
        float itemWeightValue = 0.0f;
        // Same tare rule as changeUnitDualMode: 250 g read with tareValue 50 gives 200 g.
        float tempWeightInGram = weightInGram;

        if(!activity.deviceConnected.equals("nutridisk") && !activity.deviceConnected.equals("nutriscale")) {
            tempWeightInGram = weightInGram - tareValue;
        }


        if(activity == null) {
            return;
        }

        switch (currentUnitType) {

            // itemWeightValue holds the unrounded converted value for itemWeight, and
            // unitTextSound the spoken unit name; case 0 formats grams by activity.readingDecimal.
            case 0:
                itemWeightValue = tempWeightInGram;
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_GRAM_TS);
                if(activity.deviceConnected.equals("nutridisk") && activity.deviceConnected.equals("nutriscale") ) {
                    weightText = String.format("%.0f", tempWeightInGram);
                }
                else {
                    if (activity.readingDecimal == 1) {
                        weightText = String.format("%.1f", tempWeightInGram);
                    } else if (activity.readingDecimal == 2) {
                        weightText = String.format("%.2f", tempWeightInGram);
                    } else if (activity.readingDecimal == 3) {
                        weightText = String.format("%.3f", tempWeightInGram);
                    } else {
                        weightText = String.format("%.0f", tempWeightInGram);
                    }
                }
                break;
            case 1:
                itemWeightValue = tempWeightInGram / 1000;
                weightText = String.format("%.3f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_KG_TS);
                break;
            case 2:
                itemWeightValue = (float) (tempWeightInGram * 0.0022046);
                weightText = String.format("%.3f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_LB_TS);
                break;
            case 3:
                itemWeightValue = (float) (tempWeightInGram * 0.035274);
                weightText = String.format("%.3f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZ_TS);
                break;
            case 4:
                itemWeightValue = (float) (tempWeightInGram * 0.033814);
                weightText = String.format("%.3f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_FLOZ_TS);
                break;
            // Case 5 keeps the tared grams as the value but shows them truncated to an integer.
            case 5:
                itemWeightValue = tempWeightInGram;
                weightText = String.format("%d", (int) tempWeightInGram);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_W_TS);
                break;

            case 6:
                itemWeightValue = tempWeightInGram / Constant.UnitValueML_Milk;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_M_TS);
                break;

            case 7:
                itemWeightValue = (float) (tempWeightInGram / 0.0647989);
                weightText = String.format("%.3f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_GN_TS);
                break;

            case 8:
                itemWeightValue = (float) (tempWeightInGram / 0.2);
                weightText = String.format("%.3f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CT_TS);
                break;
            case 9:
                itemWeightValue = (float) (tempWeightInGram / 1.55517);
                weightText = String.format("%.3f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_DWT_TS);
                break;

            case 10:
                itemWeightValue = (float) (tempWeightInGram / 31.1035);
                weightText = String.format("%.3f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZT_TS);
                break;
            case 11:
                itemWeightValue = (float) (tempWeightInGram / 227.0);
                weightText = String.format("%.3f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BUTTER_TS);
                break;

            case 12:
                itemWeightValue = (float) (tempWeightInGram / 128.0);
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_ALL_PURPOSE_FLOUR_TS);
                break;
            case 13:
                itemWeightValue = (float) (tempWeightInGram / 128.0);
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_CONFECTIONAR_SUGAR_TS);
                break;
            case 14:
                itemWeightValue = (float) (tempWeightInGram / 136.0);
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BREAD_FLOUR_TS);
                break;
            case 15:
                itemWeightValue = (float) (tempWeightInGram / 85.0);
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_ROLLED_OATS_TS);
                break;
            case 16:
                itemWeightValue = (float) (tempWeightInGram / 150.0);
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_WHITE_SUGAR_TS);
                break;
            case 17:
                itemWeightValue = (float) (tempWeightInGram / 220.0);
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_BROWN_SUGAR_TS);
                break;
            // No speech string here, so displayText uses the list label instead.
            case 18:
                itemWeightValue = (float) (tempWeightInGram / 21.25);
                weightText = String.format("%.2f", itemWeightValue);
                break;
            case 19:
                itemWeightValue = (float) (tempWeightInGram / 340.0);
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_HONEY_MOLASSES_SYRUP_TS);
                break;
            case 20:
                itemWeightValue = (float) (tempWeightInGram / 264.0);
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_CUP_MASH_POTATO_TS);
                break;
            case 21:
                itemWeightValue = tempWeightInGram * Constant.UnitValueMeter_Lace;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_LACE_TS);
                break;
            case 22:
                itemWeightValue = tempWeightInGram * Constant.UnitValueMeter_Fingering;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_FINGERING_TS);
                break;
            case 23:
                itemWeightValue = tempWeightInGram * Constant.UnitValueMeter_Sport;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_SPORT_TS);
                break;
            case 24:
                itemWeightValue = tempWeightInGram * Constant.UnitValueMeter_DK;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_DK_TS);
                break;
            case 25:
                itemWeightValue = tempWeightInGram * Constant.UnitValueMeter_Worsted;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_WORSTED_TS);
                break;
            case 26:
                itemWeightValue = tempWeightInGram * Constant.UnitValueMeter_Heavy_Worsted;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_HEAVY_WORSTED_TS);
                break;
            case 27:
                itemWeightValue = tempWeightInGram * Constant.UnitValueMeter_Bulky;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_BULKY_TS);
                break;
            case 28:
                itemWeightValue = tempWeightInGram * Constant.UnitValueMeter_Super_Bulky;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_SUPER_BULKY_TS);
                break;
            case 29:
                itemWeightValue = tempWeightInGram * Constant.UnitValueYard_Lace;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_LACE_TS);
                break;
            case 30:
                itemWeightValue = tempWeightInGram * Constant.UnitValueYard_Fingering;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_FINGERING_TS);
                break;
            case 31:
                itemWeightValue = tempWeightInGram * Constant.UnitValueYard_Sport;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_SPORT_TS);
                break;
            case 32:
                itemWeightValue = tempWeightInGram * Constant.UnitValueYard_DK;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_DK_TS);
                break;
            case 33:
                itemWeightValue = tempWeightInGram * Constant.UnitValueYard_Worsted;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_WORSTED_TS);
                break;
            case 34:
                itemWeightValue = tempWeightInGram * Constant.UnitValueYard_Heavy_Worsted;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_HEAVY_WORSTED_TS);
                break;
            case 35:
                itemWeightValue = tempWeightInGram * Constant.UnitValueYard_Bulky;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_BULKY_TS);
                break;
            case 36:
                itemWeightValue = tempWeightInGram * Constant.UnitValueYard_Super_Bulky;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_SUPER_BULKY_TS);
                break;
            case 37:
                itemWeightValue = tempWeightInGram * Constant.UnitValueMeter_MIRA_HANDCRAFT;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_MIRA_HANDCRAFT_TS);
                break;
            case 38:
                itemWeightValue = tempWeightInGram * Constant.UnitValueYard_MIRA_HANDCRAFT;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_MIRA_HANDCRAFT_TS);
                break;
            case 39:
                itemWeightValue = tempWeightInGram * Constant.UnitValueMeter_RED_HEART;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_RED_HEART_TS);
                break;
            case 40:
                itemWeightValue = tempWeightInGram * Constant.UnitValueYard_RED_HEART;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_RED_HEART_TS);
                break;
            case 41:
                itemWeightValue = tempWeightInGram * Constant.UnitValueMeter_TYH;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_METER_TYH_TS);
                break;
            case 42:
                itemWeightValue = tempWeightInGram * Constant.UnitValueYard_TYH;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_YARD_TYH_TS);
                break;
            case 43:
                itemWeightValue = tempWeightInGram / Constant.UnitValueMoney_Continental;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_CONTINENTAL_TS);
                break;
            case 44:
                itemWeightValue = tempWeightInGram / Constant.UnitValueMoney_HongKong;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_HONG_KONG_TS);
                break;
            case 45:
                itemWeightValue = tempWeightInGram / Constant.UnitValueMoney_Taiwan;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_TAIWAN_TS);
                break;
            case 46:
                itemWeightValue = tempWeightInGram / Constant.UnitValueTwo_Continental;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_CONTINENTAL_TS);
                break;
            case 47:
                itemWeightValue = tempWeightInGram / Constant.UnitValueTwo_HongKong;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_HONG_KONG_TS);
                break;
            case 48:
                itemWeightValue = tempWeightInGram / Constant.UnitValueTwo_Taiwan;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_TAIWAN_TS);
                break;
            case 49:
                itemWeightValue = tempWeightInGram / Constant.UnitValueJin_Continental;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_CONTINENTAL_TS);
                break;
            case 50:
                itemWeightValue = tempWeightInGram / Constant.UnitValueJin_Taiwan;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_TAIWAN_TS);
                break;
            case 51:
                itemWeightValue = tempWeightInGram / Constant.UnitValueJin_HongKong;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_HONG_KONG_TS);
                break;
        }

        // Overload and capacity depend on the device. One device type has a fixed 15000 g limit;
        // another uses the capacity sent with the reading and compares the rounded weight, so with
        // capacity 5000, 5000.4 g passes while 5000.5 g rounds to 5001 and overloads. Others go by
        // readingDecimal: 0 reports 5000 but overloads above 4999, 1 and 2 use 3000 and 500, and
        // any other value reports 5000 with no check. All checks use raw weightInGram, so with a
        // 100 g tare a 3050 g reading at readingDecimal 1 shows "overload" though the tared value
        // is 2950.
        String max_capacity = "15000";
        if (activity.deviceConnected.equals("smartchef01")) {
            if(weightInGram > 15000)  {
                weightText =   "overload";
            }
            max_capacity = "15000";
        } else if  (activity.deviceConnected.equals("SC02")) {
            max_capacity = String.format("%d", scale_capacity );

            if(Math.round(weightInGram) > scale_capacity)  {
                weightText =   "overload";
            }
        }
        else {
            if(activity.readingDecimal == 0){
                max_capacity = "5000";
                if(weightInGram > 4999)  {
                    weightText =   "overload";
                }
            }
            else if(activity.readingDecimal == 1){
                max_capacity = "3000";
                if(weightInGram > 3000)  {
                    weightText =   "overload";
                }
            }
            else if(activity.readingDecimal == 2){
                max_capacity = "500";
                if(weightInGram > 500)  {
                    weightText =   "overload";
                }
            }
            else {
                max_capacity = "5000";
            }

        }


        final String finalWeightText = weightText;
        final float finalWeightNow = itemWeightValue;

        // Posted to the UI thread: the main readout, the unit label, and the top line with raw
        // grams truncated, so 250.7 g shows "250 g". itemWeight is also written there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvWeightReading_right_mode.setText(finalWeightText);
                itemWeight = finalWeightNow;
                tv_Top_right_mode.setText(String.format("%d %s", (int)weightInGram,"g" ));
                tv_unit_right_mode.setText(currentUnitString);
            }
        });

        // Built from the final text, so an overload is announced as "overload" followed by the
        // unit. For 200 g in pounds it is "0.441" plus the UNIT_LB_TS text.
        String displayText = finalWeightText + " " + (unitTextSound.isEmpty() ? currentUnitString : unitTextSound);

        // The activity receives the capacity string with every handled reading, overloads
        // included.
        activity.performMacPosting(max_capacity);

        // previousTime and prev_WeightInGram move only when the throttle passes, so a steady
        // weight restarts the wait. secondsBetween truncates, so 2999 ms counts as 2 and fails
        // while 3000 ms passes. A reading equal to the previous one passes but is not spoken, such
        // as 100.00 g twice; 100.03 after 100.00 is within 0.05 and is spoken.
        if(activity.isSpeakerEnabled) {
            Date currentTime = new Date();
            long timeDifference = secondsBetween(previousTime, currentTime);
            Log.d(Constant.TEXT_LOG,"timeDifference :"+timeDifference);
            double weightDifference = tempWeightInGram - prev_WeightInGram;
            Log.d(Constant.TEXT_LOG,"weightDifference :"+weightDifference);
            double differenceAbs = Math.abs(weightDifference);
            // Speak only when the weight changed by more than 2 g or by less than 0.05 g,
            // and more than 2 seconds have passed since the last announcement.
            if((differenceAbs > 2.0 || differenceAbs < 0.05) && timeDifference > 2) {
                Boolean isSameWeight = false;
                if(tempWeightInGram == prev_WeightInGram) {
                    isSameWeight = true;
                }
                prev_WeightInGram = tempWeightInGram;
                previousTime = currentTime;
                if( !isSameWeight ) {
                    textToSpeech(displayText);
                }
            }
        } else {
            // With speech off the last weight is still tracked, so turning speech on compares
            // against a recent reading.
            prev_WeightInGram = tempWeightInGram;
        }

        // Both panes are refreshed on every reading, even while dual mode is hidden. Each tag is
        // the Integer index set by doLocalizeUI or a picker, unboxed when passed as the position.
        if(tv_unit_left_dual != null) {
            Integer unitType = (Integer) (tv_unit_left_dual.getTag());
            changeUnitDualMode(unitType,"left");
        }

        if(tv_unit_right_dual != null) {
            Integer unitType = (Integer) (tv_unit_right_dual.getTag());
            changeUnitDualMode(unitType,"right");

        }


    }

    /**
     * Regional version of handleWeightEntry, using unitTypes_chinese and cases 0 to 15. It differs
     * in order and threading: the main readout is written directly rather than posted, the reading
     * view's tag records the unit index, and performMacPosting runs after the dual panes are
     * refreshed.
     */
    public void handleWeightEntryChinese() {

        if(activity != null) {
            currentUnitType = activity.currentUnitType;
            if (currentUnitType < unitTypes_chinese.size()) {
                currentUnitString = unitTypes_chinese.get(currentUnitType);
            }
        }

        String weightText = "0";
        String unitTextSound = "";
        float itemWeightValue = 0.0f;
        float tempWeightInGram = weightInGram;

        if(!activity.deviceConnected.equals("nutridisk") && !activity.deviceConnected.equals("nutriscale")) {
            tempWeightInGram = weightInGram - tareValue;
        }

        if(activity == null) {
            return;
        }

        switch (currentUnitType) {

            // Cases 0 to 15 mirror changeUnitDualModeChinese, so the main readout and the panes
            // agree for the same regional index.
            case 0:
                itemWeightValue = tempWeightInGram;
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_GRAM_TS);
                if(activity.deviceConnected.equals("nutridisk") && activity.deviceConnected.equals("nutriscale") ) {
                    weightText = String.format("%.0f", tempWeightInGram);
                }
                else {
                    if (activity.readingDecimal == 1) {
                        weightText = String.format("%.1f", tempWeightInGram);
                    } else if (activity.readingDecimal == 2) {
                        weightText = String.format("%.2f", tempWeightInGram);
                    } else if (activity.readingDecimal == 3) {
                        weightText = String.format("%.3f", tempWeightInGram);
                    } else {
                        weightText = String.format("%.0f", tempWeightInGram);
                    }
                }
                break;
            case 1:
                itemWeightValue = tempWeightInGram / 1000;
                weightText = String.format("%.3f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_KG_TS);
                break;
            case 2:
                itemWeightValue = (float) (tempWeightInGram * 0.0022046);
                weightText = String.format("%.3f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_LB_TS);
                break;
            case 3:
                itemWeightValue = (float) (tempWeightInGram * 0.035274);
                weightText = String.format("%.3f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_OZ_TS);
                break;
            case 4:
                itemWeightValue = (float) (tempWeightInGram * 0.033814);
                weightText = String.format("%.3f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_FLOZ_TS);
                break;
            case 5:
                itemWeightValue = tempWeightInGram;
                weightText = String.format("%d", (int) tempWeightInGram);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_W_TS);
                break;

            case 6:
                itemWeightValue = tempWeightInGram / Constant.UnitValueML_Milk;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_ML_M_TS);
                break;

            case 7:
                itemWeightValue = tempWeightInGram / Constant.UnitValueMoney_Continental;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_CONTINENTAL_TS);
                break;
            case 8:
                itemWeightValue = tempWeightInGram / Constant.UnitValueMoney_HongKong;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_HONG_KONG_TS);
                break;
            case 9:
                itemWeightValue = tempWeightInGram / Constant.UnitValueMoney_Taiwan;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_MONEY_TAIWAN_TS);
                break;
            case 10:
                itemWeightValue = tempWeightInGram / Constant.UnitValueTwo_Continental;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_CONTINENTAL_TS);
                break;
            case 11:
                itemWeightValue = tempWeightInGram / Constant.UnitValueTwo_Taiwan;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_TAIWAN_TS);
                break;
            case 12:
                itemWeightValue = tempWeightInGram / Constant.UnitValueTwo_HongKong;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_TWO_HONG_KONG_TS);
                break;
            case 13:
                itemWeightValue = tempWeightInGram / Constant.UnitValueJin_Continental;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_CONTINENTAL_TS);
                break;
            case 14:
                itemWeightValue = tempWeightInGram / Constant.UnitValueJin_Taiwan;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_TAIWAN_TS);
                break;
            case 15:
                itemWeightValue = tempWeightInGram / Constant.UnitValueJin_HongKong;
                weightText = String.format("%.2f", itemWeightValue);
                unitTextSound = LocalizationHelper.getLocalizedString(activity, R.string.UNIT_JIN_HONG_KONG_TS);
                break;
        }
        // The same capacity and overload rules as handleWeightEntry.
        String max_capacity = "";
        if (activity.deviceConnected.equals("smartchef01")) {
            if(weightInGram > 15000)  {
                weightText =   "overload";
            }
            max_capacity = "15000";
        } else if  (activity.deviceConnected.equals("SC02")) {
            max_capacity = String.format("%d", scale_capacity );

            if(Math.round(weightInGram) > scale_capacity)  {
                weightText =   "overload";
            }
        } else {
            if(activity.readingDecimal == 0){
                max_capacity = "5000";
                if(weightInGram > 4999)  {
                    weightText =   "overload";
                }
            }
            else if(activity.readingDecimal == 1){
                max_capacity = "3000";
                if(weightInGram > 3000)  {
                    weightText =   "overload";
                }
            }
            else if(activity.readingDecimal == 2){
                max_capacity = "500";
                if(weightInGram > 500)  {
                    weightText =   "overload";
                }
            }
            else {
                max_capacity = "5000";
            }
        }


        // These view writes are not wrapped in runOnUiThread, so this method must be called on the
        // UI thread.
        tvWeightReading_right_mode.setText(weightText);
        // Only this path tags the main reading view with the unit index.
        tvWeightReading_right_mode.setTag(currentUnitType);

        itemWeight = itemWeightValue;
        tv_Top_right_mode.setText(String.format("%d %s", (int)weightInGram,"g" ));
        tv_unit_right_mode.setText(currentUnitString);

        String displayText = weightText + " " + (unitTextSound.isEmpty() ? currentUnitString : unitTextSound);


        if(activity.isSpeakerEnabled) {
            Date currentTime = new Date();
            long timeDifference = secondsBetween(previousTime, currentTime);
            Log.d(Constant.TEXT_LOG,"timeDifference :"+timeDifference);
            double weightDifference = tempWeightInGram - prev_WeightInGram;
            Log.d(Constant.TEXT_LOG,"weightDifference :"+weightDifference);
            double differenceAbs = Math.abs(weightDifference);
            // Speak only when the weight changed by more than 2 g or by less than 0.05 g,
            // and more than 2 seconds have passed since the last announcement.
            if((differenceAbs > 2.0 || differenceAbs < 0.05) && timeDifference > 2) {
                Boolean isSameWeight = false;
                if(tempWeightInGram == prev_WeightInGram) {
                    isSameWeight = true;
                }
                prev_WeightInGram = tempWeightInGram;
                previousTime = currentTime;
                if( !isSameWeight ) {
                    textToSpeech(displayText);
                }
            }
        } else {
            prev_WeightInGram = tempWeightInGram;
        }

        // Panes here go through changeUnitDualModeChinese, so their tags index the regional list.
        if(tv_unit_left_dual != null) {
            Integer unitType = (Integer) (tv_unit_left_dual.getTag());
            changeUnitDualModeChinese(unitType,"left");
        }

        if(tv_unit_right_dual != null) {
            Integer unitType = (Integer) (tv_unit_right_dual.getTag());
            changeUnitDualModeChinese(unitType,"right");

        }

        // max_capacity starts empty, but every branch above assigns it, so the activity always
        // receives a number.
        activity.performMacPosting(max_capacity);

    }

    /**
     * Posts the icon change to the UI thread. Connecting also hides the shop link; disconnecting
     * only swaps the icon, so a link hidden once stays hidden for this view.
     */
    @Override
    public void updateBlueToothStatus(Boolean isConnected) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (img_blue_status != null) {
                    if (isConnected) {
                        img_blue_status.setImageResource(R.drawable.blue_connect);
                        tvBuyScaleLink.setVisibility(View.INVISIBLE);
                    } else {
                        img_blue_status.setImageResource(R.drawable.red_disconnect);
                    }
                }
            }
        });
    }


    /**
     * Whole seconds from from to to, truncated toward zero: 2999 ms gives 2, and a to earlier than
     * from gives a negative value.
     */
    public long secondsBetween(Date from, Date to) {
        return ((to.getTime() - from.getTime())/1000);
    }


    /**
     * Reads speed and gender on every call, defaulting to 0.8 and "Female", so a settings change
     * applies to the next announcement. The engine is then given a voice by gender, a locale from
     * the app language, and the text.
     */
    public void textToSpeech(String text) {

        float voiceSpeed = preferences.getFloat(Constant.VOICE_SPEED, 0.8f);
        String voiceGender = preferences.getString(Constant.VOICE_GENDER, "Female");

        tts.setSpeechRate(voiceSpeed);

        // The Voice API exists from Lollipop on, so voice selection is skipped on older releases.
        // An unsupported voice is only logged, and speech carries on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Voice voice;
            int result;
            if(voiceGender.equals("Male")) {
                // The gender feature set and the voice name are the only differences between the
                // two branches; locale and the numeric arguments are the same.
                Set<String> features=new HashSet<>();//load as 'Male'
                features.add("male");
                voice = new Voice("en-us-x-sfg#male_2-local",Locale.getDefault(),400,200,true,features);
            }
            else {
                Set<String> features=new HashSet<>();//load as 'female'
                features.add("female");
                voice =new Voice("en-us-x-sfg#female_2-local",Locale.getDefault(),400,200,true,features);
            }

            result = tts.setVoice(voice);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            }
        }

        // The locale is the app language from LocalizationHelper. The loop keeps the last
        // available locale with that language, or a language-only Locale when none matches, and it
        // is applied on every call so language changes reach speech.
        if(tts != null){
            String language =  LocalizationHelper.getLanguage(activity);
            Locale appLocale = new Locale(language, "");
            for(Locale tmpLocale : Locale.getAvailableLocales()) {
                if(tmpLocale.getLanguage().equals(language)) {
                    appLocale = tmpLocale;
                }
            }
            tts.setLanguage(appLocale);
            // QUEUE_FLUSH drops anything still queued, so only the newest text is heard. Before
            // Lollipop a new engine replaces tts before the older speak overload is called.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null,null);
            } else{
                tts = new TextToSpeech(activity, this);
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }

    /**
     * Runs when the engine from onCreateView is ready. The default locale set here is replaced by
     * the app language on each textToSpeech call, and a failed start is only logged.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            if(tts != null){
                int result = tts.setLanguage(Locale.getDefault());
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "This Language is not supported");
                }
            }
        } else {
            Log.e("TTS", "Initilization Failed!");
        }
    }
}
