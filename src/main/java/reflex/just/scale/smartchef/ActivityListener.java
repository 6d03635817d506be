package reflex.just.scale.smartchef;

public interface ActivityListener {

  void languageDidChange();

  void notificationBatteryStatusUpdate(int status);

  void notificationWeightReadingUpdate(float weight, String unit, int unitType);

  /**
   * Boxed Boolean, so a null can arrive besides true and false.
   */
  void updateBlueToothStatus(Boolean status);

}
