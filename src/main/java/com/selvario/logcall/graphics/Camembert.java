/*
 * Draws a pie chart on a supplied Canvas from a list of Part values. sommeValeur totals the
 * values, and construction stores each Part's angle and percent share of that total. It then draws
 * the sectors one after another from angle 0, each filled with the next palette colour and
 * outlined in white, and adds a colour square with its label to the legend for each Part. The list
 * constructor does all of this at once; with the two-argument constructor, setListeValeur and then
 * init must be called before drawing or hit-testing.
 */
package com.selvario.logcall.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

public class Camembert extends Canvas {

	Paint paint ;
	Canvas canvas;
	int cx ;
	int cy ;
	int[] listeCouleurs;

	ArrayList<Part> listePart;
    /**
     * Total of all part values; setListeValeur recomputes it, since the angles and percents divide
     * by it.
     */
    float somme ;
    /**
     * Pie bounds, set by init and read by isCamembertTouched.
     */
    RectF rectangle;
	/**
	 * Draws at once, so the canvas must already have its final width and height.
	 */
	public Camembert(Canvas canvasView,Paint paintView, ArrayList<Part> listP)
	{
		paint = paintView;
		canvas = canvasView;
		listePart = listP;
		somme = sommeValeur();
		initCouleurs();
		init();
	}
	
	
	public Camembert(Canvas canvasView,Paint paintView)
	{
		paint = paintView;
		canvas = canvasView;
		initCouleurs();
	}




	public Paint getPaint() {
		return paint;
	}


	public void setPaint(Paint paint) {
		this.paint = paint;
	}


	public Canvas getCanvas() {
		return canvas;
	}


	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}


	public int getCx() {
		return cx;
	}


	public void setCx(int cx) {
		this.cx = cx;
	}


	public int getCy() {
		return cy;
	}


	public void setCy(int cy) {
		this.cy = cy;
	}


	public int[] getListeCouleurs() {
		return listeCouleurs;
	}


	public void setListeCouleurs(int[] listeCouleurs) {
		this.listeCouleurs = listeCouleurs;
	}


	public ArrayList<Part> getListePart() {
		return listePart;
	}


	public void setListeValeur(ArrayList<Part> listePart) {
		this.listePart = listePart;
		somme = sommeValeur();
	}

	public void init()
	{
        int h = canvas.getHeight();
        int w = canvas.getWidth();

		// Right half of the canvas; e.g. a 400 by 900 canvas gives left 185, top 100, right 395,
		// bottom 450.
		rectangle = new RectF(w/2-15,h/9,w-5,h/2);
		construction();
	}

    private float sommeValeur(){
        float somme = 0;
        for(Part partval:listePart)
            somme+=partval.getValeur();
        return somme;
    }
    //Calcul du % de la part sur la valeur totale de la (camembert)
    private float calculPercent(float valeur){
        return 100*valeur/somme;
    }

    //Calcul en degré
    private float calculDegre(float valeur){
        return 360*valeur/somme;
    }

    /**
     * For values 1 and 3 the total is 4, giving 90 and 270 degrees and 25 and 75 percent.
     */
    private void construction()
    {

        for(Part partval:listePart) {
            // Calcul en degre de chaque valeur
            partval.setDegre(calculDegre(partval.getValeur()));
            // Calcul de percent en decimal
            partval.setPercent(calculPercent(partval.getValeur()));
        }
        int ic=0;
        int intervalx = 0;
        int intervaly = 0;
		float sommeDeg = 0;
		paint.setAntiAlias(true);
		paint.setStrokeWidth(0.8f);

        for(Part partval:listePart)
        {
			paint.setColor(listeCouleurs[ic]);
			canvas.drawArc(rectangle,sommeDeg,partval.getDegre() , true, paint);
			//Dessin des contours
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			canvas.drawArc(rectangle,sommeDeg,partval.getDegre() , true, paint);
			// Each sector starts where the previous one ended.
			sommeDeg += partval.getDegre();

			//Insertion des elements de la legende :
			paint.setStyle(Paint.Style.FILL);
			// ic is incremented only here, after the legend colour is set, so each legend square
			// matches its sector.
			paint.setColor(listeCouleurs[ic++]);
			createLegende(partval,intervalx,intervaly);
			// Legend rows step 20 pixels: the first square spans y 150 to 160, the second 170 to
			// 180.
			intervaly+=20;

        }

    }

	public void initCouleurs(){
		listeCouleurs = new int[17];
		listeCouleurs[0] =	Color.rgb(0xFF,0xD7,0x00);//Jaune
		listeCouleurs[1] =	Color.rgb(0xFF,0x6A,0x6A);//Rouge clair
		listeCouleurs[2] =	Color.rgb(0xFF,0xDE,0xAD);//Orange B
		listeCouleurs[3] =	Color.rgb(0xC1,0xFF,0xC1);//Vert clair
		listeCouleurs[4] =	Color.rgb(0xFF,0xE4,0xE1);
        listeCouleurs[5] =	Color.rgb(132,112,255);//Bleu cie
        listeCouleurs[6] =	Color.rgb(72,209,205);//bleu clair
        listeCouleurs[7] =	Color.rgb(224,255,255);
        listeCouleurs[8] =	Color.rgb(143,188,143);
        listeCouleurs[9] =	Color.rgb(238,232,170);
        listeCouleurs[10] =	Color.rgb(245,245,220);
        listeCouleurs[11] =	Color.rgb(255,160,122);
        listeCouleurs[12] =	Color.rgb(0xFF,0x00,0xFF);
        listeCouleurs[13] =	Color.rgb(221,160,221);
        listeCouleurs[14] =	Color.rgb(255,250,255);
        listeCouleurs[15] =	Color.rgb(238,238,224);
        listeCouleurs[16] =	Color.rgb(205,205,0);


    }

	public void createFleche(float angle){

		// angle is in radians; 0 points straight down, since canvas y grows downward.
		float dx = (float) Math.sin(angle);
		float dy =(float)Math.cos(angle);
		int cx = this.cx + (int) (50 * dx);
		int cy = this.cy + (int) (50 * dy);
		paint.setColor(android.graphics.Color.BLACK);
		canvas.drawLine(this.cx, this.cy, cx, cy, paint);
	}


	public void createLegende(Part part,int intervalx,int intervaly)
	{
		 // The text baseline at 160+intervaly lines up with the square's bottom edge.
		 RectF rectangle = new RectF(10,150+intervaly,25,160+intervaly);
		 String txt= part.getTexte();
		 intervalx+=txt.length();

		//paint et texte de la legende
		canvas.drawRect(rectangle,paint);
		canvas.drawText(part.getTexte(), 35, 160+intervaly, paint);
	}
	/**
	 * Tests against the bounding rectangle, so touches in its corners outside the round pie also
	 * count.
	 */
	public boolean isCamembertTouched(float posX,float posY){
		return rectangle.contains(posX, posY);

	}
}
