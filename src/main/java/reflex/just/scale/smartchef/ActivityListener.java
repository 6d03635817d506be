/*
 * Callbacks that push scale weight readings, battery status, Bluetooth connection state and
 * language changes to a listener.
 */
package reflex.just.scale.smartchef;

public interface ActivityListener {

  void languageDidChange();

  void notificationBatteryStatusUpdate(int resource_id);

  void notificationWeightReadingUpdate(float weightInGram, String macAddress, int capacity);

  void updateBlueToothStatus(Boolean isConnected);

}
