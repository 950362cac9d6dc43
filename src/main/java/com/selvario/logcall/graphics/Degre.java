/*
 * Holds an x coordinate and a y value, both starting at zero.
 */
package com.selvario.logcall.graphics;

public class Degre{
	
	private float  x;
	float y;

	public Degre()
	{
		this.setX(0); this.y=0;
	}

	void setX(float x) {
		this.x = x;
	}

	float getX() {
		return x;
	}
}
