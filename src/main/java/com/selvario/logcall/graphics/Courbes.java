package com.selvario.logcall.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.selvario.logcall.R;
import com.selvario.logcall.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

	/**
	 * Line chart drawn onto the wrapped canvas, with its origin at (cx, cy + tailleOrdonnee) and y
	 * increasing upward.
	 */
	public class Courbes extends Canvas {

	Paint paint ;
	Canvas canvas;
	int cx ;
	int cy ;
	int[] listeCouleurs;

	private ArrayList<Point> listePoint;
	private ArrayList listDegre;
	private int nbrAbsc;
	private int nbrOrd;
	private String dateDebut,dateMediane,dateFin;
    float somme ;
    RectF rectangle;
	float tailleAbscisse; //taille en pixels de l'abscisse
	float tailleOrdonnee; //taille en pixels de l'ordonnee
    int width;
    int height;
	float IntervalX; //taille de l'intervalle entre deux x consecutif
	float IntervalY; //taille de l'intervalle entre deux y consecutif
	int valIntervalX; //valeur d'un x
	int valIntervalY; //valeur d'un y
	float dureeMax,dureeTotal;
	int dureeObserv;

	/**
	 * intervalLegendeY grows by spaceLegende for each curve drawn and is never reset, so each
	 * redraw places the legend lower.
	 */
	int intervalLegendeY = 50,spaceLegende=20;
	int seconde = 1;
	int minute = 2;
	int heure = 3;
	int unite;

	Context context;


	public Courbes(Canvas canvasView,Paint paintView,ArrayList<Point> listP,int width,int hauteur,int cx,int cy,Context context)
	{
		this.width = width;
		this.height = hauteur;
		paint = paintView;
		canvas = canvasView;
		setListePoint(listP);
		this.cx = cx;
		this.cy = cy;
		initCouleurs();
		this.context = context;
	}
	
	
	public Courbes(Canvas canvasView,Paint paintView,ArrayList<Point> listP,Context context)
	{
		// With width and height 0, construction() draws axes of length 0.
		this.width = 0;
		this.height = 0;
		paint = paintView;
		canvas = canvasView;
		setListePoint(listP);
		initCouleurs();
		this.context = context;
	}
	
	public Courbes(Canvas canvasView,Paint paintView,Context context)
	{
		paint = paintView;
		canvas = canvasView;
		initCouleurs();
		this.context = context;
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


	public ArrayList<Point> getListePoint() {
		return listePoint;
	}


	/**
	 * Construction des degrees sur l'abscisse
	 */
	public void constructDegAbscisse()
	{
		//La valeur x pour chaque abscisse
		valIntervalX = 1;
		//Subdivision de la taille de l'abscisse par la valeur x
		dureeObserv = (nbrAbsc);
		//Definition de la taille d'un intervalle
		float intervalle = tailleAbscisse/dureeObserv;

		// nbrAbsc must be non-zero; e.g. a 400 px axis with 10 divisions gives 40 px per unit of
		// valX.
		IntervalX =intervalle;
		//paint le x
		paint.setColor(Color.rgb(129,129,129));

		// With fewer than two points no date is drawn here; a single point gets its start date in
		// constructCourbe instead.
		if(listePoint.size()>=2) {
			// Each rotate(-35) is undone by rotate(35) about the same pivot, so the canvas matrix
			// is unchanged after every label.
			canvas.rotate(-35, cx, cy + tailleOrdonnee + 10);//Inclinaison de 35 degres
			canvas.drawText(dateDebut + "", cx - 50, cy + tailleOrdonnee + 7, paint);
			canvas.rotate(35, cx, cy + tailleOrdonnee + 10);//Inclinaison de 35 degres

			//Date mediane
			canvas.rotate(-35, cx + tailleAbscisse / 2, cy + tailleOrdonnee + 10);//Inclinaison de 35 degres
			canvas.drawText(dateMediane + "", cx + (tailleAbscisse / 2) - 50, cy + tailleOrdonnee + 7, paint);
			canvas.rotate(35, cx + tailleAbscisse / 2, cy + tailleOrdonnee + 10);//Inclinaison de 35 degres

			//Date de la fin
			canvas.rotate(-35, cx + tailleAbscisse, cy + tailleOrdonnee + 10);//Inclinaison de 35 degres
			canvas.drawText(dateFin + "", cx + tailleAbscisse - 50, cy + tailleOrdonnee + 7, paint);
			canvas.rotate(35, cx + tailleAbscisse, cy + tailleOrdonnee + 10);//Inclinaison de 35 degres
		}
	}

	/**
	 * Construction des degrees sur l'ordonnee
	 */
	public void constructDegOrdonnee()
	{

		//decalage des valeurs affichees a gauche de l'ordonnee
		int spaceValDeg =45;

		// The maximum is taken over all curves, so every curve shares one y scale. nbrOrd must be
		// non-zero for the step computed below.
		dureeTotal = getTotalDuree(getListePoint());
		dureeMax = getMaxDuree(getListePoint());

		//Taille entre chaque ligne du y
		float intervalle = (int)tailleOrdonnee/nbrOrd;
		//la valeur du y
		valIntervalY = (int)dureeMax/nbrOrd;

		//Taille d'un pas sur l'ordonnee
		IntervalY =intervalle;

		//paint le y
		paint.setColor(Color.rgb(102, 204, 204));

		// Labels show half and all of dureeMax, and are passed to Utils.secToHours.
		String valDureeMediane = Utils.secToHours((int) (dureeMax/2));
		String valeurDureeMax = Utils.secToHours((int) dureeMax);
		// intervalle is reused as half the axis height, for the middle tick.
		intervalle = (tailleOrdonnee/2);

		//Ligne de milieu sur l'ordonnee
		paint.setColor(Color.rgb(23,23,23));
		canvas.drawLine(cx-2,cy+tailleOrdonnee-intervalle,cx+2,cy+tailleOrdonnee-intervalle,paint);

		paint.setColor(Color.rgb(129,129,129));
		canvas.rotate(-35, cx - spaceValDeg, cy + (int) tailleOrdonnee / 2);//Inclinaison de 35 degres
		canvas.drawText(valDureeMediane + "", cx - spaceValDeg, cy + (int) tailleOrdonnee / 2 + 27, paint);
		canvas.rotate(35, cx - spaceValDeg, cy + (int) tailleOrdonnee / 2);//Inclinaison de 35 degres

		//Affichage de la valeur du maximum de y
		canvas.rotate(-35, cx - spaceValDeg, cy + 15);//Inclinaison de 35 degres
		canvas.drawText(valeurDureeMax + "", cx - spaceValDeg, cy + 35, paint);
		canvas.rotate(35, cx - spaceValDeg, cy + 15);//Inclinaison de 35 degres

	}



	//X et Y sont des coordonnees representees par le centre de l'origine des axec
    public void constructCourbe()
    {
        DecimalFormat df = new DecimalFormat("########.0");
      	int ic=0;
      	//Indice des couleurs parcourues en sens inverse
      	int icLast = (this.listeCouleurs.length) -1;
        int intervalLegende = 0;
        int ip;

	/*Recherche du nombre de courbe*/
	ArrayList<Integer> listeCourbe = detectNbrCourbe();

	//Desaine chaque courbe un apres une
	paint.setAntiAlias(true);
	// Curves are drawn in order of first appearance, and each one takes the next colour, so at
	// most 16 curves can be drawn.
	for (int courbe:listeCourbe){
		ip=0;
		//Point de départ du tracé
		Point precedent = null;
		paint.setColor(listeCouleurs[icLast]);
		paint.setColor(listeCouleurs[ic]);
        for(Point point:getListePoint()) {
			if(point.getCourbe()==courbe)
			{
				//Construction d'un périmètre autour du point pour simplifier la détection en cas de clic sur un point
				rectangle = new RectF(point.getX()-5 , point.getY()-5, point.getX()+5, point.getY()+5);
				paint.setColor(listeCouleurs[ic]);
				point.setPerim(rectangle);
				if(precedent==null){
					// Each curve starts from the axis origin. With more than one point, ip == 0
					// skips that first segment, so the line from the origin is drawn only for a
					// one-point list.
					precedent = new Point(cx,cy+tailleOrdonnee);
				}
				if(listePoint.size()>1) {
					if(ip!=0)
						canvas.drawLine(precedent.getX(),precedent.getY(),point.getX(),point.getY(),paint);
				}
				else {
							if(listePoint.size()==1)
							canvas.drawLine(precedent.getX(),precedent.getY(),point.getX(),point.getY(),paint);
							else
							if (listePoint.size()==2&&listePoint.get(0).getCourbe()==listePoint.get(1).getCourbe())
							canvas.drawLine(precedent.getX(),precedent.getY(),point.getX(),point.getY(),paint);
				}

				if(listePoint.size()==1)
				{
					canvas.rotate(-35, point.getX(), cy + tailleOrdonnee);//Inclinaison de 35 degres
					canvas.drawText(dateDebut + "", point.getX() - 50, cy + tailleOrdonnee + 7, paint);
					canvas.rotate(35, point.getX(), cy + tailleOrdonnee);//Inclinaison de 35 degres
				}

				precedent = point;
				ip++;
            }

        }

			//Legende de la courbe
			RectF rectLeg = new RectF(cx+intervalLegende, cy+tailleOrdonnee+intervalLegendeY, cx+25+intervalLegende, cy+10+tailleOrdonnee+intervalLegendeY);
			String typeCourbe;
				// Curve 1 is incoming calls and 2 is outgoing; every other id gets the fixed
				// label.
				switch (courbe){
					case 0:
						typeCourbe = "Moyenne appel reçu";
						break;
					case 1:
						typeCourbe = context.getResources().getString(R.string.incoming_calls);
						break;
					case 2:
						typeCourbe = context.getResources().getString(R.string.outgoing_calls);
						break;
					default:
						typeCourbe = "Moyenne appel reçu";
				}
				canvas.drawRect(rectLeg, paint);

				canvas.drawText(typeCourbe, cx + 35, cy + tailleOrdonnee + intervalLegendeY + 10, paint);


		intervalLegendeY+=spaceLegende;

		/*Conversion de la couleur dans le sens contraire*/
		ic++;
		icLast--;

	}
}

	/**
	 * Recherche le nombre de courbe existant
	 */
	public ArrayList<Integer> detectNbrCourbe(){
		// Lists distinct curve ids in first-seen order; e.g. ids 1, 1, 2, 1 give [1, 2].
		ArrayList<Integer> listeCourbe = new ArrayList<Integer>();
		int courbeEC = -1;
		for(Point point:getListePoint())
		{
			//Recherche du nombre de courbe
			if(point.getCourbe()!=courbeEC)
			{
				if(!listeCourbe.contains(point.getCourbe()))
					listeCourbe.add(point.getCourbe());
				courbeEC = point.getCourbe();
			}
		}
		return listeCourbe;
	}

	private float getTotalDuree(ArrayList<Point> listePoint){
		float total = 0;
		for(Point point:listePoint){
			total+=point.getValY();
        }
        return total;
    }

    /**
     * The maximum starts at 0, so an empty list or no positive valY leaves it at 0, and
     * calculOrdonnee then divides by 0.
     */
    private float getMaxDuree(ArrayList<Point> listePoint){
        float max = 0;
        for(Point point:listePoint) {
            if (max < point.getValY())
                max = point.getValY();
        }
        return max;
    }

    /**
     * Points are sorted by valX before drawing, so each curve joins its points left to right.
     */
    public void init()
	{
		rectangle = new RectF(140,150,290,290);
        Collections.sort(getListePoint());


		construction();
	}

	/*Initialization des points*/
	public void initPoint(){

		for(Point pt:getListePoint()){
			pt.setX(calculAbscisse(pt.getValX()));
            pt.setY(calculOrdonnee(pt.getValY()));
        }
    }
	//Calcul de l'abscisse
    private float calculAbscisse(float valeurX){
		//Degree de la valeur X
		float nbDegVal = (nbrAbsc*valeurX)/dureeObserv;
		// Because dureeObserv equals nbrAbsc, this is cx + IntervalX*valeurX; e.g. cx 50,
		// IntervalX 40 and valX 2.5 give 150.
		float X = cx +(IntervalX*nbDegVal);
		return X;
	}
	//Calcul de l'ordonnee
	private float calculOrdonnee(float valeurY){
		// Maps valY onto the axis, upward from the origin; e.g. cy 10, tailleOrdonnee 300, nbrOrd
		// 10, dureeMax 600 and valY 300 give Y = 310 - 30*5 = 160. With every duration 0, the
		// points lie on the axis.
		float nbDegVal = dureeMax > 0 ? (nbrOrd*valeurY)/dureeMax : 0;
		float Y = tailleOrdonnee + cy -(IntervalY*nbDegVal);
		return Y;
	}

    //Calcul en degré
	private float calculDegre(float valeur){
		return 360*valeur/somme;
	}

    //X et Y sont des coordonnees representees par le centre de l'origine des axec
    private void construction()
    {

			// Integer division: a width of 500 gives 400 px, and a height of 601 gives 300 px.
			tailleAbscisse = (width)*4/5;
			tailleOrdonnee = (height)/2;

		//Construction de l'axe des abscisses
		paint.setColor(Color.rgb(102,204,204));
		canvas.drawLine(cx,cy+tailleOrdonnee,cx+tailleAbscisse,cy+tailleOrdonnee,paint);

		//Construction de l'axe des ordonnees
        paint.setColor(Color.rgb(102, 204, 204));
		// The y axis always ends at absolute y 10, whatever cy is.
		canvas.drawLine(cx,cy+tailleOrdonnee,cx,10,paint);


		//Subdivision de l'axe des x
		constructDegAbscisse();

		//Subdivision su y
		constructDegOrdonnee();

        //Construction des points

        initPoint();

        //Construction des courbes
        paint.setColor(Color.RED);

        // Must run last: it uses the pixel positions from initPoint(), which in turn needs
        // IntervalX, IntervalY and dureeMax from the two scale methods.
        constructCourbe();


    }

	public void initCouleurs(){
			listeCouleurs = new int[16];
			listeCouleurs[0] =	Color.BLUE;
			listeCouleurs[1] =	Color.RED;
			listeCouleurs[2] =	Color.GREEN;//Vert
			listeCouleurs[3] =	Color.rgb(0xFF,0xD7,0x00);//Jaune
			listeCouleurs[4] =	Color.rgb(0xFF,0x6A,0x6A);//Rouge clair
			listeCouleurs[5] =	Color.rgb(0xFF,0xDE,0xAD);//Orange B
			listeCouleurs[6] =	Color.rgb(0xC1,0xFF,0xC1);//Vert clair
			listeCouleurs[7] =	Color.WHITE;
			listeCouleurs[8] =	Color.rgb(132,112,255);
			listeCouleurs[9] =	Color.rgb(72,209,205);//bleu clair
			listeCouleurs[10] =	Color.rgb(224,255,255);
			listeCouleurs[11] =	Color.rgb(143,188,143);
			listeCouleurs[12] =	Color.rgb(238,232,170);
			listeCouleurs[13] =	Color.rgb(245,245,220);
			listeCouleurs[14] =	Color.rgb(0xCC,0x99,0xFF);
			listeCouleurs[15] =	Color.rgb(0xFF,0xCC,0x00);


	}

	public void createFleche(float angle){

		float dx = (float) Math.sin(angle);
		float dy =(float)Math.cos(angle);
		int cx = this.cx + (int) (50 * dx);
		int cy = this.cy + (int) (50 * dy);
		paint.setColor(android.graphics.Color.BLACK);
		canvas.drawLine(this.cx, this.cy, cx, cy, paint);
	}


	public void createLegende(Part part,int intervalx,int intervaly)
	{
		 RectF rectangle = new RectF(10,150+intervaly,25,160+intervaly);
		 String txt= part.getTexte();
		 intervalx+=txt.length();
		paint.setColor(Color.WHITE);
		canvas.drawRect(rectangle,paint);

	}

	/**
	 * Detect si la courbe est touche
	 */
	public Point isCourbeTouched(float posX,float posY){
		//Parcours de la liste des primetre
		for(Point point:getListePoint()){
			// The first sorted point whose box holds the touch wins. perim is set only by
			// constructCourbe, so call this after drawing.
			if(point.getPerim().contains(posX, posY)) return point;
		}
		return null;
	}

	void setListDegre(ArrayList listDegre){
			this.listDegre = listDegre;
	}

	ArrayList getListDegre()
	{return this.listDegre;}



	public void setNbrAbsc(int nbrAbsc) {
		this.nbrAbsc = nbrAbsc;
	}

	public int getNbrAbsc() {
		return nbrAbsc;
	}

	public void setNbrOrd(int nbrOrd) {
		this.nbrOrd = nbrOrd;
	}

	public int getNbrOrd() {
		return nbrOrd;
	}

	public void setListePoint(ArrayList<Point> listePoint) {
		this.listePoint = listePoint;
	}

	/**
	 * unite starts at 0, which matches none of the three units and takes the else branch with no
	 * suffix.
	 */
	public String conversionDuree(float duree){
		String s;
		String tps="";
		//Conversion de la duree
		if(unite==seconde)
			s = (int)duree+"s";
		else
		{
			if(unite == minute)
				tps = "min";
			else
			if(unite == heure)
				tps = "h";

			// Rounds duree/60: below .5 rounds down, exactly .5 adds "30", above .5 rounds up;
			// e.g. minutes with 90 give "1min30", and 100 gives "2min".
			float res = duree/60;
			int tronc = (int)duree/60;
			float reste = res - tronc;
			if(reste<0.5) s = tronc+tps;
			else
			if(reste==0.5) s = tronc+tps+"30";
			else
			s = (tronc+1)+tps;
		}
		return s;
	}

	public void setDateDebut(String dateDebut) {
		this.dateDebut = dateDebut;
	}

	String getDateDebut() {
		return dateDebut;
	}

	public void setDateMediane(String dateMediane) {
		this.dateMediane = dateMediane;
	}

	String getDateMediane() {
		return dateMediane;
	}

	public void setDateFin(String dateFin) {
		this.dateFin = dateFin;
	}

	String getDateFin() {
		return dateFin;
	}
}
