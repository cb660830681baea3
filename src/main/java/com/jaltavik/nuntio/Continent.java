/*
 * Holds one continent's display name and drawable resource id for a grid cell.
 */
package com.jaltavik.nuntio;

class Continent {
	String ContinentName;
	int ImageId;

	public Continent(int ImageId, String ContinentName) {
		this.ImageId = ImageId;
		this.ContinentName = ContinentName;
	}
}
