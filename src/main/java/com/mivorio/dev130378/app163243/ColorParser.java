package com.mivorio.dev130378.app163243;

import android.graphics.Color;

public final class ColorParser {
    /**
     * Parses a color string like "red" or "#FF11AA". The short forms "#RGB" and
     * "#ARGB" are expanded to "#RRGGBB" and "#AARRGGBB" first.
     *
     * @param colorString the color string.
     * @return the color.
     */
    public static int parse(String colorString) {
    	String normalizedColorString = colorString;
    	
    	if(colorString != null) {
	        // colorString must be non-empty, since charAt(0) throws otherwise.
	        if(colorString.charAt(0) == '#') {
	            switch(colorString.length()) {
	                // Each digit is doubled: "#1A3" becomes "#11AA33" and "#F1A3" becomes
	                // "#FF11AA33".
	                case 4:
	                case 5:
	                {
	                    StringBuilder sb = new StringBuilder();
	                    sb.append('#');
	                    for (int i = 1; i < colorString.length(); i++) {
	                        // Duplicate character.
	                        sb.append(colorString.charAt(i)).append(colorString.charAt(i));
	                    }
	                    normalizedColorString = sb.toString();
	                    break;
	                }
	                default:
	                    break;
	            }
	        }
    	}

        // Other lengths and named colors pass through unchanged; Color.parseColor throws
        // IllegalArgumentException for unknown colors.
        return Color.parseColor(normalizedColorString);
    }
}
