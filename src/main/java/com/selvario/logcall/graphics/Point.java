/*
 * Holds one point of a curve: its data values valX and valY, the index of the curve it belongs to,
 * its screen position and a hit rectangle. Courbes sorts the points by valX, computes x and y from
 * the values, then sets the rectangle while drawing, and isCourbeTouched reads it.
 */
package com.selvario.logcall.graphics;

import android.graphics.RectF;

	public class Point implements Comparable {
	
		private float  x,y;
		private int courbe; /* les différentes courbes*/
		
		RectF perim;

		//valeurs réelle de la courbe
		private float valX,valY;

	
	/**
	 * Sets only the screen position, as Courbes does for the axis origin.
	 */
	public Point(float x,float y)
	{
		this.x = x;
		this.y = y;
	}

	public Point(float valx, float valy, int Courbe) {
			super();
			this.valX = valx;
			this.valY = valy;
			courbe = Courbe;
		}

		public void initX(){
		}

	
		void setValY(float valY) {
				this.valY = valY;
			}

			public float getValY() {
				return valY;
			}

		void setValX(float valX) {
				this.valX = valX;
			}
	
			public float getValX() {
				return valX;
			}


			
		void setY(float y) {
			this.y = y;
		}

		float getY() {
			return y;
		}

		void setX(float x) {
			this.x = x;
		}

		float getX() {
			return x;
		}


			void setCourbe(int courbe) {
				this.courbe = courbe;
			}

			int getCourbe() {
				return courbe;
			}

			RectF getPerim() {
			return perim;
		}

		void setPerim(RectF rectangle) {
			this.perim= rectangle;
		}

			@Override
			public int compareTo(Object another) {

				Point point = (Point)another;
				// Orders by valX only, so points of different curves interleave after sorting.
				return Float.compare(this.valX, point.getValX());
		}
		@Override
		public String toString() {
			return "x:"+x+" y:"+y+" valX:"+valX+" valY:"+valY+"";
		}

	
}
