/*
 * Plays a scale through Robolectric's Bluetooth shadows. A scan result goes into MainActivity's
 * scan callback, the shadow gatt reports the connection and the services, and frames go to the
 * gatt callback. After each step the main looper is idled so that work posted with runOnUiThread
 * reaches the screen. Each test then checks what the screen shows, what was stored and which
 * command bytes were written.
 */
package reflex.just.scale.smartchef;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import reflex.just.scale.smartchef.IDUtils.HexUtil;

/**
 * The scale over Bluetooth LE, played through Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleConnectionTest extends ScaleTestBase {
    static final String SC02_ADDRESS = "50:FB:19:8A:B0:F6";
    /**
     * Traced with MainActivity's layout: two decimals; capacity 0x00EA60 = 60000 steps of 0.01 g =
     * 600 g; weight 0x000500 = 1280 steps = 12.80 g; address bytes 50FB198AB0F6, matching
     * SC02_ADDRESS.
     */
    static final String SC02_SAMPLE = "CA100F020200EA605A00050050FB198AB0F6D5";
    BluetoothGatt gatt;
    BluetoothGattCharacteristic notifying;

    /** A scale is found, connected, and offers one notifying and one writable characteristic. */
    BluetoothDevice scanFinds(String name, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // The callback takes the device only when its name is a scale name and the stored address
        // is empty or equal; otherwise no gatt is opened.
        activity.scanCallback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, 0, 0));
        return device;
    }

    void connectScale(String name, String address) {
        // get(0) is the gatt that connectGatt opened in the scan callback, so this throws if the
        // scan result was turned down.
        gatt = shadowOf(scanFinds(name, address)).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifying = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifying.addDescriptor(new BluetoothGattDescriptor(MainActivity.CLIENT_CHARACTERISTIC_CONFIG, 0));
        service.addCharacteristic(notifying);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        // Reporting the connection makes the activity discover services. It then switches on
        // notifications through the notifying characteristic's client configuration descriptor and
        // keeps the writable one for commands.
        shadowOf(gatt).notifyConnection(address);
        ShadowLooper.idleMainLooper();
    }

    void scaleSends(byte[] value) {
        // The activity reads the frame from the characteristic, not from the array passed in, so
        // the value has to be set first.
        notifying.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifying, value);
        ShadowLooper.idleMainLooper();
    }

    String written() {
        return new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.US_ASCII);
    }

    int statusIcon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sc02IsConnectedAndItsFramesShown() {
        start();
        connectScale("SC02", SC02_ADDRESS);
        assertEquals(R.drawable.blue_connect, statusIcon(R.id.img_blue_status_justscale));
        assertEquals(SC02_ADDRESS, prefs().getString(Constant.EXTRA_DEVICE_ADDRESS, ""));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                notifying.getDescriptor(MainActivity.CLIENT_CHARACTERISTIC_CONFIG).getValue());
        scaleSends(HexUtil.hexStringToBytes(SC02_SAMPLE));
        assertEquals("12.80", text(R.id.tvWeightReading_right_justscale));
        assertEquals("12 g", text(R.id.tv_Top_right_justscale));
        // 601.00 g on the 600 g scale.
        scaleSends(HexUtil.hexStringToBytes("CA100F020200EA605A00EAC450FB198AB0F6D5"));
        // 0x00EAC4 = 60100 steps, above the 60000-step capacity.
        assertEquals("overload", text(R.id.tvWeightReading_right_justscale));
    }

    @Test
    public void onlyTheStoredScaleIsTaken() {
        prefs().edit().putString(Constant.EXTRA_DEVICE_ADDRESS, SC02_ADDRESS).commit();
        start();
        // With an address stored, a scale at any other address is passed over even when it is
        // named SC02.
        assertTrue(shadowOf(scanFinds("SC02", "11:22:33:44:55:66")).getBluetoothGatts().isEmpty());
        connectScale("SC02", SC02_ADDRESS);
        assertTrue(activity.isConnected);
    }

    @Test
    public void onlyTheFirstScaleIsShownUntilTheIconIsTapped() {
        start();
        connectScale("SC02", SC02_ADDRESS);
        scaleSends(HexUtil.hexStringToBytes(SC02_SAMPLE));
        // A frame from a second address that arrives while SC02 is followed must leave the first
        // reading on screen.
        activity.smartchefScale01ReadValueForCharacteristic(HexUtil.hexStringToBytes("aa30e24000cccccc"), "11:22:33:44:55:66");
        assertEquals("12.80", text(R.id.tvWeightReading_right_justscale));
        // Tapping the icon forgets the stored scale, so the next scan may take the smartchef01.
        click(R.id.img_blue_status_justscale);
        connectScale("smartchef01", "11:22:33:44:55:66");
        scaleSends(HexUtil.hexStringToBytes("aa30e24000cccccc"));
        // Bytes e2 40 00 little-endian = 0x0040E2 = 16610 tenths = 1661.0 g.
        assertEquals("1661.0", text(R.id.tvWeightReading_right_justscale));
    }

    @Test
    public void nutriScaleTakesCommandsAndAnswersInText() {
        start();
        // A software tare from before stays off the self-taring scale's readings.
        reading(250f);
        click(R.id.btnTare_Landscape_justscale);
        connectScale("nutriscale", "11:22:33:44:55:77");
        click(R.id.btnTare_Landscape_justscale);
        // With a nutri scale connected, the tare click goes to the scale as ASCII text over the
        // writable characteristic.
        assertEquals("tare", written());
        click(R.id.btn_batterystatus_justscale);
        assertEquals("battery", written());
        scaleSends("B:20".getBytes(StandardCharsets.US_ASCII));
        // 20 is not above 33, so the low icon is shown.
        assertEquals(R.drawable.battery_low, statusIcon(R.id.btn_batterystatus_justscale));
        scaleSends("W:250".getBytes(StandardCharsets.US_ASCII));
        // If the earlier 250 g software tare were still applied, this would read 0.
        assertEquals("250", text(R.id.tvWeightReading_right_justscale));
    }

    @Test
    public void disconnectAndTapOnTheIconScanAgain() {
        start();
        connectScale("SC02", SC02_ADDRESS);
        shadowOf(gatt).notifyDisconnection(SC02_ADDRESS);
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.red_disconnect, statusIcon(R.id.img_blue_status_justscale));
        // The disconnect closes the gatt. Because the scan is stopped before it restarts, only one
        // scan callback is registered afterwards.
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(1, shadowOf(activity.scanner).getScanCallbacks().size());

        click(R.id.img_blue_status_justscale);
        assertFalse(prefs().contains(Constant.EXTRA_DEVICE_ADDRESS));
        assertEquals(1, shadowOf(activity.scanner).getScanCallbacks().size());
        assertEquals("0", text(R.id.tvWeightReading_right_justscale));
    }

    @Test
    public void onAnEmulatorTareAndTheIconFeedSampleFrames() {
        // A fingerprint starting with generic makes IDUtilityManager.isEmulator true.
        ReflectionHelpers.setStaticField(Build.class, "FINGERPRINT", "generic/sdk_phone/generic:15/AP3A/1:userdebug/test-keys");
        start();
        click(R.id.btnTare_Landscape_justscale);
        // With no scale, the test expects tare to show the smartchef01 sample's 1661.0 and the
        // icon tap to show the SC02 sample's 12.80.
        assertEquals("1661.0", text(R.id.tvWeightReading_right_justscale));
        click(R.id.img_blue_status_justscale);
        assertEquals("12.80", text(R.id.tvWeightReading_right_justscale));
    }

    @Test
    public void shortOrForeignFramesChangeNothingAndNegativeWeightsReadNegative() {
        start();
        // Each input here is turned down before any field is used: 12 bytes is under SC02's 18,
        // 0xCB and 0xAB are wrong headers, 3 bytes is under smartchef01's 5, W:heavy fails to
        // parse and is logged, and X: is no known prefix.
        activity.sc02ScaleReadValueForCharacteristic(HexUtil.hexStringToBytes("CA100F020200EA605A000500"), "");
        activity.sc02ScaleReadValueForCharacteristic(HexUtil.hexStringToBytes("CB100F020200EA605A00050050FB198AB0F6D5"), "");
        activity.smartchefScale01ReadValueForCharacteristic(HexUtil.hexStringToBytes("aa30e2"), "");
        activity.smartchefScale01ReadValueForCharacteristic(HexUtil.hexStringToBytes("ab30e24000cccccc"), "");
        activity.nutriScaleReadValue("W:heavy");
        activity.nutriScaleReadValue("X:250");
        assertEquals("0", text(R.id.tvWeightReading_right_justscale));
        // The SC02 and smartchef01 handlers set deviceConnected only after their checks pass.
        assertEquals("", activity.deviceConnected);

        activity.sc02ScaleReadValueForCharacteristic(HexUtil.hexStringToBytes("CA100F020200EA605AFFFB0050FB198AB0F6D5"), "");
        // The weight bytes are FF FB 00, and the top byte is sign-extended: -65536 | 0xFB00 =
        // -1280 steps = -12.80 g.
        assertEquals("-12.80", text(R.id.tvWeightReading_right_justscale));
    }
}
