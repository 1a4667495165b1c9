/*
 * Turns environmental sensor readings into a level, a colour and localised text, and supplies the
 * numbers and colours a chart needs to draw the same sensor. getRating holds the thresholds, and
 * getStartValue and getEndValue repeat them. The good, fair and poor band bounds and colours are
 * built from those thresholds and from the scale ends. Readings come from FSPDatabase through
 * averageReadingConverted, which skips the calibrating and invalid state strings that
 * getCalibrationStatus inspects. Every method that reads the shared AppContext falls back to an
 * empty rating, empty string, false or 0 when it is null.
 */
package com.telnonex.applications.serenity.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.EnvironmentalData;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.support.AppContext;

public class EnvironmentalRatings
{
  /**
   * Fields are private with no setters and both constructors are package-private, so code outside
   * the package can read a Rating but not build one. The no-argument form keeps the defaults:
   * level UNKNOWN, colour UNKNOWN and empty text. bindEnvironmentalValue tests for that level, and
   * getRatingIcon maps that colour to 0.
   */
  public static class Rating
  {
    private RatingColor color = RatingColor.UNKNOWN;
    private String text = "";
    private Level level = Level.UNKNOWN;

    Rating(Level newLevel, RatingColor newColor, String newText)
    {
      this.color = newColor;
      this.text = newText;
      this.level = newLevel;
    }

    Rating()
    {
      // Default constructor creates empty, 'unknown' result.
    }

    public RatingColor getColor()
    {
      return color;
    }

    public Level getLevel()
    {
      return level;
    }

    public String getText()
    {
      return text;
    }
  }

  // Sensor values that are states rather than readings.
  private static final String ENVIRONMENTAL_SENSOR_CALIBRATING_STATE = "calibrating";
  /**
   * Both state strings are compared with equals against each stored sample value, so only exact
   * matches count as states; any other non-null string is treated as a reading.
   */
  private static final String ENVIRONMENTAL_SENSOR_INVALID_STATE = "invalid";


  /**
   * averageReadingConverted compares its int sensor argument with TEMPERATURE_C.ordinal(), so
   * reordering these constants changes which value it treats as Celsius.
   */
  public enum SensorType
  {
    CHEMICAL,
    CO2,
    HUMIDITY,
    TEMPERATURE_C,
    TEMPERATURE_F,
  }

  public enum Level
  {
    LOW,
    MID,
    HIGH,
    UNKNOWN,
  }

  /**
   * getRating produces RED, BLUE, GREEN and YELLOW, plus UNKNOWN in an empty rating; GRAY appears
   * only in the drawable and text-colour mappings, next to UNKNOWN.
   */
  public enum RatingColor
  {
    RED,
    BLUE,
    GREEN,
    YELLOW,
    GRAY,
    UNKNOWN,
  }

  /**
   * The bounds are exclusive for LOW and HIGH, so a reading equal to a threshold rates MID. For
   * example, humidity 30 or 60 is MID. Keep these values in step with getStartValue and
   * getEndValue.
   */
  public static Rating getRating(SensorType sensor, float measurement)
  {
    // Without a context no localised text can be loaded, so the empty UNKNOWN rating is returned
    // before any threshold is checked.
    Context context = AppContext.getContext();

    if (context == null)
    {
      return (new Rating());
    }

    switch (sensor)
    {
      case HUMIDITY:
          // Both ends of the humidity scale rate RED and only the middle is GREEN: 25 gives LOW
          // RED, 45 MID GREEN, 61 HIGH RED.
          if (measurement < 30f)
          {
            return (new Rating (Level.LOW, RatingColor.RED, context.getString(AppResources.Strings.ratingHumidityLow)));
          }
          else if (measurement > 60f)
          {
            return (new Rating(Level.HIGH, RatingColor.RED, context.getString(AppResources.Strings.ratingHumidityHigh)));
          }
          return (new Rating(Level.MID, RatingColor.GREEN, context.getString(AppResources.Strings.ratingHumidityMid)));

      case CO2:
        // For CO2 lower is better, so LOW is GREEN, MID YELLOW and HIGH RED: 1200 gives GREEN,
        // 2000 YELLOW, 2600 RED.
        if (measurement < 1500f)
        {
          return (new Rating(Level.LOW, RatingColor.GREEN, context.getString(AppResources.Strings.ratingCo2Low)));
        }
        else if (measurement > 2500f)
        {
          return (new Rating(Level.HIGH, RatingColor.RED, context.getString(AppResources.Strings.ratingCo2High)));
        }
        return (new Rating(Level.MID, RatingColor.YELLOW, context.getString(AppResources.Strings.ratingCo2Mid)));

      case CHEMICAL:
        // Same colour order as CO2 with its own thresholds: 100 gives GREEN, 500 YELLOW, 1200 RED.
        if (measurement < 250f)
        {
          return (new Rating(Level.LOW, RatingColor.GREEN, context.getString(AppResources.Strings.ratingChemicalLow)));
        }
        else if (measurement > 1000f)
        {
          return (new Rating(Level.HIGH, RatingColor.RED, context.getString(AppResources.Strings.ratingChemicalHigh)));
        }
        return (new Rating(Level.MID, RatingColor.YELLOW, context.getString(AppResources.Strings.ratingChemicalMid)));

      case TEMPERATURE_C:
        // Cold rates BLUE rather than RED: 12 gives LOW BLUE, 18 MID GREEN, 24 HIGH RED. Both
        // temperature cases load the same three strings, so the text does not carry the unit.
        if (measurement < 15f)
        {
          return (new Rating(Level.LOW, RatingColor.BLUE, context.getString(AppResources.Strings.ratingTemperatureLow)));
        }
        else if (measurement > 21f)
        {
          return (new Rating(Level.HIGH, RatingColor.RED, context.getString(AppResources.Strings.ratingTemperatureHigh)));
        }
        return (new Rating(Level.MID, RatingColor.GREEN, context.getString(AppResources.Strings.ratingTemperatureMid)));

      case TEMPERATURE_F:
        // Fahrenheit has its own thresholds instead of converting to Celsius: 65 gives MID GREEN,
        // 72 HIGH RED.
        if (measurement < 60f)
        {
          return (new Rating(Level.LOW, RatingColor.BLUE, context.getString(AppResources.Strings.ratingTemperatureLow)));
        }
        else if (measurement > 70f)
        {
          return (new Rating(Level.HIGH, RatingColor.RED, context.getString(AppResources.Strings.ratingTemperatureHigh)));
        }
        return (new Rating(Level.MID, RatingColor.GREEN, context.getString(AppResources.Strings.ratingTemperatureMid)));

      // Every SensorType constant has a case above, so this is reached only by a constant without
      // its own case; it then gets the empty rating.
      default:
        break;
    }

    return(new Rating());
  }

  /**
   * Reads the country of the current configuration locale. A country in the list below gives false
   * and any other gives true, for example "DE" true and "US" false. With no context the result is
   * false.
   */
  public static boolean isMetricCountry()
  {
    Context context = AppContext.getContext();

    if (context == null)
    {
      return(false);
    }

    String country = context.getResources().getConfiguration().locale.getCountry();

    // countries treated as not using metric units
    return !(country.equals("US") || country.equals("AS") || country.equals("GU") || country.equals("MP") || country.equals("PR") || country.equals("VI") ||
             country.equals("BS") || country.equals("KY") || country.equals("LR"));
  }

  /**
   * Lower threshold of getRating, the first value that rates MID; -1 only for a constant without a
   * case.
   */
  public static float getStartValue(SensorType sensor)
  {
    switch (sensor)
    {
      case HUMIDITY:      return 30f;
      case CO2:           return 1500f;
      case CHEMICAL:      return 250f;
      case TEMPERATURE_C: return 15f;
      case TEMPERATURE_F: return 60f;
    }

    return (-1);
  }

  /**
   * Upper threshold of getRating, the last value that still rates MID; -1 only for a constant
   * without a case.
   */
  public static float getEndValue(SensorType sensor)
  {
    switch (sensor)
    {
      case HUMIDITY:      return 60f;
      case CO2:           return 2500f;
      case CHEMICAL:      return 1000f;
      case TEMPERATURE_C: return 21f;
      case TEMPERATURE_F: return 70f;
    }

    return (-1);
  }

  /**
   * Bottom of the chart scale. It is the lower edge of the good band for CO2 and chemicals, and of
   * the poor band for humidity and temperature, so moving it stretches that band.
   */
  public static float getMinValue(SensorType sensor)
  {
    switch (sensor)
    {

      case TEMPERATURE_F: return 32f;
      case HUMIDITY:
      case TEMPERATURE_C:
      case CO2:           return 0f;
      case CHEMICAL:      return -500f;
    }

    return (-1);
  }

  /**
   * Top of the chart scale: the upper edge of the poor band for CO2 and chemicals, and of the fair
   * band for humidity and temperature.
   */
  public static float getMaxValue(SensorType sensor)
  {
    switch (sensor)
    {
      case HUMIDITY:      return (100f);
      case CO2:           return (3500f);
      case TEMPERATURE_C: return (32f);
      case TEMPERATURE_F: return (90f);
      case CHEMICAL:      return (2205f);
    }

    return (-1);
  }

  /**
   * Outer limits per sensor, set by this method and getRangeMax, wider than the chart scale of
   * getMinValue and getMaxValue; for Celsius they are -50 to 200 against 0 to 32.
   */
  public static float getRangeMin(SensorType sensor)
  {
    switch (sensor)
    {
      case HUMIDITY:      return (0f);
      case CO2:           return (0f);
      case TEMPERATURE_C: return (-50f);
      case TEMPERATURE_F: return (-50f);
      case CHEMICAL:      return (0f);
    }

    return (-1);
  }

  public static float getRangeMax(SensorType sensor)
  {
    switch (sensor)
    {
      case HUMIDITY:      return (200f);
      case CO2:           return (100000f);
      case TEMPERATURE_C: return (200f);
      case TEMPERATURE_F: return (200f);
      case CHEMICAL:      return (100000f);
    }

    return (-1);
  }

  /**
   * Bands of the banded charts, taken from getRating: the good band is the GREEN one. For CO2 and
   * chemicals (lower is better) the bands run good, fair, poor upwards; for humidity and
   * temperature the poor band lies below the good one and the fair band above it, so the chart's
   * zones (poor below, good within, fair above) cover the same three ranges as the rank bar.
   */
  private static boolean isLowGood(SensorType sensor)
  {
    return (sensor == SensorType.CO2 || sensor == SensorType.CHEMICAL);
  }

  /**
   * Worked bands: for CO2, good 0 to 1500, fair 1500 to 2500, poor 2500 to 3500; for humidity,
   * good 30 to 60, fair 60 to 100, poor 0 to 30. Neighbouring bands share their edge value.
   */
  public static float getGoodMin(SensorType sensor)
  {
    return (isLowGood(sensor) ? getMinValue(sensor) : getStartValue(sensor));
  }

  public static float getGoodMax(SensorType sensor)
  {
    return (isLowGood(sensor) ? getStartValue(sensor) : getEndValue(sensor));
  }

  public static float getFairMin(SensorType sensor)
  {
    return (isLowGood(sensor) ? getStartValue(sensor) : getEndValue(sensor));
  }

  public static float getFairMax(SensorType sensor)
  {
    return (isLowGood(sensor) ? getEndValue(sensor) : getMaxValue(sensor));
  }

  public static float getPoorMin(SensorType sensor)
  {
    return (isLowGood(sensor) ? getEndValue(sensor) : getMinValue(sensor));
  }

  public static float getPoorMax(SensorType sensor)
  {
    return (isLowGood(sensor) ? getMaxValue(sensor) : getStartValue(sensor));
  }

  // the line the lower band is filled up to: the bottom of the good band
  public static float getBaseline(SensorType sensor)
  {
    // For CO2 this is 0, the scale bottom; for humidity it is 30, the lower threshold.
    return (getGoodMin(sensor));
  }

  // band colours are the rank-bar colours of the same range (top, middle, bottom from the scale's low end)
  public static int getGoodColor(SensorType sensor)
  {
    // With CO2 the good band takes the top colour, chartColorPrimary; with humidity it takes the
    // middle colour, chartColorSecondary.
    return (isLowGood(sensor) ? getTopColor(sensor) : getMiddleColor(sensor));
  }

  public static int getFairColor(SensorType sensor)
  {
    return (isLowGood(sensor) ? getMiddleColor(sensor) : getBottomColor(sensor));
  }

  public static int getPoorColor(SensorType sensor)
  {
    return (isLowGood(sensor) ? getBottomColor(sensor) : getTopColor(sensor));
  }

  public static float getLabelStep(SensorType sensor)
  {
    switch (sensor)
    {
    }

    return (0);
  }

  public static float getAxisStep(SensorType sensor)
  {
    switch (sensor)
    {
    }

    return (0);
  }

  public static float getTickSpacing(SensorType sensor)
  {
    switch (sensor)
    {
    }

    return (0);
  }

  public static float getLineWidth(SensorType sensor)
  {
    switch (sensor)
    {
      case HUMIDITY:
      case CO2:
      case CHEMICAL:
      case TEMPERATURE_C:
      case TEMPERATURE_F:
        return 0.5f;
      default:
        return (0);
    }
  }

  public static int getDefaultIndex(SensorType sensor)
  {
    switch (sensor)
    {
    }

    return (0);
  }

  /**
   * GRAY and UNKNOWN share the gray drawable, and the return after the switch gives gray as well.
   */
  public static int getBackgroundResource(RatingColor color)
  {
    switch (color)
    {
      case BLUE:   return (AppResources.DrawableRes.ratingBackgroundBlue);
      case GREEN:  return (AppResources.DrawableRes.ratingBackgroundGreen);
      case YELLOW: return (AppResources.DrawableRes.ratingBackgroundYellow);
      case RED:    return (AppResources.DrawableRes.ratingBackgroundRed);
      case GRAY:
      case UNKNOWN: return (AppResources.DrawableRes.ratingBackgroundGray);
    }

    return (AppResources.DrawableRes.ratingBackgroundGray);
  }

  /**
   * Icons exist for the four rated colours only; GRAY and UNKNOWN get the gray background drawable
   * instead of an icon.
   */
  public static int getArrowBackground(RatingColor color)
  {
    switch (color)
    {
      case BLUE:   return (AppResources.DrawableRes.ratingIconBlue);
      case GREEN:  return (AppResources.DrawableRes.ratingIconGreen);
      case YELLOW: return (AppResources.DrawableRes.ratingIconYellow);
      case RED:    return (AppResources.DrawableRes.ratingIconRed);
      case GRAY:
      case UNKNOWN: return (AppResources.DrawableRes.ratingBackgroundGray);
    }

    return (AppResources.DrawableRes.ratingBackgroundGray);
  }

  /**
   * Black text on GREEN and YELLOW backgrounds, white on every other colour, including the
   * fallback after the switch.
   */
  public static int getTextColor(RatingColor color)
  {
    switch (color)
    {
      case RED:
      case BLUE:
      case GRAY:
      case UNKNOWN: return(Color.WHITE);

      case GREEN:
      case YELLOW: return(Color.BLACK);
    }

    return (Color.WHITE);
  }

  /**
   * Returns a resolved colour value, not a resource ID, and the same primary chart colour for
   * every sensor; 0 when there is no context.
   */
  public static int getTopColor(SensorType sensor)
  {
    Context context = AppContext.getContext();

    if (context == null)
    {
      return(0);
    }

    switch (sensor)
    {
         case CHEMICAL:
         case CO2:
         case TEMPERATURE_C:
         case TEMPERATURE_F:
         case HUMIDITY: return(context.getResources().getColor(AppResources.ColorRes.chartColorPrimary, null));
    }

    return (0);
  }

  /**
   * CO2 and chemicals use chartColorAirQuality, humidity and temperature chartColorSecondary.
   * Together with getTopColor and getBottomColor, this feeds getGoodColor, getFairColor and
   * getPoorColor.
   */
  public static int getMiddleColor(SensorType sensor)
  {
    Context context = AppContext.getContext();

    if (context == null)
    {
      return(0);
    }

    switch (sensor)
    {
      case CO2:
      case CHEMICAL:     return(context.getResources().getColor(AppResources.ColorRes.chartColorAirQuality, null));
      case HUMIDITY:
      case TEMPERATURE_C:
      case TEMPERATURE_F: return(context.getResources().getColor(AppResources.ColorRes.chartColorSecondary, null));
    }

    return (0);
  }

  /**
   * Humidity uses the primary colour here and temperature its own colour; 0 when there is no
   * context.
   */
  public static int getBottomColor(SensorType measurement)
  {
    Context context = AppContext.getContext();

    if (context == null)
    {
      return(0);
    }

    switch (measurement)
    {
      case CO2:
      case CHEMICAL: return(context.getResources().getColor(AppResources.ColorRes.chartColorSecondary, null));
      case HUMIDITY: return(context.getResources().getColor(AppResources.ColorRes.chartColorPrimary, null));
      case TEMPERATURE_C:
      case TEMPERATURE_F: return(context.getResources().getColor(AppResources.ColorRes.chartColorTemperature, null));
    }

    return (0);
  }

  public static Float averageReading(SleepData sleepData, int sensorTypeOrdinal)
  {
    return averageReadingConverted(sleepData, sensorTypeOrdinal, false);
  }

  /**
   * Averages every stored sample for the sleep record's source and the given sensor. A sample
   * counts only if it is non-null, is not a state string and parses as a float. For samples "20",
   * "calibrating", "22" and "x" the sum is 42 over 2, giving 21.0, or 69.8 when the Celsius
   * ordinal is passed with conversion on. sleepData must not be null, because its source is read
   * before the loop.
   */
  public static Float averageReadingConverted(SleepData sleepData, int sensorTypeOrdinal, boolean shouldConvertTemperature)
  {
    float result = 0;
    int count = 0;

    for (EnvironmentalData sample : FSPDatabase.getInstance().getEnvironmentalData(sleepData.getSource(), sensorTypeOrdinal))
    {
      String value = sample.getValue();

      if (null != value && !value.equals(ENVIRONMENTAL_SENSOR_CALIBRATING_STATE) && !value.equals(ENVIRONMENTAL_SENSOR_INVALID_STATE))
      {
        try
        {
          // Float.parseFloat throws before count++ runs, so an unparsable value adds nothing to
          // either the sum or the count.
          result = result + Float.parseFloat(value);
          count++;
        }
        catch (NumberFormatException ex)
        {

        }
      }
    }


    // Dividing only for a non-zero count avoids 0/0, which in float arithmetic is NaN; a zero
    // count is reported as null below.
    if (0 != count)
    {
      result /= (float)count;
    }

    // if this is average temperature data convert to fahrenheit if required
    if (SensorType.TEMPERATURE_C.ordinal() == sensorTypeOrdinal &&
        shouldConvertTemperature)
    {
      // Only the Celsius ordinal is converted; every other sensor value is returned as stored even
      // when conversion is requested.
      result = celsiusToFahrenheit(result);
    }

    // With no measurements there is no average.
    return(count != 0 ? result : null);
  }

  // Returns: NOT_CALIBRATING = 0 (a valid value exists or no states found), CALIBRATING = 1, INVALID = 2
  public static int getCalibrationStatus(SleepData sleepData, int sensorTypeOrdinal)
  {
    // Scans samples in the order the database returns them. The first non-null value that is not a
    // state string ends the scan with 0, whatever came before it, and unlike
    // averageReadingConverted it need not parse as a number. Without such a value, any calibrating
    // sample gives 1, else any invalid sample gives 2. For example "invalid", "calibrating" gives
    // 1; "invalid" alone gives 2; "calibrating", "21.5" gives 0. A null sleepData also gives 0.
    if(sleepData != null) {
      boolean completeCalibration = false;
      boolean incomplete = false;

      for (EnvironmentalData sample : FSPDatabase.getInstance().getEnvironmentalData(sleepData.getSource(), sensorTypeOrdinal)) {
        String value = sample.getValue();
        // The flags only ever turn on; the !flag tests just skip the string compare once that
        // state has been seen.
        if(!completeCalibration && value != null && value.equals(ENVIRONMENTAL_SENSOR_CALIBRATING_STATE)) {
          completeCalibration = true;
        }

        if(!incomplete && value != null && value.equals(ENVIRONMENTAL_SENSOR_INVALID_STATE)) {
          incomplete = true;
        }
        if(null != value && !value.equals(ENVIRONMENTAL_SENSOR_CALIBRATING_STATE) && !value.equals(ENVIRONMENTAL_SENSOR_INVALID_STATE)) {
          return 0; // Calibration complete at the first valid value.
        }
      }
      if(completeCalibration) { // No valid values and some calibrating values, the sensor is calibrating.
        return 1;
      } else if(incomplete){ // No valid or calibrating values, the sensor is invalid.
        return 2;
      }
    }
    return 0; // The sensor is not calibrating.
  }

  /**
   * F = C × 1.8 + 32, so 21 °C gives 69.8 and 0 °C gives 32.
   */
  public static float celsiusToFahrenheit(float degreesCelsius)
  {
    return (degreesCelsius * 1.8f) + 32;
  }

  /**
   * Temperature appends the letter C or F to the shared temperature label; other sensors return
   * their label string as loaded. Empty string when there is no context.
   */
  public static String getUnit(SensorType sensor)
  {
    Context context = AppContext.getContext();

    if (context == null)
    {
      return("");
    }

    switch (sensor)
    {
      case CHEMICAL:
        return (context.getString(AppResources.Strings.labelChemical));
      case CO2:
        return (context.getString(AppResources.Strings.labelCo2));
      case HUMIDITY:
        return (context.getString(AppResources.Strings.labelHumidity));
      case TEMPERATURE_C:
        return (context.getString(AppResources.Strings.labelTemperature) + "C");
      case TEMPERATURE_F:
        return (context.getString(AppResources.Strings.labelTemperature) + "F");
    }

    return ("");
  }

  /**
   * Touches the views only when getRating returns a known level. It hides the waiting label, shows
   * the rating text, and sets the background drawable and text colour from the rating colour. For
   * an UNKNOWN rating, such as with no context, all views stay as they were. All three views must
   * be non-null in the known case.
   */
  public static void bindEnvironmentalValue(float measurement, TextView ratingTextView, SensorType sensor, LinearLayout background, View pleaseWaitLabel)
  {
    EnvironmentalRatings.Rating rating = EnvironmentalRatings.getRating(sensor, measurement);

    if (rating.getLevel() != EnvironmentalRatings.Level.UNKNOWN)
    {
      pleaseWaitLabel.setVisibility(View.GONE);
      ratingTextView.setVisibility(View.VISIBLE);
      ratingTextView.setText(rating.getText());
      background.setBackgroundResource(EnvironmentalRatings.getBackgroundResource(rating.getColor()));
      ratingTextView.setTextColor(EnvironmentalRatings.getTextColor(rating.getColor()));
    }
  }

  /**
   * Badge drawable for the rating colour; 0 for an UNKNOWN rating, such as with no context, since
   * no case matches it.
   */
  public static int getRatingIcon(SensorType type, float reading)
  {
    EnvironmentalRatings.Rating rating = EnvironmentalRatings.getRating(type, reading);

    EnvironmentalRatings.RatingColor color = rating.getColor();

    switch (color)
    {
      case GREEN:
        return (AppResources.DrawableRes.ratingBadgeGreen);

      case YELLOW:
        return (AppResources.DrawableRes.ratingBadgeYellow);

      case RED:
        return (AppResources.DrawableRes.ratingBadgeRed);

      case BLUE:
        return (AppResources.DrawableRes.ratingBadgeBlue);
    }

    return (0);
  }

  public static String getRatingText(SensorType type, float reading)
  {
    EnvironmentalRatings.Rating rating = EnvironmentalRatings.getRating(type, reading);

    return(rating.getText());
  }
}
