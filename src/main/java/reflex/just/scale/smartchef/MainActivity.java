package reflex.just.scale.smartchef;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.elvishew.xlog.XLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import reflex.just.scale.smartchef.IDUtils.IDUtilityManager;
import reflex.just.scale.smartchef.LanguagePicker.LocalizationHelper;

/**
 * Hosts JustScaleFragment. It finds and follows the scale over Bluetooth LE and hands its
 * readings, battery level and connection changes, and the language picked in the drawer, to the
 * one ActivityListener.
 */
public class MainActivity extends AppCompatActivity {
    static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public DrawerLayout drawerLayout;
    public boolean isSpeakerEnabled;
    public String deviceConnected = "";
    public int currentUnitType;
    public int readingDecimal;
    public Boolean isConnected = false;
    ActivityListener activityListener;
    SharedPreferences preferences;
    BluetoothLeScanner scanner;
    BluetoothGatt bluetoothGatt;
    BluetoothGattCharacteristic commandCharacteristic;
    /**
     * Address of the followed scale: from the connection, else from an SC02 frame.
     */
    String scaleAddress = "";
    /**
     * Address and capacity last posted, so that each pair is posted once.
     */
    volatile String postedMacCapacity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(Constant.SMARTCHEF_PREF, MODE_PRIVATE);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);

        final String[] languageCodes = getResources().getStringArray(R.array.language_codes);
        ListView drawerList = findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.language_names)));
        drawerList.setOnItemClickListener((parent, view, position, id) -> {
            LocalizationHelper.setLanguage(this, languageCodes[position]);
            drawerLayout.closeDrawers();
            activityListener.languageDidChange();
        });

        if (hasPermissions()) {
            startScan();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (hasPermissions()) {
            startScan();
        }
    }

    boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void setActivityListener(ActivityListener listener) {
        activityListener = listener;
    }

    public boolean isChinaSpecific() {
        return Constant.isChinaBuild || LocalizationHelper.getLanguage(this).equals("zh");
    }

    public void showLocationInfoAlert() {
        IDUtilityManager.showOKAlert(this, Constant.MSG_ATTENTION,
                "Please turn on Location: the scale can only be found over Bluetooth while it is on.");
    }

    void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    /**
     * Takes the first scale found whose address is the stored one, or the first scale at all when
     * none is stored.
     */
    final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String name = device.getName();
            String storedAddress = preferences.getString(Constant.EXTRA_DEVICE_ADDRESS, "");
            boolean isScale = name != null && (name.equals("SC02") || name.equals("smartchef01")
                    || name.contains("nutridisk") || name.contains("nutriscale"));
            if (bluetoothGatt != null || !isScale
                    || !(storedAddress.isEmpty() || storedAddress.equals(device.getAddress()))) {
                return;
            }
            scanner.stopScan(this);
            deviceConnected = name;
            scaleAddress = device.getAddress();
            preferences.edit().putString(Constant.EXTRA_DEVICE_ADDRESS, scaleAddress).apply();
            bluetoothGatt = device.connectGatt(MainActivity.this, false, gattCallback);
        }
    };

    final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                runOnUiThread(() -> {
                    isConnected = true;
                    activityListener.updateBlueToothStatus(true);
                });
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                runOnUiThread(() -> closeAndScanAgain());
            }
        }

        /**
         * Switches on each characteristic that notifies; the first one that can be written takes
         * the commands.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int properties = characteristic.getProperties();
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        gatt.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        }
                    }
                    if (commandCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        commandCharacteristic = characteristic;
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            final String name = gatt.getDevice().getName();
            final String address = gatt.getDevice().getAddress();
            // handleWeightEntryChinese touches the views directly, so readings go on on the UI thread.
            runOnUiThread(() -> {
                if (name.equals("SC02")) {
                    sc02ScaleReadValueForCharacteristic(value, address);
                } else if (name.equals("smartchef01")) {
                    smartchefScale01ReadValueForCharacteristic(value, address);
                } else {
                    nutriScaleReadValue(new String(value, StandardCharsets.US_ASCII));
                }
            });
        }
    };

    void closeAndScanAgain() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        commandCharacteristic = null;
        scaleAddress = "";
        isConnected = false;
        activityListener.updateBlueToothStatus(false);
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        startScan();
    }

    /**
     * Forgets the stored scale, so that the next scale found is taken.
     */
    public void resetMAC() {
        preferences.edit().remove(Constant.EXTRA_DEVICE_ADDRESS).apply();
        closeAndScanAgain();
    }

    /**
     * Writes the command's ASCII bytes to the scale; nothing when no scale is connected.
     */
    public void sendBTCommand(String command) {
        BluetoothGatt gatt = bluetoothGatt;
        BluetoothGattCharacteristic characteristic = commandCharacteristic;
        if (gatt == null || characteristic == null) {
            return;
        }
        characteristic.setValue(command.getBytes(StandardCharsets.US_ASCII));
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * SC02 frame, e.g. CA100F020200EA605A00050050FB198AB0F6D5, 12.80 g on a 600 g scale:
     * byte 0 header 0xCA; byte 1 frame type 0x10, a reading; byte 2 payload length; byte 3 status
     * (not used); byte 4 decimal count; bytes 5-7 capacity, unsigned 24-bit big-endian in steps of
     * 10^-decimals g; byte 8 not used; bytes 9-11 weight, signed 24-bit big-endian in the same
     * steps; bytes 12-17 the scale's address, used when no address is given; the last byte is not
     * checked.
     */
    public void sc02ScaleReadValueForCharacteristic(byte[] value, String address) {
        if (value.length < 18 || (value[0] & 0xFF) != 0xCA || value[1] != 0x10) {
            return;
        }
        double step = Math.pow(10, value[4]);
        int capacity = ((value[5] & 0xFF) << 16) | ((value[6] & 0xFF) << 8) | (value[7] & 0xFF);
        int weight = (value[9] << 16) | ((value[10] & 0xFF) << 8) | (value[11] & 0xFF);
        if (address.isEmpty()) {
            address = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                    value[12], value[13], value[14], value[15], value[16], value[17]);
        }
        if (scaleAddress.isEmpty()) {
            scaleAddress = address;
        }
        deviceConnected = "SC02";
        readingDecimal = value[4];
        activityListener.notificationWeightReadingUpdate((float) (weight / step), address, (int) (capacity / step));
    }

    /**
     * smartchef01 frame, e.g. aa30e24000cccccc, 1661.0 g: byte 0 header 0xAA; byte 1 status (not
     * used); bytes 2-4 weight in tenths of a gram, unsigned 24-bit little-endian; the rest padding.
     */
    public void smartchefScale01ReadValueForCharacteristic(byte[] value, String address) {
        if (value.length < 5 || (value[0] & 0xFF) != 0xAA) {
            return;
        }
        int weight = (value[2] & 0xFF) | ((value[3] & 0xFF) << 8) | ((value[4] & 0xFF) << 16);
        deviceConnected = "smartchef01";
        readingDecimal = 1;
        activityListener.notificationWeightReadingUpdate(weight / 10f, address, 15000);
    }

    /**
     * Nutri scales answer in ASCII text: "W:123.4" is a reading in grams, "B:80" the battery level
     * in percent. Other text is ignored.
     */
    void nutriScaleReadValue(String text) {
        try {
            if (text.startsWith("W:")) {
                readingDecimal = 0;
                activityListener.notificationWeightReadingUpdate(Float.parseFloat(text.substring(2).trim()), scaleAddress, 0);
            } else if (text.startsWith("B:")) {
                int percent = Integer.parseInt(text.substring(2).trim());
                activityListener.notificationBatteryStatusUpdate(percent > 66 ? R.drawable.battery_full
                        : percent > 33 ? R.drawable.battery_half : R.drawable.battery_low);
            }
        } catch (NumberFormatException e) {
            XLog.w("Scale reply not understood: " + text);
        }
    }

    /**
     * Posts the followed scale's address with its capacity, once for each new pair, off the UI
     * thread. A failed post is tried again with the next reading.
     */
    public void performMacPosting(String capacity) {
        final String address = scaleAddress;
        final String macCapacity = address + " " + capacity;
        if (address.isEmpty() || macCapacity.equals(postedMacCapacity)) {
            return;
        }
        postedMacCapacity = macCapacity;
        final String url = getString(R.string.mac_posting_url);
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(("mac=" + URLEncoder.encode(address, "UTF-8") + "&capacity="
                            + URLEncoder.encode(capacity, "UTF-8")).getBytes(StandardCharsets.UTF_8));
                }
                int responseCode = connection.getResponseCode();
                connection.disconnect();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + responseCode);
                }
            } catch (IOException e) {
                XLog.e("MAC posting failed: " + e);
                postedMacCapacity = "";
            }
        }).start();
    }
}
