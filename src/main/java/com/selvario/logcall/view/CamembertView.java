/*
 * Draws a pie chart from a list of Part values through a Camembert helper, which is rebuilt on
 * every draw from the current canvas and the view's measured size. Parts are added with addPart
 * before drawing, and onDraw places the chart's centre values at one fifth of the measured width
 * and height. Measurement prefers 320 by 250 pixels, within what the parent allows. Touches are
 * tested against the Camembert from the last draw.
 */
package com.selvario.logcall.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selvario.logcall.graphics.Camembert;
import com.selvario.logcall.graphics.Part;
import com.selvario.logcall.utils.Contact;

import java.util.ArrayList;

/**
 * Vue du camembert
 */
public class CamembertView extends View{

	private Context context;
	protected final Paint linePaint;
	/**
	 * Assigned only in onDraw, so it is null until the view has been drawn once; onTouchEvent
	 * reads it.
	 */
	private Camembert gCamemb;
	/**
	 * Passed to each new Camembert, so parts added later appear on the next draw.
	 */
	protected ArrayList<Part> listePart;
	private AlertDialog.Builder alertDialog;
	private Contact contact = null;

	public CamembertView(Context context) {
		super(context);

		this.context = context;
		linePaint = new Paint();
		listePart = new ArrayList<Part>();

		alertDialog = new AlertDialog.Builder(this.context);
	}
	
	
	public CamembertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		linePaint = new Paint();
		listePart = new ArrayList<Part>();
		alertDialog = new AlertDialog.Builder(this.context);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(gCamemb.isCamembertTouched(event.getX(), event.getY())){
			alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {					
				}
			});
		}
		return super.onTouchEvent(event);
	};

	/**
	 * Ajout d'une nouvelle partie du diagramme
	 */
	public void addPart(Part p){
		listePart.add(p);
	}

	public void addPart(float val, String title){
		listePart.add(new Part(val, title));
	}
	
	public void addContact(Contact c){
		this.contact = c;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Recupere les largeurs de ce qui est affiche
		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();
		// For a 320 by 250 view, cx is 64 and cy is 50.
		int cx = measuredWidth/5;
		int cy = measuredHeight/5;
		
		gCamemb = new Camembert(canvas, linePaint, listePart);
		gCamemb.setCx(cx);
		gCamemb.setCy(cy);
		gCamemb.setListeValeur(listePart);
		gCamemb.init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
		measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		final int PREF_WIDTH = 320;
		return getMeasurement(measureSpec, PREF_WIDTH);
	}

	private int measureHeight(int measureSpec) {
		final int PREF_HEIGHT = 250;
		return getMeasurement(measureSpec, PREF_HEIGHT);
	}

	/**
	 * Examples: EXACTLY 400 gives 400, AT_MOST 200 with preferred 320 gives 200, and UNSPECIFIED
	 * gives the preferred size.
	 */
	private int getMeasurement(int measureSpec, int preferred) {
		int specSize = MeasureSpec.getSize(measureSpec);
		int measurement = 0;
		switch(MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.EXACTLY:
			//La taille exacte de cette vue
			measurement = specSize;
			break;
		case MeasureSpec.AT_MOST:
			// La taille aura ce maximum
			measurement = Math.min(preferred, specSize);
			break;
		default:
			measurement = preferred;
			break;
		}
		return measurement;
	}
}
