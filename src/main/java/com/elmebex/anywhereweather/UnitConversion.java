/*
 * Converts weather readings in both directions between the units the server stores and the units
 * the user chooses for display. The get... methods multiply a stored value into a display unit and
 * format it with one decimal, dropping a ".0". The convert... methods divide a display value back
 * and format it with four decimals for sending. A unit string that matches no branch leaves the
 * value unchanged, and every result has commas replaced by dots so locales with a decimal comma
 * give the same text.
 */
package com.elmebex.anywhereweather;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class UnitConversion {

	// Formatters for one and four digits after the point
    private static NumberFormat formatter = new DecimalFormat("0.0");
    private static NumberFormat formatter2 = new DecimalFormat("0.0000");
	
	/**
	 * Dispatches on type, which must not be null; an unknown type gets no conversion and the
	 * one-decimal display format, so 12.0 becomes "12".
	 */
	public String convertValueToServer(double mValue, String unitToConvert, String type) {
	    String mStringValue;
		    
		if (type.equals("temperature")) {
			mStringValue = convertTemperature(mValue, unitToConvert);
		} else if (type.equals("pressure")) {
			mStringValue = convertedPressure(mValue, unitToConvert);
	    } else if (type.equals("rain")) {
			mStringValue = convertedRainRate(mValue, unitToConvert);
		} else if (type.equals("wind")) {
			mStringValue = convertedWindSpeed(mValue, unitToConvert);
		} else {
			mStringValue = formatter.format(mValue).replace(".0", "").replace(",0", "").replace(",", ".");
		} 
	    
		return mStringValue;
	}
	
	public String getConvertedTemperature(double mValue, String unitToConvert) {
	     
	    if (unitToConvert.equals("F")) {
	        // Celsius to Fahrenheit: 20 gives 68.0, formatted as "68.0" and trimmed to "68".
	        mValue = mValue * 1.8 + 32;
	    } 
	    // Formatting the display to only one digit after point
	    return formatter.format(mValue).replace(".0", "").replace(",0", "").replace(",", ".");
	}
	
	public String convertTemperature(double mValue, String unitToConvert) {
		     
	    if (unitToConvert.equals("F")) {
	        // Reverses the display conversion: 68 F gives 20, sent as "20.0000".
	        mValue = (mValue - 32) / 1.8;
	    } 	    
	    return formatter2.format(mValue).replace(",", ".");
	}

	public String getConvertedPressure(double mValue, String unitToConvert) {
	     
	    if (unitToConvert.equals("mmHg")) {
	        // A stored 1013 becomes 759.81 mmHg, shown as "759.8"; the inHg branch gives 29.91,
	        // shown as "29.9".
	        mValue = mValue * 0.750062;
	    } else if (unitToConvert.equals("inHg")) {
	        mValue = mValue * 0.02953;
	    }
	    return formatter.format(mValue).replace(".0", "").replace(",0", "").replace(",", ".");
	}
	
	public String convertedPressure(double mValue, String unitToConvert) {
	    
	    if (unitToConvert.equals("mmHg")) {
	        mValue = mValue / 0.750062;
	    } else if (unitToConvert.equals("inHg")) {
	        mValue = mValue / 0.02953;
	    }
	   	return formatter2.format(mValue).replace(",", ".");
	}

	public String getConvertedRainRate(double mValue, String unitToConvert) {
	    
	    // Checking if unit to be converted to mm
	    if (unitToConvert.equals("mm")) {
	        // A stored 50 becomes 1270 mm; values above 1000 are rounded to whole numbers and
	        // anything above 9999 is capped, so 400 gives 9999.
	        mValue = mValue * 25.4;
	        
	        // Checking if greater than 1000mm
	        if (mValue > 1000) {
	            mValue = Math.round(mValue);
	        }
	        
	        // Checking if greater than 9999mm
	        if (mValue > 9999) {
	            mValue = 9999;
	        }
	    }
	    return formatter.format(mValue).replace(".0", "").replace(",0", "").replace(",", ".");
	}
	    
	public String convertedRainRate(double mValue, String unitToConvert) {
	    
	    // Checking if unit is mm
	    if (unitToConvert.equals("mm")) {
	        mValue = mValue / 25.4;
	    }
	   	return formatter2.format(mValue).replace(",", ".");
	}

	public String getConvertedWindSpeed(double mValue, String unitToConvert) {
	     
	    if (unitToConvert.equals("kph")) {
	        // The factors turn metres per second into kph, mph and knots; 10 m/s shows as "36"
	        // kph.
	        mValue = mValue * 3.6;
	    } else if (unitToConvert.equals("mph")) {
	        mValue = mValue * 2.23694;
	    } else if (unitToConvert.equals("knots")) {
	        mValue = mValue * 1.94384;
	    }
	    return formatter.format(mValue).replace(".0", "").replace(",0", "").replace(",", ".");
	}
	
	public String convertedWindSpeed(double mValue, String unitToConvert) {
	    
	    if (unitToConvert.equals("kph")) {
	        mValue = mValue / 3.6;
	    } else if (unitToConvert.equals("mph")) {
	        mValue = mValue / 2.23694;
	    } else if (unitToConvert.equals("knots")) {
	        mValue = mValue / 1.94384;
	    }
	   	return formatter2.format(mValue).replace(",", ".");
	}
	    
	/**
	 * Static, unlike most of the converters; a stored 100 becomes 328.08 ft, shown as "328.1".
	 */
	public static String getConvertedAltitude(double mValue, String unitToConvert) {
	     
	    if (unitToConvert.equals("ft")) {
	        mValue = mValue * 3.2808;
	    }
	    return formatter.format(mValue).replace(".0", "").replace(",0", "").replace(",", ".");
	}
	    
	public static String convertedAltitude(double mValue, String unitToConvert) {
	    
	    // Checking if unit is ft
	    if (unitToConvert.equals("ft")) {
	        mValue = mValue / 3.2808;
	    } 
	   	return formatter2.format(mValue).replace(",", ".");
	}
}
