/*
 * Draws a chart of a list of points by building a new Courbes renderer on every draw pass. Callers
 * fill the list from getListePoint and set the three date labels and the ordinate count
 * beforehand. onDraw reads these fields each time, so later changes show on the next redraw.
 * onMeasure sizes the view from its layout constraints, preferring 320 by 250 pixels.
 */
package com.selvario.logcall.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.selvario.logcall.graphics.Camembert;
import com.selvario.logcall.graphics.Courbes;
import com.selvario.logcall.graphics.Point;

import java.util.ArrayList;
import java.util.Iterator;

public class CourbeView extends View {

	private int nbrAbsc;
	private int nbrOrd;
	private Courbes gCourbes;
	private Canvas canvas;
	private final Paint linePaint;
	private ArrayList<Point> listePoint;
	private Button precedent;
	private Button next;
	private AlertDialog.Builder alertDialog;
	String title, strDuree, strDate;
	private String dateDebut;
	private String dateMediane;
	private String dateFin;
	Camembert gCamemb;
	Context context;

	// Constructeur appelé depuis le code
	public CourbeView(Context context) {
		super(context);
		this.context = context;
		linePaint = new Paint();
		alertDialog = new AlertDialog.Builder(context);
		title = "Variation Appel";
		strDuree = "Duree:";
		strDate = "Date:";
		// The list starts empty but non-null, so getMaxX and the renderer never get a null list
		// from this view.
		setListePoint(new ArrayList<Point>());
	}

	// Constructeur appelé par le fichier XML
	public CourbeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		linePaint = new Paint();
		alertDialog = new AlertDialog.Builder(context);
		title = "Variation Appel";
		strDuree = "Duree:";
		strDate = "Date:";
		setListePoint(new ArrayList<Point>());
	}

	public void onDraw(Canvas canvas) {
		int width = this.getMeasuredWidth();
		int height = this.getMeasuredHeight();

		// The renderer is rebuilt on the canvas passed in for this pass, using the current
		// measured size; all its settings are applied before init, which is called last.
		setGCourbes(new Courbes(canvas, getLinePaint(), getListePoint(), width,
				height, 30, 10, context));

		gCourbes.setDateDebut(dateDebut);
		gCourbes.setDateMediane(dateMediane);
		gCourbes.setDateFin(dateFin);
		// The abscissa count comes from the points themselves: X values 2.7 and 5.9 give 5.
		getGCourbes().setNbrAbsc(getMaxX(getListePoint()));
		// Integer division: a 400 pixel wide view gives 400 / 5 - 15 = 65.
		getGCourbes().setCx(getMeasuredWidth() / 5 - 15);

		getGCourbes().setNbrOrd(nbrOrd);
		getGCourbes().init();
	}

	public void setNbrAbsc(int nbrAbsc) {
		this.nbrAbsc = nbrAbsc;
	}

	int getNbrAbsc() {
		return nbrAbsc;
	}

	public void setNbrOrd(int nbrOrd) {
		this.nbrOrd = nbrOrd;
	}

	int getNbrOrd() {
		return nbrOrd;
	}

	void setGCourbes(Courbes graphic) {
		gCourbes = graphic;
	}

	Courbes getGCourbes() {
		return this.gCourbes;
	}

	void setCanvas(Canvas surface) {
		canvas = surface;
	}

	Canvas getCanvas() {
		return canvas;
	}

	protected Paint getLinePaint() {
		return linePaint;
	}

	void setListePoint(ArrayList<Point> liste) {
		listePoint = liste;
	}

	public ArrayList<Point> getListePoint() {
		return listePoint;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int desiredWidth = measureWidth(widthMeasureSpec);
		int desiredHeight = measureHeight(heightMeasureSpec);

		setMeasuredDimension(desiredWidth, desiredHeight);
	}

	private int measureWidth(int measureSpec) {
		int preferred = 320;
		return getMeasurement(measureSpec, preferred);
	}

	private int measureHeight(int measureSpec) {
		int preferred = 250;
		return getMeasurement(measureSpec, preferred);
	}

	/**
	 * For width, AT_MOST 200 gives 200 and AT_MOST 480 gives the preferred 320; UNSPECIFIED always
	 * gives the preferred size.
	 */
	private int getMeasurement(int measureSpec, int preferred) {
		int specSize = MeasureSpec.getSize(measureSpec);
		int measurement = 0;

		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.EXACTLY:
			// The size of this view has been given.
			measurement = specSize;
			break;
		case MeasureSpec.AT_MOST:
			// Take the minimum of the preferred size and what
			// we were told to be.
			measurement = Math.min(preferred, specSize);
			break;
		default:
			measurement = preferred;
			break;
		}

		return measurement;
	}

	/**
	 * Each X is truncated by the int cast before comparing, and the maximum starts at 0, so an
	 * empty list or only negative X values give 0.
	 */
	private int getMaxX(ArrayList<Point> liste) {
		int j = 0;
		Iterator<Point> itr = liste.iterator();
		while (itr.hasNext()) {
			Point p = itr.next();
			if (j < (int) p.getValX()) {
				j = (int) p.getValX();
			}
		}
		return j;
	}

	/**
	 * The date strings are only stored here and reach the renderer on the next onDraw.
	 */
	public void setDateDebut(String dateDebut) {
		this.dateDebut = dateDebut;
	}

	public void setDateMediane(String dateMediane) {
		this.dateMediane = dateMediane;
	}

	public void setDateFin(String dateFin) {
		this.dateFin = dateFin;
	}

}
